package com.prirotro.eadp.sqlhelper.ui;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An abstract implementation of the task of Idea task that cannot be canceled in the background.
 */
public abstract class NotCancelledTask extends Task.Backgroundable {

    public NotCancelledTask(@Nullable Project project, @Nls @NotNull String title) {
        // false means the task cannot be cancelled, so the progress shows no cancel button.
        super(project, title, false);
    }
}
