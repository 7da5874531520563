/*
 * Exercises NotificationRepository over the notification_db database returned by
 * NotificationStore.fresh: inserting, reading back newest first by posting time, deleting one row
 * and deleting all. It also reads Room's room_master_table directly to check the stored schema
 * hash. A database created beforehand with a different hash must make the first repository call
 * throw IllegalStateException. Rows come from NotificationStore.record, which the assertions show
 * fills title and text as "title " and "text " followed by the key.
 */
package com.dorvorix.notification.lockscreen.db;

import static com.dorvorix.notification.lockscreen.testing.NotificationStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvorix.notification.lockscreen.testing.NotificationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationRepositoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps the input order, so comparing against a list also checks the sort.
     */
    private static List<String> keys(List<NotificationRecord> records) {
        List<String> keys = new ArrayList<>();
        for (NotificationRecord record : records) {
            keys.add(record.getKey());
        }
        return keys;
    }

    @Test
    public void storesNewestFirstAndDeletes() {
        NotificationRepository repository = NotificationStore.fresh();
        NotificationRecord old = record("com.a", "old", 1000);
        // Two rows in different packages share notification id 7; both are kept, so that id is not
        // a unique key.
        old.setNotificationId(7);
        NotificationRecord mid = record("com.b", "mid", 2000);
        mid.setNotificationId(7);
        // Inserted out of time order (1000, 3000, 2000); getAll must return them as 3000, 2000,
        // 1000.
        repository.insertAll(new ArrayList<>(Arrays.asList(old, record("com.a", "new", 3000), mid)));

        List<NotificationRecord> all = repository.getAll();
        assertEquals(Arrays.asList("new", "mid", "old"), keys(all));
        // Index 1 is the row posted at 2000, key "mid".
        NotificationRecord stored = all.get(1);
        assertEquals("com.b", stored.getPackageName());
        assertEquals(7, stored.getNotificationId());
        assertEquals("title mid", stored.getTitle());
        assertEquals("text mid", stored.getContent());
        assertEquals(2000, stored.getTimePosted());
        assertTrue(app.getDatabasePath("notification_db").exists());

        // Deletes by the row's own id from getNid, not by notification id 7, which two rows share;
        // only "mid" goes.
        repository.deleteById(stored.getNid());
        assertEquals(Arrays.asList("new", "old"), keys(repository.getAll()));
        repository.deleteAll();
        assertTrue(repository.getAll().isEmpty());
    }

    @Test
    public void schemaCarriesTheIdentityHash() {
        // Makes one call so the database file and its tables exist before the file is opened
        // directly.
        NotificationStore.fresh().deleteAll();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("notification_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT identity_hash FROM room_master_table WHERE id = 42", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("262bd64cf361aff840c9d26b11dbf8d2", cursor.getString(0));
        }
    }

    @Test
    public void databaseWithAnotherSchemaIsRefused() {
        // Creates the file before the repository opens it, with a foreign hash and version 1, so
        // Room finds an existing database at that version with another schema.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("notification_db"), null)) {
            db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)");
            db.execSQL("INSERT INTO room_master_table VALUES (42, ?)", new Object[]{"another schema"});
            db.setVersion(1);
        }
        NotificationRepository repository = NotificationStore.fresh();
        // Room checks the hash when it first opens the database, so the failure appears at the
        // first call, not at fresh().
        assertThrows(IllegalStateException.class, repository::deleteAll);
    }
}
