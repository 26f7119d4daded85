/* Stand-in for the IntelliJ Platform: a balloon is printed as one line, its type and its message. */
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public class Balloon {
    private final String text;

    Balloon(String text) {
        this.text = text;
    }

    public void show(RelativePoint target, Position position) {
        System.out.println("BALLOON " + text);
    }

    public enum Position {
        atRight
    }
}
