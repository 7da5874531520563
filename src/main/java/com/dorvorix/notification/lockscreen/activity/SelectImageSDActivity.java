package com.dorvorix.notification.lockscreen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

/**
 * Picks a background from the device gallery. On API 23 and above it needs write-external-storage
 * permission and closes if it is refused.
 */
public class SelectImageSDActivity extends BaseActivity {
    private AppCompatImageView backgroundView;
    private Context context;
    private final int permissionRequestCode = 2002;
    private PreferenceStore preferences;
    private String selectedPath;
    private String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    @SuppressLint("StaticFieldLeak")
    private class SdBitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        String path = "";

        SdBitmapLoadTask(String str) {
            this.path = str;
        }

        /**
         * A null or empty path loads the default background.
         */
        @Override
        protected Bitmap doInBackground(Void... voidArr) {
            if (SelectImageSDActivity.this.context == null) {
                return null;
            }
            String str = this.path;
            return (str == null || str.equals("")) ? AppUtils.loadDefaultBackground(SelectImageSDActivity.this.context) : AppUtils.loadBitmap(SelectImageSDActivity.this.context, this.path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            AppUtils.setImageSafely(SelectImageSDActivity.this.backgroundView, bitmap);
        }
    }

    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request 12457 with RESULT_OK (-1) and a non-null intent is handled.
        if (i == 12457 && i2 == -1 && intent != null) {
            String str = "";
            try {
                str = UriUtils.getPath(this, intent.getData());
            } catch (Exception e) {
                try {
                    str = UriUtils.getPathFallback(this, intent.getData());
                } catch (Exception e2) {
                    try {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
            this.selectedPath = str;
            // If both path lookups fail, the empty path previews the default background and saving
            // is skipped.
            new SdBitmapLoadTask(str).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
        this.backgroundView = (AppCompatImageView) findViewById(R.id.imgBackground);
        TextView textView = (TextView) findViewById(R.id.btn_welcome_start);
        TextView textView2 = (TextView) findViewById(R.id.btn_sellect_gallery);
        new SdBitmapLoadTask(PreferenceUtils.getString(this.preferences, "control_background_path", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        textView.setOnClickListener(view -> {
            // Saving requires a chosen path. The broadcast follows the save.
            if (!TextUtils.isEmpty(SelectImageSDActivity.this.selectedPath)) {
                Toast.makeText(SelectImageSDActivity.this, SelectImageSDActivity.this.getString(R.string.settings_background_set_background), 0).show();
                PreferenceUtils.putString(SelectImageSDActivity.this.preferences, "control_background_path", SelectImageSDActivity.this.selectedPath);
                AppUtils.sendBroadcastAction("ACTION_UPDATE_BACKGROUND_PATH", SelectImageSDActivity.this);
            }
        });
        textView2.setOnClickListener(view -> AppUtils.openImagePicker(this));
    }

    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // 2002 matches permissionRequestCode. If permission is still missing after the dialog, the
        // screen closes.
        if (i == 2002 && Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back without the permission asks again.
        if (Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            ActivityCompat.requestPermissions(this, this.storagePermissions, 2002);
        }
    }

    public boolean needsStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0;
    }
}
