/* Stand-in for the IntelliJ Platform: a virtual file over java.io.File, equal by path. */
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VirtualFile {
    private final File file;

    public VirtualFile(File file) {
        this.file = file.getAbsoluteFile();
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }

    public String getPresentableUrl() {
        return file.getPath();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public FileType getFileType() {
        String name = file.getName().toLowerCase();
        // The type comes from the name's ending alone, with four possible names, unlike IntelliJ,
        // which asks its file type registry.
        String typeName = name.endsWith(".java") ? "JAVA" : name.endsWith(".properties") ? "Properties" : name.endsWith(".xml") ? "XML" : "PLAIN_TEXT";
        return () -> typeName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VirtualFile && file.equals(((VirtualFile) other).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "file://" + file.getPath();
    }
}
