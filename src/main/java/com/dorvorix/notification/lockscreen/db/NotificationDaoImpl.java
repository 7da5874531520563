package com.dorvorix.notification.lockscreen.db;

import android.database.Cursor;

import b.n.i;
import b.n.j;

import java.util.ArrayList;
import java.util.List;

public final class NotificationDaoImpl implements NotificationDao {
  private final b.n.f_2 database;
  
  private final b.n.b_2<NotificationRecord> insertionAdapter;
  
  private final j deleteAllStatement;
  
  private final j deleteByIdStatement;
  
  public NotificationDaoImpl(b.n.f_2 database) {
    this.database = database;
    this.insertionAdapter = new NotificationInsertionAdapter(this, database);
    this.deleteAllStatement = new DeleteAllStatement(this, database);
    this.deleteByIdStatement = new DeleteByIdStatement(this, database);
  }
  
  @Override
  public List<NotificationRecord> getAll() {
    // SQLite table names ignore case, so the lower-case name matches UserNotification. Rows come
    // newest first.
    i query = i.a("SELECT * FROM usernotification ORDER BY ntimepost DESC", 0);
    Cursor cursor = this.database.a(query);
    try {
      // A missing column throws here, and the finally block still closes the cursor.
      int nidIndex = cursor.getColumnIndexOrThrow("nid");
      int notificationIdIndex = cursor.getColumnIndexOrThrow("nidnotification");
      int packageNameIndex = cursor.getColumnIndexOrThrow("npackagename");
      int appNameIndex = cursor.getColumnIndexOrThrow("nappname");
      int timePostIndex = cursor.getColumnIndexOrThrow("ntimepost");
      int titleIndex = cursor.getColumnIndexOrThrow("ntitle");
      int contentIndex = cursor.getColumnIndexOrThrow("ncontent");
      int keyIndex = cursor.getColumnIndexOrThrow("nkey");
      // getCount only presizes the list; an empty table yields an empty list.
      ArrayList<NotificationRecord> arrayList = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        NotificationRecord userNotification = new NotificationRecord();
        userNotification.setNid(cursor.getInt(nidIndex));
        userNotification.setNotificationId(cursor.getInt(notificationIdIndex));
        userNotification.setPackageName(cursor.getString(packageNameIndex));
        userNotification.setAppName(cursor.getString(appNameIndex));
        userNotification.setTimePosted(cursor.getLong(timePostIndex));
        userNotification.setTitle(cursor.getString(titleIndex));
        userNotification.setContent(cursor.getString(contentIndex));
        userNotification.setKey(cursor.getString(keyIndex));
        arrayList.add(userNotification);
      } 
      return arrayList;
    } finally {
      cursor.close();
      query.b();
    } 
  }
  
  @Override
  public void deleteById(int id) {
    b.o.a.f_2 statement = this.deleteByIdStatement.a();
    // j() is reached only if execution did not throw. d() and the return of the statement run in
    // finally either way.
    this.database.b();
    try {
      // The id widens to long for binding; nid comes from an INTEGER column.
      long l = id;
      statement.a(1, l);
      statement.i();
      this.database.j();
    } finally {
      this.database.d();
      this.deleteByIdStatement.a(statement);
    } 
  }
  
  @Override
  public void insertAll(ArrayList<NotificationRecord> records) {
    // The whole batch runs between one b() and d() pair, so a failure part way leaves j()
    // unreached for all records.
    this.database.b();
    try {
      this.insertionAdapter.a(records);
      this.database.j();
    } finally {
      this.database.d();
    } 
  }
  
  @Override
  public void deleteAll() {
    b.o.a.f_2 statement = this.deleteAllStatement.a();
    this.database.b();
    try {
      statement.i();
      this.database.j();
    } finally {
      this.database.d();
      this.deleteAllStatement.a(statement);
    } 
  }
}
