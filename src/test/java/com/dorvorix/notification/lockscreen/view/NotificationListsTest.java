/*
 * Robolectric tests that put each notification list view into a bare activity, fill it from the
 * test notification store and refresh it with a data-changed broadcast. They then check the rows
 * the list builds and the command broadcast each tap sends. Records have to be stored before
 * show() runs, because the rows checked are the ones present once that broadcast has been handled.
 * The store is emptied before every test, so no test sees records left by another.
 */
package com.dorvorix.notification.lockscreen.view;

import static com.dorvorix.notification.lockscreen.testing.NotificationStore.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.notification.lockscreen.testing.Broadcasts;
import com.dorvorix.notification.lockscreen.testing.NotificationStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import dorvorix.notification.lockscreen.R;
import ios.notification.center.ui.model.NotificationEntry;
import ios.notification.center.ui.model.NotificationGroup;
import ios.notification.center.ui.model.NotificationItem;
import ios.notification.center.ui.model.NotificationSection;

@RunWith(RobolectricTestRunner.class)
public class NotificationListsTest {
    /**
     * One day in milliseconds (86,400,000). It places records on earlier calendar days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        NotificationStore.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(RecyclerView list, String event) {
        // The 20000 px height lets the RecyclerView lay out every row at once. A row that is not
        // laid out has no view holder, so row() would fail with a NullPointerException.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20000));
        // The event extra names which list should reload: "ios12_data_changed" or
        // "ios11_data_changed".
        app.sendBroadcast(new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER").putExtra("notification_event", event));
        // Broadcast delivery and the layout that follows are queued on the main looper. Idling
        // runs them before any assertion reads the rows.
        ShadowLooper.idleMainLooper();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound. That is
        // why show() gives the list its tall height.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent lastCommand() {
        // Each call reads the most recent broadcast again. Several asserts after one click
        // therefore all check the same intent.
        Intent last = Broadcasts.last();
        assertEquals("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE", last.getAction());
        // meant for the app's own listener service alone
        assertEquals(app.getPackageName(), last.getPackage());
        return last;
    }

    @Test
    public void ios12ListGroupsByAppAndSendsItsCommands() {
        long now = System.currentTimeMillis();
        // Three records, newest first by time: two from com.chat ("a", "c") and one from com.mail
        // ("b").
        NotificationStore.store(record("com.chat", "a", now), record("com.mail", "b", now - 1000), record("com.chat", "c", now - 2000));
        IOS12NotificationView list = new IOS12NotificationView(activity);
        show(list, "ios12_data_changed");

        List<Integer> types = new ArrayList<>();
        for (NotificationGroup group : list.items) {
            types.add(group.type);
        }
        // The expected order of group types. The later asserts show index 3 holds the com.chat
        // pair, index 4 the lone com.mail record and index 2 the clear-all control.
        assertEquals(List.of(4, 6, 3, 2, 1, 5), types);
        // Inside a group the newest record comes first: "a" at now before "c" at now - 2000.
        assertEquals("a", list.items.get(3).notifications.get(0).getKey());
        assertEquals("c", list.items.get(3).notifications.get(1).getKey());
        // a notification alone is inset as one in a group is
        View grouped = ((ViewGroup) row(list, 3).findViewById(R.id.notification_group_list)).getChildAt(0);
        // single and inGroup receive the x and y of each view in the window; only x (index 0) is
        // compared.
        int[] single = new int[2], inGroup = new int[2];
        row(list, 4).getLocationInWindow(single);
        grouped.getLocationInWindow(inGroup);
        assertEquals(inGroup[0], single[0]);
        assertEquals(grouped.getWidth(), row(list, 4).getWidth());
        assertEquals("text b", ((TextView) row(list, 4).findViewById(R.id.notification_content)).getText().toString());

        // Clearing a group sends a single command that carries every key in the group, in the
        // group's order.
        row(list, 3).findViewById(R.id.notification_group_clear).performClick();
        assertEquals("remove_notifications", lastCommand().getStringExtra("command"));
        assertArrayEquals(new String[]{"a", "c"}, lastCommand().getStringArrayExtra("keys"));
        row(list, 4).findViewById(R.id.notification_clear).performClick();
        assertEquals("remove_notification", lastCommand().getStringExtra("command"));
        assertEquals("b", lastCommand().getStringExtra("key"));
        row(list, 4).performClick();
        assertEquals("view_notification", lastCommand().getStringExtra("command"));
        assertEquals("b", lastCommand().getStringExtra("key"));
        row(list, 2).findViewById(R.id.notification_clear_all).performClick();
        assertEquals("remove_all_notifications", lastCommand().getStringExtra("command"));
    }

    @Test
    public void ios11ListHasASectionPerDayAndClearsOneSection() {
        // the framework's clock decides what is today; it starts just after midnight
        long now = ShadowSystem.currentTimeMillis();
        // "a" and "b" are a second or two after now, so they fall on today. "c" falls on the day
        // before, and "d" three days back. "a" is newer than "b", so it should be listed first.
        NotificationStore.store(record("com.chat", "a", now + 2000), record("com.mail", "b", now + 1000),
                record("com.chat", "c", now - DAY), record("com.mail", "d", now - 3 * DAY));
        IOS11NotificationView list = new IOS11NotificationView(activity);
        show(list, "ios11_data_changed");

        List<String> rows = new ArrayList<>();
        for (NotificationItem item : list.items) {
            // Each row becomes one string: a section's label, an entry's key, or the type number
            // for the header and footer rows.
            rows.add(item instanceof NotificationSection ? ((NotificationSection) item).getLabel()
                    : item instanceof NotificationEntry ? ((NotificationEntry) item).getNotification().getKey()
                    : String.valueOf(item.getType()));
        }
        // The label of the three-day-old section is read back from the view rather than written
        // out, so the test does not depend on how the view formats that date.
        String olderDay = ((NotificationSection) list.items.get(6)).getLabel();
        assertEquals(List.of(String.valueOf(NotificationItem.TYPE_HEADER), "Today", "a", "b", "Yesterday", "c", olderDay, "d",
                String.valueOf(NotificationItem.TYPE_FOOTER)), rows);

        // Row 1 is the "Today" header. Clearing it removes only the keys in that section, "a" and
        // "b".
        row(list, 1).findViewById(R.id.notification_section_clear).performClick();
        assertEquals("remove_notifications", lastCommand().getStringExtra("command"));
        assertArrayEquals(new String[]{"a", "b"}, lastCommand().getStringArrayExtra("keys"));
        // Row 6 is the older day's header, which holds only "d".
        row(list, 6).findViewById(R.id.notification_section_clear).performClick();
        assertArrayEquals(new String[]{"d"}, lastCommand().getStringArrayExtra("keys"));
        // Row 5 is the entry for "c". Tapping the row itself opens the notification instead of
        // removing it.
        row(list, 5).performClick();
        assertEquals("view_notification", lastCommand().getStringExtra("command"));
        assertEquals("c", lastCommand().getStringExtra("key"));
    }
}
