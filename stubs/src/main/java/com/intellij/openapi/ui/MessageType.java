/* Stand-in for the IntelliJ Platform: the kind of a balloon message. */
package com.intellij.openapi.ui;

public enum MessageType {
    INFO, WARNING
}
