package com.dorvorix.notification.lockscreen.db;

import b.n.j;

/**
 * Statement that empties UserNotification.
 */
class DeleteAllStatement extends j {
  final NotificationDaoImpl dao;
  
  DeleteAllStatement(NotificationDaoImpl dao, b.n.f_2 database) {
    super(database);
    this.dao = dao;
  }
  
  @Override
  public String c() {
    return "DELETE FROM UserNotification";
  }
}
