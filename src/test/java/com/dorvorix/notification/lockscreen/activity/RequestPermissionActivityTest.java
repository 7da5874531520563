/*
 * Robolectric tests of the permission request activity, which acts on its intent action. The
 * notification action opens listener settings and finishes. Each runtime-permission action
 * requests its set with its own request code and finishes on the result. The write-settings and
 * accessibility actions show a dialog whose OK opens the matching system settings, and no action
 * does nothing. Helpers put the action on the intent, so each test chooses between create alone
 * and a full setup.
 */
package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    private ActivityController<RequestPermissionActivity> build(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionActivity.class).setAction(action);
        return Robolectric.buildActivity(RequestPermissionActivity.class, intent);
    }

    private RequestPermissionActivity start(String action) {
        return build(action).setup().get();
    }

    @Test
    public void notificationActionOpensListenerSettingsAndFinishes() {
        RequestPermissionActivity activity = start("INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION");
        // The settings intent is read from the application's shadow rather than the activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionActionsRequestTheirPermissionsAndFinishOnTheResult() {
        // Each row holds an action, the request code it must use and the exact permissions in
        // order. For example, the voice action asks for four: storage read and write, record audio
        // and modify audio settings.
        Object[][] cases = {
                {"INTENT_EXTRA_GRANT_CAMERA_PERMISSION", 2028, new String[]{Manifest.permission.CAMERA}},
                {"INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION", 2027, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}},
                {"INTENT_EXTRA_CALL_PHONE_PERMISSION", 2029, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}},
                {"INTENT_EXTRA_GRANT_VOICE_PERMISSION", 2030, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}},
        };
        for (Object[] c : cases) {
            // Only create is run, so the request comes from onCreate; each case then checks that a
            // denied result alone finishes the screen.
            RequestPermissionActivity activity = build((String) c[0]).create().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals((String) c[0], (int) c[1], request.requestCode);
            assertArrayEquals((String[]) c[2], request.requestedPermissions);
            assertFalse((String) c[0], activity.isFinishing());
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Fails unless the latest dialog is showing, then clicks its positive button and idles so the
     * started activity and the finish take effect.
     */
    private void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsActionShowsDialogWhoseOkOpensWriteSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the write-settings app op to errored makes the app lack that access, so the
        // screen treats it as missing and shows its dialog.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        RequestPermissionActivity activity = start("INTENT_EXTRA_SETTINGS_PERMISSION");
        clickOk();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        // The settings intent carries package: plus the app's own package as its data, which
        // points the system screen at this app.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accessibilityActionShowsDialogWhoseOkOpensAccessibilitySettings() {
        RequestPermissionActivity activity = start("INTENT_EXTRA_ACESSIBILITY_PERMISSION");
        clickOk();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intentWithoutActionDoesNothing() {
        // A null action leaves the screen open, with no dialog, no started activity and no
        // permission request.
        Activity activity = start(null);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }
}
