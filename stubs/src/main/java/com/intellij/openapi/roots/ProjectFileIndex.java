/* Stand-in for the IntelliJ Platform: answers from the source folders of the project's modules. */
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Map;

public class ProjectFileIndex {
    private final Project project;

    ProjectFileIndex(Project project) {
        this.project = project;
    }

    /** the deepest source folder that holds the file */
    private Map.Entry<File, Boolean> sourceRoot(VirtualFile file) {
        Map.Entry<File, Boolean> found = null;
        for (Module module : project.getModules()) {
            for (Map.Entry<File, Boolean> root : module.getSourceRoots().entrySet()) {
                if (new File(file.getPath()).toPath().startsWith(root.getKey().toPath())
                        && (found == null || root.getKey().getPath().length() > found.getKey().getPath().length())) {
                    found = root;
                }
            }
        }
        return found;
    }

    /**
     * Excluded folders are not taken into account, so a file under an excluded folder inside a
     * source root still counts, unlike IntelliJ.
     */
    public boolean isInSourceContent(VirtualFile file) {
        return sourceRoot(file) != null;
    }

    public boolean isInTestSourceContent(VirtualFile file) {
        Map.Entry<File, Boolean> root = sourceRoot(file);
        return root != null && root.getValue();
    }

    public VirtualFile getSourceRootForFile(VirtualFile file) {
        Map.Entry<File, Boolean> root = sourceRoot(file);
        return root == null ? null : new VirtualFile(root.getKey());
    }
}
