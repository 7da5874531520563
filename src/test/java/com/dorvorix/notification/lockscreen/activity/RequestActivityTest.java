/*
 * Robolectric tests of the permission request screen. Its notification switch hands off to
 * RequestPermissionActivity, and its camera switch asks for the camera itself and follows the
 * result. Its start button moves on to SettingsActivity only once notification access and the
 * camera are both granted. Grants helpers set these grants on the test platform before a result is
 * replayed or start is tapped.
 */
package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dorvorix.notification.lockscreen.testing.Grants;
import com.dorvorix.notification.lockscreen.widget.SwitchButton;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class RequestActivityTest {

    private RequestActivity start() {
        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        // Idling after setup runs any work the screen posted during setup before a test touches
        // it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(RequestActivity activity, int switchId) {
        ((SwitchButton) activity.findViewById(switchId)).performClick();
        // Half a second of looper time lets the switch's reaction run before the test reads what
        // was started or requested.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void notificationSwitchAsksForAccessWhileItIsMissing() {
        RequestActivity activity = start();
        tap(activity, R.id.sb_request_notification_permission);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION", request.getAction());
    }

    @Test
    public void cameraSwitchAsksForCameraAndFollowsTheGrant() {
        RequestActivity activity = start();
        SwitchButton cameraSwitch = activity.findViewById(R.id.sb_request_camera_permission);
        tap(activity, R.id.sb_request_camera_permission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // denied for good: the system would answer at once, so it is not asked again
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After the denial, the camera switch stays off.
        assertFalse(cameraSwitch.isChecked());

        // Grants.camera makes the platform report the camera as granted, so the replayed GRANTED
        // result and the platform's grant agree, and the switch turns on.
        Grants.camera();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(cameraSwitch.isChecked());
    }

    @Test
    public void startAsksForAllPermissionsUntilBothAreGranted() {
        RequestActivity activity = start();
        // With neither grant, start only toasts the accept-all message and starts nothing.
        activity.findViewById(R.id.bt_start).performClick();
        assertEquals(activity.getString(R.string.str_please_accept_all_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        Grants.notificationAccess();
        Grants.camera();
        activity.findViewById(R.id.bt_start).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
