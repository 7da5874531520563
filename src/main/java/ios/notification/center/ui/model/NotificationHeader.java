/*
 * A data-free TYPE_HEADER row; binding hides its clear-all button.
 */
package ios.notification.center.ui.model;

public class NotificationHeader extends NotificationItem {
    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
