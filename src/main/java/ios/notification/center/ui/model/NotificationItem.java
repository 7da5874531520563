package ios.notification.center.ui.model;

/**
 * A row of the iOS 11 list; its type is the row's kind.
 */
public abstract class NotificationItem {
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ENTRY = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_FOOTER = 3;

    public abstract int getType();
}
