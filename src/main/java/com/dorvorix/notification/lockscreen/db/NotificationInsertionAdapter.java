package com.dorvorix.notification.lockscreen.db;

class NotificationInsertionAdapter extends b.n.b_2<NotificationRecord> {
  final NotificationDaoImpl dao;
  
  NotificationInsertionAdapter(NotificationDaoImpl dao, b.n.f_2 database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public void a(b.o.a.f_2 statement, NotificationRecord record) {
    // Bind indices 1 to 8 follow the column order in c(). Null strings use the one-argument form.
    statement.a(1, record.getNid());
    statement.a(2, record.getNotificationId());
    if (record.getPackageName() == null) {
      statement.a(3);
    } else {
      statement.a(3, record.getPackageName());
    }
    if (record.getAppName() == null) {
      statement.a(4);
    } else {
      statement.a(4, record.getAppName());
    }
    statement.a(5, record.getTimePosted());
    if (record.getTitle() == null) {
      statement.a(6);
    } else {
      statement.a(6, record.getTitle());
    }
    if (record.getContent() == null) {
      statement.a(7);
    } else {
      statement.a(7, record.getContent());
    }
    if (record.getKey() == null) {
      statement.a(8);
    } else {
      statement.a(8, record.getKey());
    }
  }
  
  @Override
  public String c() {
    // nullif turns nid 0 into NULL, so SQLite assigns a new id. Any other nid replaces the row
    // with that nid, e.g. nid 7 overwrites row 7.
    return "INSERT OR REPLACE INTO `UserNotification`(`nid`,`nidnotification`,`npackagename`,`nappname`,`ntimepost`,`ntitle`,`ncontent`,`nkey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }
}
