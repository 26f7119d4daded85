/* Stand-in for the IntelliJ Platform: one changed file. */
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;

public class Change {
    private final VirtualFile file;
    private final FileStatus fileStatus;

    public Change(VirtualFile file, FileStatus fileStatus) {
        this.file = file;
        this.fileStatus = fileStatus;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    public VirtualFile getVirtualFile() {
        return file;
    }
}
