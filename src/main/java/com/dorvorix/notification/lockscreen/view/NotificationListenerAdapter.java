package com.dorvorix.notification.lockscreen.view;

import com.dorvorix.notification.lockscreen.listener.NotificationEntryListener;

import ios.notification.center.ui.model.NotificationData;
import ios.notification.center.ui.model.NotificationEntry;

/**
 * Maps taps by position onto entries in items. Each position must be a valid index, and the item
 * there must be a NotificationEntry.
 */
class NotificationListenerAdapter implements NotificationEntryListener {

    final IOS11NotificationView notificationView;

    NotificationListenerAdapter(IOS11NotificationView notificationView) {
        this.notificationView = notificationView;
    }

    @Override
    public void onOpenNotification(int position) {
        NotificationEntry notificationEntry = (NotificationEntry)
                notificationView.items.get(position);
        NotificationData notificationData = notificationEntry.getNotification();
        // Opening asks the listener service for the notification by its id and key.
        notificationView.viewNotification(notificationData.getId(), notificationData.getKey());
    }

    @Override
    public void onClearNotification(int position) {
        NotificationEntry notificationEntry = (NotificationEntry)
                notificationView.items.get(position);
        NotificationData notificationData = notificationEntry.getNotification();
        // Clearing removes the notification by key, not by id.
        notificationView.removeNotification(notificationData.getKey());
    }

}
