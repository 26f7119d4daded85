/* Stand-in for the IntelliJ Platform: listens to the changes that a VFS refresh finds. */
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
    default void contentsChanged(VirtualFileEvent event) {
    }

    default void fileCreated(VirtualFileEvent event) {
    }

    default void fileDeleted(VirtualFileEvent event) {
    }
}
