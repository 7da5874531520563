/*
 * Handles a permission request named by the launching intent's action and then finishes. Two
 * actions show a dialog that leads to write-settings or accessibility settings, one opens
 * notification listener settings directly, and four ask for runtime permission groups with their
 * own request codes. pendingAction records which runtime group was asked for, so onResume can ask
 * once more if it is still missing before resetting it to -1. Any permission result finishes the
 * activity.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dorvorix.notification.lockscreen.utils.AppUtils;

import lockscreen.ios.app.core.base.BaseActivity;

import dorvorix.notification.lockscreen.R;

// activity without a view that requests the permission named by the intent action
public class RequestPermissionActivity extends BaseActivity {
    private Context context;
    private String logTag = "RequestPermissionActivity";

    /**
     * One request code per runtime group; onRequestPermissionsResult singles out only the storage
     * code and finishes for every code.
     */
    private final int storageRequestCode = 2027;
    private final int cameraRequestCode = 2028;
    private final int callPhoneRequestCode = 2029;
    private final int voiceRequestCode = 2030;
    /**
     * -1 means nothing to recheck; 2 to 5 name the storage, camera, call and voice groups that
     * onResume acts on.
     */
    private int pendingAction = -1;

    private String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    private String[] callPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE
    };

    /**
     * The voice group asks for storage along with audio recording and audio settings.
     */
    private String[] voicePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    //show dialog help user enable permission
    private void showDialog(String title, String message, int type) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getString(android.R.string.ok), ((dialog, which) -> {
                switch (type) {
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean canWriteSettings = Settings.System.canWrite(context);
                            if (!canWriteSettings) {
                                // The context here is the application context, so
                                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it.
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                        break;
                    case 2:
                        openAccessibilitySettings();
                        break;
                    default:
                        return;
                }
                finish();
            }));
            builder.setOnDismissListener(dialog -> finish());
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void openAccessibilitySettings() {
        Intent startIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        this.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the settings launches below, which is why they add
        // FLAG_ACTIVITY_NEW_TASK.
        context = getApplicationContext();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null)
            return;
        if (action.equals("INTENT_EXTRA_SETTINGS_PERMISSION")) {
            showDialog(getString(R.string.request_permission), getString(R.string.request_write_permission_detail), 1);
            pendingAction = 0;
        } else if (action.equals("INTENT_EXTRA_ACESSIBILITY_PERMISSION")) {
            showDialog(getString(R.string.request_permission), getString(R.string.gesture_instructions), 2);
        } else if (action.equals("INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION")) {
            try {
                // The activity finishes right after the settings screen is launched, and a failed
                // launch also finishes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent settingIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settingIntent);
                    pendingAction = 1;
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        } else if (action.equals("INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION")) {
            // Runtime requests exist only from Android M onward; below it, no request is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode);
                pendingAction = 2;
            }
        } else if (action.equals("INTENT_EXTRA_GRANT_CAMERA_PERMISSION")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
            pendingAction = 3;
        } else if (action.equals("INTENT_EXTRA_CALL_PHONE_PERMISSION")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            ActivityCompat.requestPermissions(this, callPermissions, callPhoneRequestCode);
            pendingAction = 4;
        } else if (action.equals("INTENT_EXTRA_GRANT_VOICE_PERMISSION")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            ActivityCompat.requestPermissions(this, voicePermissions, voiceRequestCode);
            pendingAction = 5;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == storageRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                AppUtils.hasStoragePermission(context);

        }
        // Every result, granted or denied, closes the activity.
        finish();
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs on each resume: a group still missing is requested again and pendingAction is
            // cleared either way, so each action gets at most one extra request from here.
            switch (pendingAction) {
                case 2:
                    if (!AppUtils.hasStoragePermission(context)) {
                        ActivityCompat.requestPermissions(this, storagePermissions, storageRequestCode);
                    }
                    pendingAction = -1;
                    break;
                case 3:
                    if (!AppUtils.hasCameraPermission(context)) {
                        ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
                    }
                    pendingAction = -1;
                    break;
                case 4:
                    if (!AppUtils.hasCallPermission(context)) {
                        ActivityCompat.requestPermissions(this, callPermissions, callPhoneRequestCode);
                    }
                    pendingAction = -1;
                    break;
                case 5:
                    // Unlike the other checks, this one reports a missing permission, so it is not
                    // negated.
                    if (AppUtils.isVoicePermissionMissing(context)) {
                        ActivityCompat.requestPermissions(this, voicePermissions, voiceRequestCode);
                    }
                    pendingAction = -1;
                    break;
            }
        }
        super.onResume();
    }
}
