/*
 * Gives each test a notification repository built on freshly reset singletons, and helpers that
 * build records and insert them. fresh() must run before store(), because store() writes through
 * getInstance and reaches whichever instance already exists.
 */
package com.dorvorix.notification.lockscreen.testing;

import com.dorvorix.notification.lockscreen.db.NotificationDatabase;
import com.dorvorix.notification.lockscreen.db.NotificationRecord;
import com.dorvorix.notification.lockscreen.db.NotificationRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * The notification store of the app under test. Its singletons outlive a test's application, so
 * each test starts them anew on its own database file.
 */
public final class NotificationStore {
    public static NotificationRepository fresh() {
        try {
            // Clearing both static "instance" fields makes the next getInstance build a new
            // repository and a new database.
            for (Class<?> type : new Class<?>[]{NotificationRepository.class, NotificationDatabase.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once rather than letting it reuse old
            // state.
            throw new AssertionError(e);
        }
        return NotificationRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a record whose fields derive from the arguments: key "a" gives title "title a" and
     * content "text a", and the app name equals the package name.
     */
    public static NotificationRecord record(String packageName, String key, long timePosted) {
        NotificationRecord record = new NotificationRecord();
        record.setPackageName(packageName);
        record.setAppName(packageName);
        record.setKey(key);
        record.setTitle("title " + key);
        record.setContent("text " + key);
        record.setTimePosted(timePosted);
        return record;
    }

    public static void store(NotificationRecord... records) {
        ArrayList<NotificationRecord> list = new ArrayList<>();
        for (NotificationRecord record : records) {
            list.add(record);
        }
        NotificationRepository.getInstance(RuntimeEnvironment.getApplication()).insertAll(list);
    }
}
