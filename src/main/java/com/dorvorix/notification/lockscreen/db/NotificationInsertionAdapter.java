/*
 * Room insertion adapter that writes each NotificationRecord as one UserNotification row.
 * createQuery supplies an INSERT OR REPLACE over all eight columns, and bind fills its parameters
 * from the record's getters.
 */
package com.dorvorix.notification.lockscreen.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class NotificationInsertionAdapter extends EntityInsertionAdapter<NotificationRecord> {
  final NotificationDaoImpl dao;
  
  NotificationInsertionAdapter(NotificationDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void bind(SupportSQLiteStatement statement, NotificationRecord record) {
    // Bind indices 1 to 8 follow the column order in createQuery(). Null strings use the
    // one-argument form.
    statement.bindLong(1, record.getNid());
    statement.bindLong(2, record.getNotificationId());
    if (record.getPackageName() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, record.getPackageName());
    }
    if (record.getAppName() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, record.getAppName());
    }
    // timePosted is bound as a long; it is the column getAll sorts by.
    statement.bindLong(5, record.getTimePosted());
    if (record.getTitle() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, record.getTitle());
    }
    if (record.getContent() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, record.getContent());
    }
    if (record.getKey() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, record.getKey());
    }
  }
  
  @Override
  public String createQuery() {
    // nullif(?, 0) turns a nid of 0 into NULL, so SQLite assigns a fresh autoincrement id. A
    // record with nid 0 therefore becomes a new row, while one with nid 7 replaces any existing
    // row 7.
    return "INSERT OR REPLACE INTO `UserNotification`(`nid`,`nidnotification`,`npackagename`,`nappname`,`ntimepost`,`ntitle`,`ncontent`,`nkey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }
}
