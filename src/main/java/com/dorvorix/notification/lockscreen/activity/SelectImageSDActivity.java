/*
 * Lets the user pick a background image from device storage and save it as the lock screen
 * background. onCreate shows the saved background through SdBitmapLoadTask and wires up the
 * gallery and set buttons. A result with request code 12457 is handled in onActivityResult, where
 * the file path is resolved, kept in selectedPath and previewed by the same task. onResume asks
 * for the storage write permission on API 23 and above, and the screen closes if that permission
 * is still denied after the request.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.utils.UriUtils;

import lockscreen.ios.app.core.base.BaseActivity;

import dorvorix.notification.lockscreen.R;

public class SelectImageSDActivity extends BaseActivity {
    private AppCompatImageView backgroundView;
    private Context context;
    /**
     * Sent with the request in onResume and checked in onRequestPermissionsResult, so both places
     * must use the same value.
     */
    private final int permissionRequestCode = 2002;
    private PreferenceStore preferences;
    private String selectedPath;
    private String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    @SuppressLint("StaticFieldLeak")
    private class SdBitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        String path = "";

        SdBitmapLoadTask(String path) {
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (SelectImageSDActivity.this.context == null) {
                return null;
            }
            // A null or empty path, such as one left by two failed lookups, falls back to the
            // default background.
            return (this.path == null || this.path.equals("")) ? AppUtils.loadDefaultBackground(SelectImageSDActivity.this.context) : AppUtils.loadBitmap(SelectImageSDActivity.this.context, this.path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            AppUtils.setImageSafely(SelectImageSDActivity.this.backgroundView, bitmap);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 12457 with RESULT_OK and a non-null intent is handled.
        if (requestCode == 12457 && resultCode == RESULT_OK && data != null) {
            String path = "";
            try {
                path = UriUtils.getPath(this, data.getData());
            } catch (Exception e) {
                try {
                    path = UriUtils.getPathFallback(this, data.getData());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // The path is stored even when empty. For example, if both lookups throw, path stays
            // empty, the preview shows the default background and the set button ignores the
            // click.
            this.selectedPath = path;
            new SdBitmapLoadTask(path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_background);
        this.context = this;
        this.preferences = AppUtils.getPreferences(this);
        this.backgroundView = findViewById(R.id.imgBackground);
        TextView setButton = findViewById(R.id.btn_welcome_start);
        TextView galleryButton = findViewById(R.id.btn_sellect_gallery);
        // Shows the saved background, or the default when nothing is stored. selectedPath stays
        // null, so the set button does nothing until a new pick.
        new SdBitmapLoadTask(PreferenceUtils.getString(this.preferences, "control_background_path", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Saves the chosen path under control_background_path and broadcasts
        // ACTION_UPDATE_BACKGROUND_PATH. An empty or null selection is skipped.
        setButton.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(SelectImageSDActivity.this.selectedPath)) {
                Toast.makeText(SelectImageSDActivity.this, SelectImageSDActivity.this.getString(R.string.settings_background_set_background), Toast.LENGTH_SHORT).show();
                PreferenceUtils.putString(SelectImageSDActivity.this.preferences, "control_background_path", SelectImageSDActivity.this.selectedPath);
                AppUtils.sendBroadcastAction("ACTION_UPDATE_BACKGROUND_PATH", SelectImageSDActivity.this);
            }
        });
        galleryButton.setOnClickListener(view -> AppUtils.openImagePicker(this));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If permission is still missing after the dialog, the screen closes.
        if (requestCode == permissionRequestCode && Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // Requests again on every resume for as long as the permission is missing.
        if (Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            ActivityCompat.requestPermissions(this, this.storagePermissions, permissionRequestCode);
        }
    }

    /**
     * True when the write permission is not granted.
     */
    public boolean needsStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }
}
