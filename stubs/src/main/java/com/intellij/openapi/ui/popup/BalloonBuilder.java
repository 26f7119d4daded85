/* Stand-in for the IntelliJ Platform: builds a balloon. */
package com.intellij.openapi.ui.popup;

public class BalloonBuilder {
    private final String text;

    BalloonBuilder(String text) {
        this.text = text;
    }

    public BalloonBuilder setFadeoutTime(long fadeoutTime) {
        return this;
    }

    public Balloon createBalloon() {
        return new Balloon(text);
    }
}
