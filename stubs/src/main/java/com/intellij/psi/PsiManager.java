/* Stand-in for the IntelliJ Platform: a .java file is a PsiJavaFile, any other a PsiFile. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiManager {
    private static final PsiManager INSTANCE = new PsiManager();

    public static PsiManager getInstance(Project project) {
        return INSTANCE;
    }

    public PsiFile findFile(VirtualFile file) {
        return file.getName().endsWith(".java") ? new PsiJavaFile(file) : new PsiFile(file);
    }
}
