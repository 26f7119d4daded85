/* Stand-in for the IntelliJ Platform: whether an action is enabled. */
package com.intellij.openapi.actionSystem;

public class Presentation {
    private volatile boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
