/*
 * Exports the selected changed files as they are, skipping the compile step, and keeps the
 * enablement rule inherited from the parent action.
 */
package com.prirotro.eadp.sqlhelper;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;

public class ExportSourceFile extends ExportClassFile {
    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        Change[] changes=anActionEvent.getData(VcsDataKeys.CHANGES);
        Project project=anActionEvent.getProject();
        super.saveSourceFile(project,changes);
    }
}
