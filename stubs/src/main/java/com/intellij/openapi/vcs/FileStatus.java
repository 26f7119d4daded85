/* Stand-in for the IntelliJ Platform: the VCS status of a changed file. */
package com.intellij.openapi.vcs;

public class FileStatus {
    public static final FileStatus ADDED = new FileStatus();
    public static final FileStatus MODIFIED = new FileStatus();
}
