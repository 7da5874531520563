package com.dorvorix.notification.lockscreen.view;

import com.dorvorix.notification.lockscreen.listener.ProgressListener;

import ios.notification.center.ui.model.NotificationData;
import ios.notification.center.ui.model.NotificationEntry;

/**
 * Maps pager callbacks by position onto entries in items. Each position must be a valid index, and
 * the item there must be a NotificationEntry.
 */
class NotificationListenerAdapter implements ProgressListener {

    final IOS11NotificationView notificationView;

    NotificationListenerAdapter(IOS11NotificationView notificationViewX) {
        notificationView = notificationViewX;
    }

    @Override
    public void onPageLoaded(int position) {
        NotificationEntry notificationEntry = (NotificationEntry)
                notificationView.items.get(position);
        NotificationData notificationData = notificationEntry.getNotification();
        // A loaded page marks the notification viewed by its id.
        notificationView.viewNotification(notificationData.getId(), notificationData.getKey());
    }

    @Override
    public void onPageError(int position) {
        NotificationEntry notificationEntry = (NotificationEntry)
                notificationView.items.get(position);
        NotificationData notificationData = notificationEntry.getNotification();
        // A page that fails to load removes its notification by key, not by id.
        notificationView.removeNotification(notificationData.getKey());
    }

}
