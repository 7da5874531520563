/*
 * Robolectric tests for MyNotificationService. Each test installs two labelled apps and places
 * notifications on the shadow listener's active list. It then calls onNotificationPosted(null) or
 * sends a command broadcast, and checks what the repository holds, which broadcasts went out and
 * which keys stay active. The tests pass null to onNotificationPosted and still expect every
 * eligible active notification to be stored, so they depend on the service reading the whole
 * active list rather than its argument. Commands are broadcasts of one fixed action with a
 * "command" extra, so the main looper must be idled before the service has acted on them.
 */
package com.dorvorix.notification.lockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.dorvorix.notification.lockscreen.activity.SettingsActivity;
import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.db.NotificationRecord;
import com.dorvorix.notification.lockscreen.db.NotificationRepository;
import com.dorvorix.notification.lockscreen.testing.NotificationStore;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyNotificationServiceTest.ShadowListener.class)
public class MyNotificationServiceTest {
    /**
     * The test's Robolectric application. Its shadow supplies the package manager, the broadcasts
     * sent and the activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew in setUp for every test; storedByKey reads whatever the service has written into
     * it.
     */
    private NotificationRepository repository;

    /** Robolectric's listener shadow, which also cancels several keys at once. */
    @Implements(NotificationListenerService.class)
    public static class ShadowListener extends ShadowNotificationListenerService {
        /**
         * Cancels a batch by passing each key through the single-key cancel, which removes it from
         * the shadow's active list. An empty array cancels nothing.
         */
        @Implementation
        protected void cancelNotifications(String[] keys) {
            for (String key : keys) {
                cancelNotification(key);
            }
        }
    }

    @Before
    public void setUp() {
        // Resets the store's singletons first, so records from an earlier test in the same run are
        // not counted.
        repository = NotificationStore.fresh();
        // The labels set here come back as the stored app names: "Chat" and "Mail" are asserted
        // below.
        installApp("com.chat", "Chat");
        installApp("com.mail", "Mail");
    }

    private void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the label the package manager reports for the app when no label
        // resource is set.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Notification.Builder notification(String title, String text) {
        // Notification.Builder needs a channel id on Android O and later; "c" is only there to
        // satisfy that constructor.
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "c").setContentTitle(title).setContentText(text);
    }

    private MyNotificationService startService() {
        // setupService creates the service and runs its onCreate before any notification is added.
        return Robolectric.setupService(MyNotificationService.class);
    }

    private Map<String, NotificationRecord> storedByKey() {
        // Keyed by notification key, so a test can look up the record for the key that
        // addActiveNotification returned. A duplicate key would keep only the last record.
        Map<String, NotificationRecord> stored = new HashMap<>();
        for (NotificationRecord record : repository.getAll()) {
            stored.put(record.getKey(), record);
        }
        return stored;
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Each entry reads as "action:event", and the event is "null" when the extra is
            // absent. For example, the lock-screen removal shows up as
            // "ACTION_REMOVE_LOCK_SCREEN:null".
            events.add(intent.getAction() + ":" + intent.getStringExtra("notification_event"));
        }
        return events;
    }

    private void command(String command, String extra, Object value) {
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE").putExtra("command", command);
        // The String[] case is tested first so the array overload of putExtra is chosen. A null
        // value adds no extra at all, as for "list" and "clearall".
        if (value instanceof String[]) {
            intent.putExtra(extra, (String[]) value);
        } else if (value != null) {
            intent.putExtra(extra, (String) value);
        }
        app.sendBroadcast(intent);
        // The service's receiver runs on the main looper, so the command has taken effect only
        // after this idle.
        ShadowLooper.idleMainLooper();
    }

    private List<String> activeKeys(MyNotificationService service) {
        List<String> keys = new ArrayList<>();
        // Keys come back in the order they were added, so list comparisons below depend on
        // insertion order.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    @Test
    public void postedNotificationsAreStoredAndAnnounced() {
        MyNotificationService service = startService();
        String chat = shadowOf(service).addActiveNotification("com.chat", 7, notification("Ann", "Hi").build());
        String mail = shadowOf(service).addActiveNotification("com.mail", 7, notification("Bob", "Meeting at 3").build());
        // Neither this notification from the app's own package nor the next one with empty text is
        // expected to be stored; that is why the count below is 2, not 4.
        shadowOf(service).addActiveNotification(app.getPackageName(), 1, notification("Own", "skipped").build());
        shadowOf(service).addActiveNotification("com.chat", 8, notification("Empty", "").build());
        // With a null argument, the records can only come from the active list.
        service.onNotificationPosted(null);

        Map<String, NotificationRecord> stored = storedByKey();
        assertEquals(2, stored.size());
        NotificationRecord record = stored.get(mail);
        assertEquals("Bob", record.getTitle());
        assertEquals("Meeting at 3", record.getContent());
        assertEquals("Mail", record.getAppName());
        assertEquals("com.mail", record.getPackageName());
        // Chat and mail both use id 7. Their keys differ by package, so both are stored
        // separately.
        assertEquals(7, record.getNotificationId());
        assertEquals("Chat", stored.get(chat).getAppName());
        // A single scan announces both the ios12 and the ios11 change events.
        assertTrue(events().contains("com.dorvorix.notification.NOTIFICATION_LISTENER:ios12_data_changed"));
        assertTrue(events().contains("com.dorvorix.notification.NOTIFICATION_LISTENER:ios11_data_changed"));
    }

    @Test
    public void settingsDecideWhatIsStored() {
        // Both settings are written before the service starts, so they are in force for its first
        // scan.
        PreferenceUtils.putBoolean(MyApplication.preferences, "sb_hide_notification", true);
        PreferenceUtils.putBoolean(MyApplication.preferences, "sb_show_non_cancelable_notification", false);
        MyNotificationService service = startService();
        String chat = shadowOf(service).addActiveNotification("com.chat", 1, notification("Ann", "Secret").build());
        // An ongoing notification counts as non-cancelable, so it is left out while that setting
        // is false.
        shadowOf(service).addActiveNotification("com.mail", 2, notification("Sync", "Running").setOngoing(true).build());
        service.onNotificationPosted(null);

        Map<String, NotificationRecord> stored = storedByKey();
        assertEquals(1, stored.size());
        // With content hidden, the title becomes the string resource and the content is empty.
        assertEquals(app.getString(R.string.notification_item_hide_content), stored.get(chat).getTitle());
        assertEquals("", stored.get(chat).getContent());

        PreferenceUtils.putBoolean(MyApplication.preferences, "sb_show_non_cancelable_notification", true);
        // This broadcast makes the service pick up the changed setting and store the ongoing
        // notification too, which brings the count to 2.
        app.sendBroadcast(new Intent("update_show_non_cancelable_noti"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, repository.getAll().size());
    }

    @Test
    public void inboxLinesAreReadNewestFirst() {
        MyNotificationService service = startService();
        Notification inbox = notification("Inbox", "3 new").setStyle(new Notification.InboxStyle()
                .addLine("first").addLine("second").addLine("third")).build();
        String key = shadowOf(service).addActiveNotification("com.mail", 1, inbox);
        service.onNotificationPosted(null);
        // Inbox lines are stored in reverse and joined with newlines: first, second, third become
        // "third\nsecond\nfirst".
        assertEquals("third\nsecond\nfirst", storedByKey().get(key).getContent());
    }

    @Test
    public void commandsCancelAndOpenNotifications() {
        MyNotificationService service = startService();
        Intent open = new Intent(app, SettingsActivity.class);
        String chat = shadowOf(service).addActiveNotification("com.chat", 1, notification("Ann", "Hi")
                .setContentIntent(PendingIntent.getActivity(app, 0, open, PendingIntent.FLAG_IMMUTABLE)).build());
        String mail = shadowOf(service).addActiveNotification("com.mail", 2, notification("Bob", "Yo").build());
        String mail2 = shadowOf(service).addActiveNotification("com.mail", 3, notification("Cid", "Ho").build());
        String news = shadowOf(service).addActiveNotification("com.chat", 4, notification("Dan", "News").build());

        // "list" stores all four active notifications, not just newly posted ones.
        command("list", null, null);
        assertEquals(4, repository.getAll().size());

        // Viewing fires the notification's content intent and also broadcasts
        // ACTION_REMOVE_LOCK_SCREEN without an event extra.
        command("view_notification", "key", chat);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(events().contains("ACTION_REMOVE_LOCK_SCREEN:null"));

        command("remove_notification", "key", news);
        assertEquals(List.of(chat, mail, mail2), activeKeys(service));
        // This goes through ShadowListener's batch cancel, one key at a time.
        command("remove_notifications", "keys", new String[]{mail, mail2});
        assertEquals(List.of(chat), activeKeys(service));
        command("clearall", null, null);
        assertTrue(activeKeys(service).isEmpty());
    }

    @Test
    public void belowAndroid13OnlyTheAppItselfSendsCommands() throws Exception {
        // SDK_INT is a static field and would carry over into later tests, so it is saved here and
        // restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, one level below Android 13.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            MyNotificationService service = startService();
            String chat = shadowOf(service).addActiveNotification("com.chat", 1, notification("Ann", "Hi").build());
            // A broadcast sent from the com.mail package context must be ignored on this API
            // level, so the chat notification is still active afterwards.
            app.createPackageContext("com.mail", 0).sendBroadcast(new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE").putExtra("command", "clearall"));
            ShadowLooper.idleMainLooper();
            assertEquals(List.of(chat), activeKeys(service));
            command("clearall", null, null);
            assertTrue(activeKeys(service).isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
