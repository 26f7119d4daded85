/* Stand-in for the IntelliJ Platform: where a task reports its progress. */
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void setText(String text);

    void setFraction(double fraction);
}
