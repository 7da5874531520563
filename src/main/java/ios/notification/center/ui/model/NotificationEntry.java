/*
 * Wraps one NotificationData as a TYPE_ENTRY row; IOS11Adapter casts items of that type to this
 * class when binding.
 */
package ios.notification.center.ui.model;

public class NotificationEntry extends NotificationItem {
    private final NotificationData notification;

    public NotificationEntry(NotificationData notification) {
        this.notification = notification;
    }

    public NotificationData getNotification() {
        return notification;
    }

    @Override
    public int getType() {
        return TYPE_ENTRY;
    }
}
