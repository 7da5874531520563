package ios.notification.center.ui.model;

/**
 * The heading over the notifications posted on one day.
 */
public class NotificationSection extends NotificationItem {
    private final String label;

    public NotificationSection(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int getType() {
        return TYPE_SECTION;
    }
}
