package com.dorvorix.notification.lockscreen.listener;

/**
 * What a tap does in the iOS 12 list: clear all, clear a group, open or clear one notification of
 * a group.
 */
public interface NotificationActionListener {
    void onClearAll();

    void onClearGroup(int groupPosition);

    void onOpenNotification(int groupPosition, int notificationPosition);

    void onClearNotification(int groupPosition, int notificationPosition);
}
