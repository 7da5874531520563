/*
 * Shared Room statement that removes every UserNotification row; NotificationDaoImpl.deleteAll
 * acquires it, runs it in a transaction and releases it.
 */
package com.dorvorix.notification.lockscreen.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteAllStatement extends SharedSQLiteStatement {
  final NotificationDaoImpl dao;
  
  DeleteAllStatement(NotificationDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }
  
  @Override
  public String createQuery() {
    return "DELETE FROM UserNotification";
  }
}
