/*
 * Room open-helper delegate for the UserNotification table. It creates that table and Room's
 * master table with its identity hash, and drops the table on request. It passes onCreate and
 * onOpen on to the callbacks registered on NotificationDatabase_Impl. In validateMigration it
 * compares the table found on disk with the expected eight columns and throws
 * IllegalStateException on any difference, showing both descriptions.
 */
package com.dorvorix.notification.lockscreen.db;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

class DatabaseOpenCallback extends RoomOpenHelper.Delegate {
  final NotificationDatabase_Impl database;
  
  DatabaseOpenCallback(NotificationDatabase_Impl database, int version) {
    super(version);
    this.database = database;
  }
  
  @Override
  public void createAllTables(SupportSQLiteDatabase db) {
    // Column names, types and NOT NULL flags here must agree with the TableInfo built in
    // validateMigration and with the column order in NotificationInsertionAdapter's insert; nid is
    // the autoincrement primary key.
    db.execSQL("CREATE TABLE IF NOT EXISTS `UserNotification` (`nid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nidnotification` INTEGER NOT NULL, `npackagename` TEXT, `nappname` TEXT, `ntimepost` INTEGER NOT NULL, `ntitle` TEXT, `ncontent` TEXT, `nkey` TEXT)");
    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // This hash must equal the identity hash passed to RoomOpenHelper in
    // NotificationDatabase_Impl.
    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"262bd64cf361aff840c9d26b11dbf8d2\")");
  }
  
  @Override
  public void dropAllTables(SupportSQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS `UserNotification`");
  }
  
  @Override
  protected void onCreate(SupportSQLiteDatabase db) {
    // A null callback list means nothing is passed on; the size is read once before the loop.
    if (this.database.callbacks() != null) {
      int size = this.database.callbacks().size();
      for (int i = 0; i < size; i++)
        this.database.callbacks().get(i).onCreate(db); 
    } 
  }
  
  @Override
  public void onOpen(SupportSQLiteDatabase db) {
    // The handle is stored on the database before the tracker starts and the callbacks run.
    this.database.onOpened(db);
    if (this.database.callbacks() != null) {
      int size = this.database.callbacks().size();
      for (int i = 0; i < size; i++)
        this.database.callbacks().get(i).onOpen(db); 
    } 
  }
  
  @Override
  protected void validateMigration(SupportSQLiteDatabase db) {
    HashMap<String, TableInfo.Column> columns = new HashMap<>(8);
    // TableInfo.Column takes name, type, NOT NULL and primary-key position; only nid has position
    // 1, and every other column has 0.
    columns.put("nid", new TableInfo.Column("nid", "INTEGER", true, 1));
    columns.put("nidnotification", new TableInfo.Column("nidnotification", "INTEGER", true, 0));
    columns.put("npackagename", new TableInfo.Column("npackagename", "TEXT", false, 0));
    columns.put("nappname", new TableInfo.Column("nappname", "TEXT", false, 0));
    columns.put("ntimepost", new TableInfo.Column("ntimepost", "INTEGER", true, 0));
    columns.put("ntitle", new TableInfo.Column("ntitle", "TEXT", false, 0));
    columns.put("ncontent", new TableInfo.Column("ncontent", "TEXT", false, 0));
    columns.put("nkey", new TableInfo.Column("nkey", "TEXT", false, 0));
    HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
    HashSet<TableInfo.Index> indices = new HashSet<>(0);
    TableInfo _info = new TableInfo("UserNotification", columns, foreignKeys, indices);
    TableInfo _existingInfo = TableInfo.read(db, "UserNotification");
    // TableInfo equality also compares foreign keys and indices, and this table expects none of
    // either.
    if (!_info.equals(_existingInfo))
      throw new IllegalStateException("Migration didn't properly handle UserNotification(com.dorvorix.notification.lockscreen.db.UserNotification).\n Expected:\n" + _info + "\n" + " Found:\n" + _existingInfo); 
  }
}
