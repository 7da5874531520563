/*
 * Operations on stored notification records, implemented by NotificationDaoImpl and called through
 * NotificationRepository.
 */
package com.dorvorix.notification.lockscreen.db;

import java.util.ArrayList;
import java.util.List;

public interface NotificationDao {
    void deleteAll();

    void deleteById(int id);

    void insertAll(ArrayList<NotificationRecord> records);

    List<NotificationRecord> getAll();
}
