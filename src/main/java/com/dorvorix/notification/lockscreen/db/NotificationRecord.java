/*
 * Plain holder for one UserNotification row, with a getter and a setter for each column. getAll
 * fills it through the setters, and NotificationInsertionAdapter reads it through the getters. A
 * newly built record has nid 0, which the insert turns into a newly assigned id.
 */
package com.dorvorix.notification.lockscreen.db;

public class NotificationRecord {
    /**
     * Primary key; the default 0 makes the insert assign a new id.
     */
    private int nid;
    private int notificationId;
    /**
     * The four string fields may be null; the adapter binds NULL for them, and they map to
     * nullable TEXT columns.
     */
    private String packageName;
    private String appName;
    /**
     * Stored in ntimepost; getAll returns records with the largest value first.
     */
    private long timePosted;
    private String title;
    private String content;
    private String key;

    public String getAppName() {
        return appName;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public void setTimePosted(long timePosted) {
        this.timePosted = timePosted;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getContent() {
        return content;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNid() {
        return nid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getKey() {
        return key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTimePosted() {
        return timePosted;
    }

    public String getTitle() {
        return title;
    }
}
