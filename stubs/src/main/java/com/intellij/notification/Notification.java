/* Stand-in for the IntelliJ Platform: a notification is printed as one line, its type and its message. */
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public class Notification {
    private final String content;
    private final NotificationType type;

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.content = content;
        this.type = type;
    }

    public void notify(Project project) {
        System.out.println("NOTIFY " + type + ": " + content);
    }
}
