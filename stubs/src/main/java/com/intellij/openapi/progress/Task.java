/* Stand-in for the IntelliJ Platform: a task with a title, run with a progress indicator. */
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    protected final Project myProject;
    private final String title;

    protected Task(Project project, String title) {
        myProject = project;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public abstract void run(ProgressIndicator indicator);

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }
    }
}
