/* Stand-in for the IntelliJ Platform: chooses files by their extensions. */
package com.intellij.openapi.fileChooser;

public class FileTypeDescriptor {
    final String title;
    final String[] extensions;

    public FileTypeDescriptor(String title, String... extensions) {
        this.title = title;
        this.extensions = extensions;
    }
}
