/* Stand-in for the IntelliJ Platform: a progress indicator that prints the task's text. */
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;

public class BackgroundableProcessIndicator implements ProgressIndicator {
    private final String title;

    public BackgroundableProcessIndicator(Task task) {
        title = task.getTitle();
    }

    @Override
    public void setText(String text) {
        System.out.println("PROGRESS " + title + ": " + text);
    }

    @Override
    public void setFraction(double fraction) {
    }
}
