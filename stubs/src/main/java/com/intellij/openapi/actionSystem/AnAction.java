/* Stand-in for the IntelliJ Platform: an action, updated and performed by the IDE. */
package com.intellij.openapi.actionSystem;

public abstract class AnAction {

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }
}
