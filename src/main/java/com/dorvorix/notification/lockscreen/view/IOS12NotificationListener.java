package com.dorvorix.notification.lockscreen.view;

import android.content.Intent;

import com.dorvorix.notification.lockscreen.listener.PassCodeInputListener;

import ios.notification.center.ui.model.NotificationData;
import ios.notification.center.ui.model.NotificationGroup;

/**
 * Turns passcode-input callbacks into notification actions on the view. Every item must be a
 * NotificationGroup, and every position must index into items.
 */
class IOS12NotificationListener implements PassCodeInputListener {

    final IOS12NotificationView notificationView;

    IOS12NotificationListener(IOS12NotificationView ios12NotificationView) {
        notificationView = ios12NotificationView;
    }

    @Override
    public void onInputCleared() {
        notificationView.removeAllNotifications();
    }

    @Override
    public void onDigitEntered(int position) {
        // Reads all keys of the group into an array first, then removes them in one call. An empty
        // group passes an empty array.
        String[] keys = new String[((NotificationGroup) notificationView.items.get(position))
                .notifications.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = ((NotificationGroup) notificationView.items.get(position))
                    .notifications.get(i).getKey();
        }
        notificationView.removeNotifications(keys);
    }

    @Override
    public void onSizeChanged(int groupPosition, int notifyPosition) {
        String notificationKey = ((NotificationGroup)
                notificationView.items.get(groupPosition))
                .notifications.get(notifyPosition).getKey();
        // Removes one notification, found by its group position and its key inside that group.
        notificationView.removeNotification(groupPosition, notificationKey);
    }

    @Override
    public void onPositionChanged(int groupPosition, int notifyPosition) {
        // A notifyPosition out of range is ignored quietly. groupPosition is not checked.
        if (notifyPosition >= 0 && notifyPosition <
                ((NotificationGroup) notificationView.items.get(groupPosition))
                        .notifications.size()) {
            NotificationData notificationData = ((NotificationGroup)
                    notificationView.items.get(groupPosition))
                    .notifications.get(notifyPosition);
            // Asks the listener service to view the notification and sends both id and key.
            Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
            intent.setPackage(notificationView.context.getPackageName());
            intent.putExtra("command", "view_notification");
            intent.putExtra("id", notificationData.getId());
            intent.putExtra("key", notificationData.getKey());
            notificationView.context.sendBroadcast(intent);
        }
    }
}
