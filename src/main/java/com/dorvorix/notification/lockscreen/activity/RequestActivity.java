/*
 * Runs an onboarding screen with switches for notification access and camera permission, a start
 * button and a native ad, and it may first show a dialog about auto-start settings. The
 * notification switch hands off to a request that uses the action string RequestPermissionActivity
 * answers by opening notification listener settings, while the camera switch requests the runtime
 * permission itself. Switch states are synced back from the real grant state in onResume and in
 * onRequestPermissionsResult, so they follow what the user did in system screens.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.ads.nativetemplates.TemplateView;
import com.dorvorix.notification.lockscreen.utils.AdManager;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.widget.RatingDialog;
import com.dorvorix.notification.lockscreen.widget.SwitchButton;

import lockscreen.ios.app.core.base.BaseActivity;

import dorvorix.notification.lockscreen.R;

public class RequestActivity extends BaseActivity {
    Context context;

    private SwitchButton notificationSwitch, cameraSwitch;
    private Button startButton;
    private TemplateView adsView;

    /**
     * Permission group for the camera request; its request code is matched in
     * onRequestPermissionsResult.
     */
    private String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };
    private final int cameraRequestCode = 2028;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.request_tool_bar);
        // Set our Toolbar for the activity
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    //load native ad
    private void loadNativeAd() {
        adsView = findViewById(R.id.my_native_ads_template);
        AdManager.getInstance(this).showNativeAd(adsView,true);

    }

    //start intent with flag
    public void startActivityWithFlags(Class<?> cls) {
        try {
            Intent intent = new Intent(context, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("INTENT_ACTION_MAIN");
            intent.putExtra("INTENT_MAIN_FROM_REQUEST_PERMISSION", true);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_request);
        loadNativeAd();
        // The auto-start dialog is built only when AppUtils reports it is needed; its positive
        // button opens auto-start settings, and its negative one opens a guide page in a browser,
        // ignoring a missing browser.
        if (AppUtils.isAutoStartPermissionNeeded()) {
            RatingDialog.Builder builder = new RatingDialog.Builder(this);
            builder.setTitle(getString(R.string.auto_start_title_grant));
            builder.setMessage(getString(R.string.auto_start_content));
            builder.setPositiveButton(getResources().getString(R.string.auto_start_title_grant), ((dialog, which) -> {
                AppUtils.openAutoStartSettings(RequestActivity.this);
            }));
            builder.setNegativeButton(getResources().getString(R.string.auto_start_view_guide), (dialog, which) -> {
                Uri uri = Uri.parse("https://help.example/guide");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            });
            builder.setIcon(0);
            builder.setCancelable(true);
            builder.show();
        }
        setupToolbar();
        notificationSwitch = findViewById(R.id.sb_request_notification_permission);
        cameraSwitch = findViewById(R.id.sb_request_camera_permission);
        startButton = findViewById(R.id.bt_start);
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch on asks for access only when it is missing, and only on Android M
            // and later; turning it off does nothing.
            if (isChecked) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !AppUtils.isNotificationListenerEnabled(context)) {
                    AppUtils.startPermissionRequest("INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION", context);
                }
            }
        });
        // The initial state is set from the current grant before the listener is attached, so this
        // call does not start a request.
        cameraSwitch.setChecked(AppUtils.hasCameraPermission(context));
        cameraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // When the permission is already granted there is no request, and unchecking revokes
            // nothing.
            if (isChecked && AppUtils.hasCameraPermission(context)) {
                return;
            }
            if (isChecked)
                ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
        });
        startButton.setOnClickListener(new RequestButtonClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // After the system dialog the switch shows the real grant, so a denial
                    // unchecks it.
                    cameraSwitch.setChecked(AppUtils.hasCameraPermission(context));
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                // While the permission is still missing, the request is shown again, unless the
                // user chose not to be asked again (the system then answers at once, unasked).
                if (!AppUtils.hasCameraPermission(context)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // The access check is posted to run after onResume returns and refreshes the switch when
        // the user comes back from listener settings; when it sets the switch on, the listener
        // finds access already enabled and makes no request.
        handler.post(() -> {
            boolean notificationGranted = AppUtils.isNotificationListenerEnabled(context);
            notificationSwitch.setChecked(notificationGranted);
        });
    }
}
