/* Stand-in for the IntelliJ Platform: hands out virtual files for existing local files (null for a missing one, whose creation a refresh then reports). */
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    public VirtualFile findFileByPath(String path) {
        return refreshAndFindFileByIoFile(new File(path));
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        VirtualFile virtualFile = VirtualFileManager.getInstance().handOut(new VirtualFile(file));
        return file.exists() ? virtualFile : null;
    }
}
