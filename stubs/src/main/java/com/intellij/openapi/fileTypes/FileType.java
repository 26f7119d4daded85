/* Stand-in for the IntelliJ Platform: a file type, known by its name. */
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();
}
