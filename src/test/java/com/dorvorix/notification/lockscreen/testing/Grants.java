/*
 * Sets the system grants the tests need. Notification access is given by writing the listener
 * service's component into the secure setting "enabled_notification_listeners", and the camera
 * permission through the application's shadow.
 */
package com.dorvorix.notification.lockscreen.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/**
 * The system grants the app's screens ask for, set as the user would set them.
 */
public final class Grants {
    public static void notificationAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes only this one component, replacing any earlier value of the setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, "com.dorvorix.notification.lockscreen.service.MyNotificationService").flattenToString());
    }

    public static void camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }
}
