/* Stand-in for the IntelliJ Platform: whether a file is one of the roots or below one. */
package com.intellij.openapi.vfs;

import java.io.File;
import java.util.Set;

public class VfsUtilCore {

    public static boolean isUnder(VirtualFile file, Set<VirtualFile> roots) {
        for (VirtualFile root : roots) {
            if (new File(file.getPath()).toPath().startsWith(new File(root.getPath()).toPath())) {
                return true;
            }
        }
        return false;
    }
}
