/* Stand-in for the IntelliJ Platform: the status bar of a project window. */
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    public StatusBar getStatusBar(Project project) {
        return new StatusBar();
    }
}
