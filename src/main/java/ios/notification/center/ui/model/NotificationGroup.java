package ios.notification.center.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the iOS 12 list. type: 1 one notification, 2 a group of one app's notifications, 3
 * the title, 4 the top, 5 the footer, 6 the music card; position is the row's index.
 */
public class NotificationGroup {
    public int type = 1;
    public int position;
    public List<NotificationData> notifications = new ArrayList<>();
}
