/*
 * Room database class for the notification store. getInstance builds it on the first call, named
 * notification_db and tied to the application context, and returns that same instance on later
 * calls.
 */
package com.dorvorix.notification.lockscreen.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class NotificationDatabase extends RoomDatabase {
    private static NotificationDatabase instance;

    public abstract NotificationDao notificationDao();

    public static NotificationDatabase getInstance(Context context) {
        if (instance == null) {
            RoomDatabase.Builder<NotificationDatabase> builder = Room.databaseBuilder(
                    context.getApplicationContext(),
                    NotificationDatabase.class,
                    "notification_db"
            );

            // Room normally rejects queries on the main thread; this lets the NotificationDaoImpl
            // methods run there.
            builder.allowMainThreadQueries();
            instance = builder.build();
        }

        return instance;
    }
}
