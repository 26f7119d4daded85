/* Stand-in for the IntelliJ Platform: a status bar with no component on screen. */
package com.intellij.openapi.wm;

import javax.swing.JComponent;

public class StatusBar {

    public JComponent getComponent() {
        return null;
    }
}
