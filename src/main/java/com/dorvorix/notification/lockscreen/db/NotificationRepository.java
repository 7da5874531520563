/*
 * Single shared wrapper over the DAO from NotificationDatabase.getInstance. The first getInstance
 * call fixes the context used, and later calls return the same object whatever context they pass.
 * Writes pass straight through to the DAO, while getAll catches any exception and returns an empty
 * list instead.
 */
package com.dorvorix.notification.lockscreen.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NotificationRepository {
    private NotificationDao dao;
    private static NotificationRepository instance;

    private NotificationRepository(Context context) {
        dao = NotificationDatabase.getInstance(context).notificationDao();
    }

    public static NotificationRepository getInstance(Context context) {
        // The null check and assignment are not synchronized.
        if (instance == null) {
            instance = new NotificationRepository(context);
        }

        return instance;
    }

    public void deleteAll() {
        dao.deleteAll();
    }

    public void deleteById(int id) {
        dao.deleteById(id);
    }

    public void insertAll(ArrayList<NotificationRecord> records) {
        dao.insertAll(records);
    }

    public List<NotificationRecord> getAll() {
        List<NotificationRecord> result = new ArrayList<>();

        // An exception from the query leaves result as the empty list created above.
        try {
            result = dao.getAll();
        } catch (Exception ignored) {

        }

        return result;
    }
}
