/*
 * Callback that reports a message text together with its notification severity.
 */
package com.prirotro.eadp.sqlhelper.ui;

import com.intellij.notification.NotificationType;

@FunctionalInterface
public interface MessageCallBack {
    void showMessage(String content, NotificationType notificationType);
}
