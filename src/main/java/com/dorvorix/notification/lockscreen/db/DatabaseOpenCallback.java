package com.dorvorix.notification.lockscreen.db;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema hooks for version 1 of the notification database.
 */
class DatabaseOpenCallback extends b.n.h.a_2 {
  final NotificationDatabase_Impl database;
  
  DatabaseOpenCallback(NotificationDatabase_Impl database, int version) {
    super(version);
    this.database = database;
  }
  
  @Override
  public void a(b.o.a.b_2 db) {
    // A NULL nid from the insert statement gets a fresh id here. AUTOINCREMENT keeps ids of
    // deleted rows from being reused.
    db.b("CREATE TABLE IF NOT EXISTS `UserNotification` (`nid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nidnotification` INTEGER NOT NULL, `npackagename` TEXT, `nappname` TEXT, `ntimepost` INTEGER NOT NULL, `ntitle` TEXT, `ncontent` TEXT, `nkey` TEXT)");
    db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // This hash must equal the first hash string passed in NotificationDatabase_Impl.
    db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"262bd64cf361aff840c9d26b11dbf8d2\")");
  }
  
  @Override
  public void b(b.o.a.b_2 db) {
    db.b("DROP TABLE IF EXISTS `UserNotification`");
  }
  
  @Override
  protected void c(b.o.a.b_2 db) {
    if (this.database.g != null) {
      int size = this.database.g.size();
      for (int i = 0; i < size; i++)
        ((b.n.f_2.b_2)this.database.g.get(i)).a(db); 
    } 
  }
  
  @Override
  public void d(b.o.a.b_2 db) {
    // The handle is stored on the database before a(db) and the g callbacks run.
    this.database.a = db;
    this.database.a(db);
    if (this.database.g != null) {
      int size = this.database.g.size();
      for (int i = 0; i < size; i++)
        ((b.n.f_2.b_2)this.database.g.get(i)).b(db); 
    } 
  }
  
  @Override
  protected void e(b.o.a.b_2 db) {
    HashMap<String, b.n.b.a_2.a_3> hashMap = new HashMap<>(8);
    // These entries must mirror the CREATE TABLE above in names, types and NOT NULL. Any
    // difference throws below when the existing table is checked.
    hashMap.put("nid", new b.n.b.a_2.a_3("nid", "INTEGER", true, 1));
    hashMap.put("nidnotification", new b.n.b.a_2.a_3("nidnotification", "INTEGER", true, 0));
    hashMap.put("npackagename", new b.n.b.a_2.a_3("npackagename", "TEXT", false, 0));
    hashMap.put("nappname", new b.n.b.a_2.a_3("nappname", "TEXT", false, 0));
    hashMap.put("ntimepost", new b.n.b.a_2.a_3("ntimepost", "INTEGER", true, 0));
    hashMap.put("ntitle", new b.n.b.a_2.a_3("ntitle", "TEXT", false, 0));
    hashMap.put("ncontent", new b.n.b.a_2.a_3("ncontent", "TEXT", false, 0));
    hashMap.put("nkey", new b.n.b.a_2.a_3("nkey", "TEXT", false, 0));
    HashSet<b.n.b.a_2.b_2> hashSet1 = new HashSet<>(0);
    HashSet<b.n.b.a_2.d_2> hashSet2 = new HashSet<>(0);
    b.n.b.a_2 _info = new b.n.b.a_2("UserNotification", hashMap, hashSet1, hashSet2);
    b.n.b.a_2 _existingInfo = b.n.b.a_2.a(db, "UserNotification");
    if (!_info.equals(_existingInfo))
      throw new IllegalStateException("Migration didn't properly handle UserNotification(com.dorvorix.notification.lockscreen.db.UserNotification).\n Expected:\n" + _info + "\n" + " Found:\n" + _existingInfo); 
  }
}
