/*
 * Implements NotificationDao over a RoomDatabase. getAll reads every UserNotification row, newest
 * ntimepost first, into NotificationRecord objects. insertAll hands the list to
 * NotificationInsertionAdapter, and the two deletes run the shared statements. Each write wraps
 * its work in begin, setTransactionSuccessful and end on the database. The three helpers are built
 * once in the constructor and reused on each call.
 */
package com.dorvorix.notification.lockscreen.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class NotificationDaoImpl implements NotificationDao {
  private final RoomDatabase database;
  
  private final EntityInsertionAdapter<NotificationRecord> insertionAdapter;
  
  private final SharedSQLiteStatement deleteAllStatement;
  
  private final SharedSQLiteStatement deleteByIdStatement;
  
  public NotificationDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new NotificationInsertionAdapter(this, database);
    this.deleteAllStatement = new DeleteAllStatement(this, database);
    this.deleteByIdStatement = new DeleteByIdStatement(this, database);
  }
  
  @Override
  public List<NotificationRecord> getAll() {
    // The query has zero bind arguments. SQLite matches table names without regard to case, so the
    // lower-case name reaches UserNotification.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM usernotification ORDER BY ntimepost DESC", 0);
    Cursor cursor = this.database.query(query);
    try {
      // Column indexes are looked up once before the loop, and a missing column throws
      // IllegalArgumentException before any row is read.
      int nidIndex = cursor.getColumnIndexOrThrow("nid");
      int notificationIdIndex = cursor.getColumnIndexOrThrow("nidnotification");
      int packageNameIndex = cursor.getColumnIndexOrThrow("npackagename");
      int appNameIndex = cursor.getColumnIndexOrThrow("nappname");
      int timePostIndex = cursor.getColumnIndexOrThrow("ntimepost");
      int titleIndex = cursor.getColumnIndexOrThrow("ntitle");
      int contentIndex = cursor.getColumnIndexOrThrow("ncontent");
      int keyIndex = cursor.getColumnIndexOrThrow("nkey");
      // getCount only sizes the list; an empty table gives an empty list, not null.
      ArrayList<NotificationRecord> records = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        NotificationRecord record = new NotificationRecord();
        record.setNid(cursor.getInt(nidIndex));
        record.setNotificationId(cursor.getInt(notificationIdIndex));
        record.setPackageName(cursor.getString(packageNameIndex));
        record.setAppName(cursor.getString(appNameIndex));
        record.setTimePosted(cursor.getLong(timePostIndex));
        record.setTitle(cursor.getString(titleIndex));
        record.setContent(cursor.getString(contentIndex));
        record.setKey(cursor.getString(keyIndex));
        records.add(record);
      } 
      return records;
    } finally {
      // The cursor and the pooled query object are released even when reading a row throws.
      cursor.close();
      query.release();
    } 
  }
  
  @Override
  public void deleteById(int id) {
    SupportSQLiteStatement statement = this.deleteByIdStatement.acquire();
    // setTransactionSuccessful is reached only if execution did not throw. endTransaction and the
    // release of the statement run in finally either way.
    this.database.beginTransaction();
    try {
      // A nid that matches no row deletes nothing and does not throw.
      statement.bindLong(1, id);
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByIdStatement.release(statement);
    } 
  }
  
  @Override
  public void insertAll(ArrayList<NotificationRecord> records) {
    // The whole batch runs in one transaction, so a failure part way leaves it unmarked as
    // successful for all records.
    this.database.beginTransaction();
    try {
      // Records with nid 0 get new ids and others replace existing rows, as the adapter's query
      // sets out; an empty list commits an empty transaction.
      this.insertionAdapter.insert(records);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public void deleteAll() {
    SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // No parameter is bound, so every row is removed.
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllStatement.release(statement);
    } 
  }
}
