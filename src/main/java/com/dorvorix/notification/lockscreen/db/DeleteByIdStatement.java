package com.dorvorix.notification.lockscreen.db;

import b.n.j;

/**
 * Statement removing one row by nid, bound at index 1.
 */
class DeleteByIdStatement extends j {
  final NotificationDaoImpl dao;
  
  DeleteByIdStatement(NotificationDaoImpl dao, b.n.f_2 database) {
    super(database);
    this.dao = dao;
  }
  
  @Override
  public String c() {
    return "DELETE FROM UserNotification WHERE nid = ?";
  }
}
