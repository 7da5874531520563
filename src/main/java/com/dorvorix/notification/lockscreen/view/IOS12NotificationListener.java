/*
 * Sends each tap on the grouped notification list to the view. Clearing all, a group, or one
 * notification goes to the view's remove methods by key. Opening one broadcasts a view command to
 * the app's own listener service.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Intent;

import com.dorvorix.notification.lockscreen.listener.NotificationActionListener;

import ios.notification.center.ui.model.NotificationData;

/**
 * Turns the list's taps into notification actions on the view. Every position must index into
 * items.
 */
class IOS12NotificationListener implements NotificationActionListener {

    final IOS12NotificationView notificationView;

    IOS12NotificationListener(IOS12NotificationView notificationView) {
        this.notificationView = notificationView;
    }

    @Override
    public void onClearAll() {
        notificationView.removeAllNotifications();
    }

    @Override
    public void onClearGroup(int position) {
        // Gathers every key in the group first, so the view removes them in one call; an empty
        // group yields an empty array.
        String[] keys = new String[notificationView.items.get(position).notifications.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = notificationView.items.get(position).notifications.get(i).getKey();
        }
        notificationView.removeNotifications(keys);
    }

    @Override
    public void onClearNotification(int groupPosition, int notifyPosition) {
        String notificationKey = notificationView.items.get(groupPosition)
                .notifications.get(notifyPosition).getKey();
        // Removal is by the notification's key, with the group position passed along.
        notificationView.removeNotification(groupPosition, notificationKey);
    }

    @Override
    public void onOpenNotification(int groupPosition, int notifyPosition) {
        // Opening is the only action here that bounds-checks notifyPosition, so an out-of-range
        // index does nothing; groupPosition is still taken as valid.
        if (notifyPosition >= 0 && notifyPosition <
                notificationView.items.get(groupPosition).notifications.size()) {
            NotificationData notificationData = notificationView.items.get(groupPosition)
                    .notifications.get(notifyPosition);
            Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
            // setPackage limits the broadcast to this app's own package, so only its receivers get
            // the command.
            intent.setPackage(notificationView.context.getPackageName());
            intent.putExtra("command", "view_notification");
            intent.putExtra("id", notificationData.getId());
            intent.putExtra("key", notificationData.getKey());
            notificationView.context.sendBroadcast(intent);
        }
    }
}
