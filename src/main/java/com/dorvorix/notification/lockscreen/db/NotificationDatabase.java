package com.dorvorix.notification.lockscreen.db;

import android.content.Context;

public abstract class NotificationDatabase extends b.n.f_2 {
    private static NotificationDatabase instance;

    public abstract NotificationDao notificationDao();

    /**
     * Builds the database once per process from the application context; the passed context itself
     * is not stored.
     */
    public static NotificationDatabase getInstance(Context context) {
        if (instance == null) {
            b.n.f_2.a_2<NotificationDatabase> builder = b.n.e_2.a(
                    context.getApplicationContext(),
                    NotificationDatabase.class,
                    "notification_db"
            );

            builder.a();
            instance = builder.b();
        }

        return instance;
    }
}
