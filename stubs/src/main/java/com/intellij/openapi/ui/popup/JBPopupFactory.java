/* Stand-in for the IntelliJ Platform: makes balloons. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.MessageType;

import javax.swing.event.HyperlinkListener;

public class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The hyperlink listener is ignored, so links in the text do nothing.
     */
    public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, MessageType messageType, HyperlinkListener listener) {
        return new BalloonBuilder(messageType + ": " + htmlContent);
    }
}
