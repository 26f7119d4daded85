/* Stand-in for the IntelliJ Platform: told when a compilation ends. */
package com.intellij.openapi.compiler;

public interface CompileStatusNotification {
    void finished(boolean aborted, int errors, int warnings, CompileContext compileContext);
}
