/* Stand-in for the IntelliJ Platform: a project is a folder; its modules come from the *.iml files in it. */
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Project {
    private final File baseDir;
    private final List<Module> modules = new ArrayList<>();

    public Project(File folder) throws Exception {
        baseDir = folder.getAbsoluteFile();
        File[] imlFiles = baseDir.listFiles((dir, name) -> name.endsWith(".iml"));
        if (imlFiles == null || imlFiles.length == 0) {
            // a folder opened without a module file is one module with the folder as its content
            modules.add(new Module(baseDir.getName(), null, baseDir));
        } else {
            for (File imlFile : imlFiles) {
                modules.add(Module.read(imlFile));
            }
        }
    }

    public String getName() {
        return baseDir.getName();
    }

    public String getBasePath() {
        return baseDir.getPath();
    }

    public VirtualFile getProjectFile() {
        return new VirtualFile(new File(baseDir, ".idea/misc.xml"));
    }

    public List<Module> getModules() {
        return modules;
    }
}
