/*
 * A data-free TYPE_FOOTER row, shown only through its inflated layout.
 */
package ios.notification.center.ui.model;

public class NotificationFooter extends NotificationItem {
    @Override
    public int getType() {
        return TYPE_FOOTER;
    }
}
