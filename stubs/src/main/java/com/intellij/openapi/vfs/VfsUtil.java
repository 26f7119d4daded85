/* Stand-in for the IntelliJ Platform: finds the virtual file of a local file. */
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil extends VfsUtilCore {

    public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
        return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
    }
}
