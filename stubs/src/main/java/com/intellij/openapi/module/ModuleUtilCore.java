/* Stand-in for the IntelliJ Platform: finds a file's module by the module content roots. */
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class ModuleUtilCore {

    public static Module findModuleForFile(VirtualFile file, Project project) {
        Module found = null;
        for (Module module : project.getModules()) {
            File root = module.getContentRoot();
            if (new File(file.getPath()).toPath().startsWith(root.toPath())
                    && (found == null || root.getPath().length() > found.getContentRoot().getPath().length())) {
                found = module;
            }
        }
        return found;
    }

    /**
     * isLibraryElement is ignored, so library files are never found, unlike IntelliJ.
     */
    public static boolean projectContainsFile(Project project, VirtualFile file, boolean isLibraryElement) {
        return findModuleForFile(file, project) != null;
    }
}
