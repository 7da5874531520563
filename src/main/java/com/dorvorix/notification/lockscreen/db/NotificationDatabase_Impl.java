package com.dorvorix.notification.lockscreen.db;

public final class NotificationDatabase_Impl extends NotificationDatabase {
  private volatile NotificationDao _notificationDao;

  @Override
  protected b.o.a.c_2 a(b.n.a_2 configuration) {
    // These hash strings must match the identity hash written into room_master_table in
    // DatabaseOpenCallback.
    final b.n.h _openCallback = new b.n.h(configuration, new DatabaseOpenCallback(this, 1), "262bd64cf361aff840c9d26b11dbf8d2", "5ab1957817ddcb2b4e083e9263ac63a6");
    final b.o.a.c_2.b_2.a_2 _builder = b.o.a.c_2.b_2.a(configuration.b);
    _builder.a(configuration.c);
    _builder.a(_openCallback);
    return configuration.a.a(_builder.a());
  }

  @Override
  protected b.n.d_2 c() {
    return new b.n.d_2(this, "UserNotification");
  }

  @Override
  public NotificationDao notificationDao() {
    // Double-checked creation. The field is volatile, so the unlocked read sees a fully built DAO.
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
