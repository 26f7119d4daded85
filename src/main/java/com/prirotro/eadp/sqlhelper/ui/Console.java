/*
 * Shows messages to the IDE user in two ways. make draws a fading HTML balloon anchored at the
 * centre of the project's status bar, and makeNotify posts a notification under the ExportPatch
 * id. The info and warn wrappers fix the balloon's fade time at 7500 ms, while the notify wrappers
 * only choose the notification type.
 */
package com.prirotro.eadp.sqlhelper.ui;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.awt.RelativePoint;

import org.jetbrains.annotations.NotNull;

public class Console {
    private static final String notifyId = "ExportPatch";

    public static void make(Project p, MessageType messageType, String msg, Integer milliseconds) {
        StatusBar statusBar = WindowManager.getInstance().getStatusBar(p);
        // The milliseconds argument sets the fade-out time, and the balloon opens to the right of
        // the status bar's centre point.
        JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(msg, messageType, null).setFadeoutTime(milliseconds).createBalloon().show(RelativePoint.getCenterOf(statusBar.getComponent()), Balloon.Position.atRight);
    }

    public static void makeInfo(Project p, String msg) {
        make(p, MessageType.INFO, msg, 7500);
    }

    public static void makeWarn(Project p, String msg) {
        make(p, MessageType.WARNING, msg, 7500);
    }

    public static void makeNotify(@NotNull Project p, String msg, NotificationType type) {
        // The same id is used as both the notification group id and its title.
        Notification notification = new Notification(notifyId, notifyId, msg, type);
        notification.notify(p);
    }

    public static void makeNotifyInfo(@NotNull Project p, String msg) {
        makeNotify(p, msg, NotificationType.INFORMATION);
    }

    public static void makeNotifyError(@NotNull Project p, String msg) {
        makeNotify(p, msg, NotificationType.ERROR);
    }

}
