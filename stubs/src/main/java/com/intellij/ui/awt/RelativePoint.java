/* Stand-in for the IntelliJ Platform: a point relative to a component. */
package com.intellij.ui.awt;

import javax.swing.JComponent;

public class RelativePoint {

    public static RelativePoint getCenterOf(JComponent component) {
        return new RelativePoint();
    }
}
