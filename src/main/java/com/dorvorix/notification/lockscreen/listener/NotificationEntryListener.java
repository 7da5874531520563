package com.dorvorix.notification.lockscreen.listener;

/**
 * What a tap on a notification of the iOS 11 list does, by its row: clear it or open it.
 */
public interface NotificationEntryListener {
    void onClearNotification(int position);

    void onOpenNotification(int position);
}
