/*
 * Concrete Room database. createOpenHelper connects a RoomOpenHelper, using DatabaseOpenCallback
 * at schema version 1, to the configured SQLite helper factory. The invalidation tracker watches
 * UserNotification. notificationDao creates one NotificationDaoImpl on first use and returns it on
 * every later call. clearAllTables deletes all rows in a transaction, then checkpoints the
 * write-ahead log and vacuums the file.
 */
package com.dorvorix.notification.lockscreen.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.List;

public final class NotificationDatabase_Impl extends NotificationDatabase {
  private volatile NotificationDao _notificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash must match the value DatabaseOpenCallback writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new DatabaseOpenCallback(this, 1), "262bd64cf361aff840c9d26b11dbf8d2", "5ab1957817ddcb2b4e083e9263ac63a6");
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_builder.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "UserNotification");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserNotification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM come after endTransaction because SQLite refuses VACUUM inside a
      // transaction; the inTransaction check skips it while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // DatabaseOpenCallback lives outside this class, so RoomDatabase's protected members reach it
  // through these two.
  List<RoomDatabase.Callback> callbacks() {
    return mCallbacks;
  }

  void onOpened(SupportSQLiteDatabase db) {
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }

  @Override
  public NotificationDao notificationDao() {
    // The volatile field lets later calls skip the lock, and the second check inside synchronized
    // stops two threads from each creating a DAO.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }
}
