/* Stand-in for the IntelliJ Platform: runs a task at once on the calling thread. */
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(Task task) {
        task.run(new BackgroundableProcessIndicator(task));
    }

    public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
        task.run(indicator);
    }
}
