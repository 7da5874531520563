/*
 * Shared Room statement that removes the UserNotification row whose nid equals its one parameter,
 * which NotificationDaoImpl.deleteById binds at index 1.
 */
package com.dorvorix.notification.lockscreen.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteByIdStatement extends SharedSQLiteStatement {
  final NotificationDaoImpl dao;
  
  DeleteByIdStatement(NotificationDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }
  
  @Override
  public String createQuery() {
    return "DELETE FROM UserNotification WHERE nid = ?";
  }
}
