/* Stand-in for the IntelliJ Platform: a component created with its project, told when the project opens and closes. */
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;

public abstract class AbstractProjectComponent {
    protected final Project myProject;

    protected AbstractProjectComponent(Project project) {
        myProject = project;
    }

    public void projectOpened() {
    }

    public void projectClosed() {
    }
}
