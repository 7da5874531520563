/*
 * A mutable holder for one notification's fields, filled through setters. The notification row
 * binding reads the app name, post time, title and text from it.
 */
package ios.notification.center.ui.model;

import android.app.PendingIntent;

/**
 * One notification as the lists show it.
 */
public class NotificationData {
    private String key;
    private int id;
    private String packageName;
    /**
     * Epoch milliseconds. NotificationRows compares this value with System.currentTimeMillis to
     * produce the relative time label.
     */
    private long postTime;
    private String title;
    /**
     * Shown as the notification row's content line, under the title.
     */
    private String text;
    /**
     * Shown at the top of the notification row as the app name.
     */
    private String appName;
    private PendingIntent contentIntent;
    private int priority;
    private boolean clearable;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
    }
}
