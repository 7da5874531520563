/*
 * Mirrors other apps' active notifications into a NotificationRepository and tells the UI by
 * broadcast when that copy changes. System callbacks and CommandReceiver intents all lead to
 * updateNotifications. It rebuilds the in-memory list from getActiveNotifications, filters it by
 * three preference flags, replaces every stored row through saveNotifications and then broadcasts
 * data-changed events. The updating flag makes a refresh requested while another is running get
 * skipped rather than nested. onCreate must load preferences and the repository before any
 * callback or command can use them.
 */
package com.dorvorix.notification.lockscreen.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.dorvorix.notification.lockscreen.db.NotificationRecord;
import com.dorvorix.notification.lockscreen.db.NotificationRepository;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import ios.notification.center.ui.model.NotificationData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dorvorix.notification.lockscreen.R;

public class MyNotificationService extends NotificationListenerService {
    /**
     * Public and static so any code in the process can hold the same monitor that
     * saveNotifications holds while it swaps the stored rows.
     */
    public static final Object lock = new Object();
    private String tag = MyNotificationService.class.getSimpleName();
    /**
     * Replaced with a fresh list on each refresh. sendContentIntent searches it, so it reflects
     * only the last refresh.
     */
    private List<NotificationData> notifications = new ArrayList<>();
    private boolean hideContent;
    private boolean showNonCancelable;
    private boolean showHideNotification;
    private PreferenceStore preferences;
    /**
     * Stored as the title of every saved record while hideContent is on.
     */
    private String hiddenText = "";
    private CommandReceiver receiver;

    /**
     * True only while updateNotifications runs. Every caller checks it and skips the refresh
     * instead of starting a second one.
     */
    private boolean updating = false;

    private NotificationRepository database;

    /**
     * Starts from EXTRA_TEXT. For inbox-style notifications with text lines, it joins the lines
     * from last to first, each followed by a newline; otherwise it uses EXTRA_BIG_TEXT. The joined
     * or big text wins only if it is longer than 3 characters, trimmed. Lines ["a","b"] give
     * "b\na\n" (length 4), returned as "b\na". A single line "a" gives length 2, so EXTRA_TEXT is
     * returned instead.
     */
    private String extractNotificationText(Notification notification) {
        String text = "";
        try {
            text = notification.extras.get(Notification.EXTRA_TEXT).toString();
        } catch (Exception ignored) {
        }

        StringBuilder builder = null;
        try {
            // The template is read with a default of "", so a missing template compares as false
            // instead of throwing.
            if (notification.extras.getString(Notification.EXTRA_TEMPLATE, "").equals(Notification.InboxStyle.class.getName())
                    && notification.extras.containsKey(Notification.EXTRA_TEXT_LINES)) {
                CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                builder = new StringBuilder();
                if (lines != null) {
                    for (int i = lines.length - 1; i >= 0; i--) {
                        builder.append(lines[i]).append("\n");
                    }
                }
            } else {
                // A missing big text makes toString throw. The builder then stays null and the
                // plain text is used.
                builder = new StringBuilder(notification.extras.get(Notification.EXTRA_BIG_TEXT).toString());
            }

        } catch (Exception ignored) {
        }

        if (builder != null && builder.length() > 3)
            return builder.toString().trim();

        return text;
    }

    private String extractNotificationText(StatusBarNotification sb) {
        if (sb != null && sb.getNotification() != null) {
            return extractNotificationText(sb.getNotification());
        }
        return "";
    }

    /**
     * Returns "???" when the package manager gives no info, and null when the lookup throws, for
     * example for a package that is no longer installed.
     */
    private String getAppLabel(String packageName) {
        PackageManager packageMgr = getPackageManager();
        try {
            ApplicationInfo appInfo = packageMgr.getApplicationInfo(packageName, 0);
            return (String) (appInfo != null ? packageMgr.getApplicationLabel(appInfo) : "???");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void sendContentIntent(int id, String key) {
        for (NotificationData info : notifications) {
            // The key is matched case-insensitively, and every matching entry with a content
            // intent is fired.
            if (key.equalsIgnoreCase(info.getKey()) && info.getContentIntent() != null) {
                try {
                    info.getContentIntent().send();
                    // Asks the lock screen to go away after opening the notification's target;
                    // LockScreenReceiver maps this action to onSwipeUnlock.
                    sendBroadcast(new Intent("ACTION_REMOVE_LOCK_SCREEN"));
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes every stored row and then inserts the new ones, all under lock, so another holder of
     * the lock never sees a half-replaced table. An empty list leaves the table empty and skips
     * the insert.
     */
    private void saveNotifications(List<NotificationData> notifications) {
        synchronized (lock) {
            database.deleteAll();

            Iterator<NotificationData> iterator = notifications.iterator();
            ArrayList<NotificationRecord> records = new ArrayList<>();
            while (iterator.hasNext()) {
                NotificationData notificationData = iterator.next();
                NotificationRecord record = new NotificationRecord();
                record.setAppName(notificationData.getAppName());
                record.setNotificationId(notificationData.getId());
                String content = "";
                // With hideContent on, the title becomes hiddenText and the content is stored as
                // an empty string, so no original text reaches the repository.
                if (!hideContent) {
                    record.setTitle(notificationData.getTitle());
                    content = notificationData.getText();
                } else {
                    record.setTitle(hiddenText);
                }
                record.setContent(content);
                record.setKey(notificationData.getKey());
                record.setPackageName(notificationData.getPackageName());
                record.setTimePosted(notificationData.getPostTime());
                records.add(record);
            }

            if (records.size() > 0) {
                database.insertAll(records);
            }
        }
    }

    private void removeNotifications(String[] keys) {
        if (keys == null) {
            return;
        }
        Log.d(tag, "removeNotifications " + keys.length);
        // The system reports each cancelled notification through onNotificationRemoved, and that
        // callback refreshes the stored list.
        cancelNotifications(keys);
    }

    private void removeNotificationById(String key) {
        Log.d(tag, "removeNoticationById key : " + key);
        cancelNotification(key);
    }

    /**
     * Both update helpers send the same action and differ only in the event extra.
     */
    private void sendIos11Update() {
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
        intent.putExtra("notification_event", "ios11_data_changed");
        sendBroadcast(intent);
    }

    private void sendIos12Update() {
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
        intent.putExtra("notification_event", "ios12_data_changed");
        sendBroadcast(intent);
    }

    private void updateNotifications() {
        Log.d("nlsdebug", "MyNotificationService :: updateListNotifications " + AppUtils.getCallerLocation(new Throwable()) + " thread : " + Thread.currentThread());
        updating = true;
        // The list is cleared before fetching. If getActiveNotifications throws or returns null,
        // the method ends with an empty list, and nothing is saved or broadcast.
        notifications = new ArrayList<>();
        StatusBarNotification[] barNotifications = null;
        try {
            barNotifications = getActiveNotifications();
        } catch (Exception e) {
            updating = false;
            return;
        }

        if (barNotifications != null) {
            for (StatusBarNotification sbn : barNotifications) {
                // With showHideNotification off, the loop stops at the first entry. Zero records
                // are saved, which empties the repository, and the update events still go out.
                if (!showHideNotification) {
                    break;
                }
                // This app's own notifications are never mirrored.
                if (!sbn.getPackageName().equalsIgnoreCase(this.getPackageName())) {
                    // With showNonCancelable off, only clearable notifications are kept; with it
                    // on, every notification is kept. Both branches build the same entry.
                    if (!showNonCancelable) {
                        if (sbn.isClearable()) {
                            NotificationData data = new NotificationData();
                            data.setKey(sbn.getKey());
                            data.setId(sbn.getId());
                            data.setPackageName(sbn.getPackageName());
                            data.setPostTime(sbn.getPostTime());
                            if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                                data.setTitle(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                            }
                            data.setAppName(getAppLabel(sbn.getPackageName()));
                            data.setContentIntent(sbn.getNotification().contentIntent);
                            data.setPriority(sbn.getNotification().priority);
                            data.setClearable(sbn.isClearable());

                            String text = extractNotificationText(sbn);
                            // An entry whose extracted text is blank is dropped, even if it has a
                            // title.
                            if (text != null && !text.trim().equals("")) {
                                data.setText(text);
                                notifications.add(data);
                            }
                        }
                    } else {
                        NotificationData data = new NotificationData();

                        data.setKey(sbn.getKey());
                        data.setId(sbn.getId());
                        data.setPackageName(sbn.getPackageName());
                        data.setPostTime(sbn.getPostTime());
                        if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null) {
                            data.setTitle(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                        }
                        data.setAppName(getAppLabel(sbn.getPackageName()));
                        data.setContentIntent(sbn.getNotification().contentIntent);
                        data.setPriority(sbn.getNotification().priority);
                        data.setClearable(sbn.isClearable());

                        String text = extractNotificationText(sbn);
                        if (text != null && !text.trim().equals("")) {
                            data.setText(text);
                            notifications.add(data);
                        }
                    }
                }
            }
            // The save happens before the broadcasts, so a receiver that reads the repository on
            // the event sees the new rows.
            saveNotifications(notifications);
            sendIos12Update();
            sendIos11Update();
        }

        updating = false;
    }

    // Listens for notification commands and settings changes
    public void registerCommandReceiver() {
        // Each call creates a new receiver, and unregisterCommandReceiver releases only the one
        // created most recently.
        receiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        filter.addAction("update_hide_content");
        filter.addAction("update_show_non_cancelable_noti");
        filter.addAction("update_music_control_enable");
        filter.addAction("update_show_hide_noti");
        AppUtils.registerReceiverNotExported(this, receiver, filter);
    }

    public void unregisterCommandReceiver() {
        try {
            // An IllegalArgumentException, thrown when the receiver is not registered, is ignored,
            // so calling this twice does no harm.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences must be loaded before the flag reads below, and the repository must exist
        // before any refresh saves to it.
        preferences = AppUtils.getPreferences(this);
        registerCommandReceiver();
        database = NotificationRepository.getInstance(this);
        hideContent = PreferenceUtils.getBoolean(preferences, "sb_hide_notification", false);
        showNonCancelable = PreferenceUtils.getBoolean(preferences, "sb_show_non_cancelable_notification", true);
        showHideNotification = PreferenceUtils.getBoolean(preferences, "sb_show_hide_notification", true);
        hiddenText = getString(R.string.notification_item_hide_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCommandReceiver();
        updating = false;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("nlsdebug", "MyNotificationService :: onNotificationPosted ");
        // The notification itself is not used; the whole list is rebuilt. The posted event is
        // broadcast even when the refresh was skipped.
        if (!updating) {
            updateNotifications();
        }
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
        intent.putExtra("notification_event", "onNotificationPosted");
        sendBroadcast(intent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // The removed notification is not used; the whole list is rebuilt and the removed event is
        // always broadcast.
        if (!updating) {
            updateNotifications();
        }
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
        intent.putExtra("notification_event", "onNotificationRemoved");
        sendBroadcast(intent);
    }

    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    Intent event;
                    switch (action) {
                        // Each command is handled and then falls into the hide-content case. The
                        // "list" command therefore refreshes twice: once here and again after
                        // hideContent is re-read.
                        case "com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE": {
                            String command = intent.getStringExtra("command");
                            if (command != null) {
                                switch (command) {
                                    case "list":
                                        if (!updating) {
                                            updateNotifications();
                                        }
                                        break;
                                    case "clearall":
                                        // clearall and remove_all_notifications do the same thing.
                                        cancelAllNotifications();
                                        break;
                                    case "remove_notifications":
                                        String[] keys = intent.getStringArrayExtra("keys");
                                        removeNotifications(keys);
                                        break;
                                    case "remove_notification":
                                        String removedKey = intent.getStringExtra("key");
                                        if (removedKey != null) {
                                            removeNotificationById(removedKey);
                                        }
                                        break;
                                    case "remove_all_notifications":
                                        Log.d(tag, "remove all notification");
                                        cancelAllNotifications();
                                        break;
                                    case "view_notification":
                                        // A missing id gives -1. The key is passed on as given.
                                        int notificationId = intent.getIntExtra("id", -1);
                                        String key = intent.getStringExtra("key");
                                        sendContentIntent(notificationId, key);
                                        break;
                                }
                            }
                        }
                        // falls through: after any command the list is refreshed as for a hide-content change
                        case "update_hide_content":
                            hideContent = PreferenceUtils.getBoolean(preferences, "sb_hide_notification", false);

                            if (!updating) {
                                updateNotifications();
                            }

                            event = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
                            event.putExtra("notification_event", "onNotificationPosted");
                            sendBroadcast(event);

                            break;
                        case "update_show_non_cancelable_noti":
                            showNonCancelable = PreferenceUtils.getBoolean(preferences, "sb_show_non_cancelable_notification", true);
                            if (!updating) {
                                updateNotifications();
                            }

                            event = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
                            event.putExtra("notification_event", "onNotificationPosted");
                            sendBroadcast(event);

                            break;
                        case "update_music_control_enable":
                            // The music-control setting only triggers a UI notice; no refresh is
                            // done.
                            event = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
                            event.putExtra("notification_event", "onNotificationPosted");
                            sendBroadcast(event);

                            break;
                        case "update_show_hide_noti":
                            showHideNotification = PreferenceUtils.getBoolean(preferences, "sb_show_hide_notification", true);

                            if (!updating) {
                                updateNotifications();
                            }

                            event = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER");
                            // Unlike the other settings, this one announces ios12_data_changed.
                            // Any refresh that ran has already sent both data-changed events.
                            event.putExtra("notification_event", "ios12_data_changed");
                            sendBroadcast(event);
                            break;
                    }
                }
            }
        }
    }
}
