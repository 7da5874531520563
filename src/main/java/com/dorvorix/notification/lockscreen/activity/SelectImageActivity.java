/*
 * Lets the user pick a lock screen background from images kept in a background subfolder of
 * external storage, and save that choice. onCreate builds two parallel lists of 39 full-size and
 * thumbnail paths and adds one clickable thumbnail per pair to a strip. It also loads the saved
 * background in a background task and makes sure the folder and a .nomedia file exist. onResume
 * then counts the files there and may open the download screen. The chosen path stays in
 * selectedPath until the set button stores it and broadcasts an update.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.utils.UriUtils;

import lockscreen.ios.app.core.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import dorvorix.notification.lockscreen.R;

public class SelectImageActivity extends BaseActivity {
    private AppCompatImageView backgroundView;
    private Context context;
    /**
     * Joined with separator and subFolderName, this gives the folder <external
     * storage>/<folderName>/background/ that every image path here points into.
     */
    private String folderName = "iOS Lock Screen";
    /**
     * Twelve c/d pairs plus singleCount (27) a/b pairs make the 39 entries that thumbnailCount
     * expects. The static lists are rebuilt on each onCreate.
     */
    public static int pairCount = 12;
    public static ArrayList<Uri> imageUris;
    private PreferenceStore preferences;
    /**
     * Stays null until a thumbnail or a picked file sets it. The stored background path is not
     * copied in, so the set button does nothing until a new choice is made.
     */
    private String selectedPath;
    private String separator = "/";
    private String subFolderName = "background";
    public static int thumbnailCount = 39;
    public static ArrayList<Uri> thumbUris;
    public static int singleCount = 27;

    @SuppressLint("StaticFieldLeak")
    private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        String path = "";

        BitmapLoadTask(String path) {
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (SelectImageActivity.this.context == null) {
                return null;
            }
            // A null or empty saved path loads the default background instead of a file.
            return (this.path == null || this.path.equals("")) ? AppUtils.loadDefaultBackground(SelectImageActivity.this.context) : AppUtils.loadBitmap(SelectImageActivity.this.context, this.path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            AppUtils.setImageSafely(SelectImageActivity.this.backgroundView, bitmap);
        }
    }


    public void checkImagesDownloaded() {
        try {
            // Built from the same folder parts as loadImageUris, so the count covers the files
            // those paths name.
            Uri backgroundDir = Uri.parse(Environment.getExternalStorageDirectory() + this.separator + this.folderName + this.separator + this.subFolderName + this.separator);
            // Each background has a full image and a thumbnail; download again if the set is incomplete
            int imageCount = new File(backgroundDir.getPath()).listFiles().length / 2;
            // Example: 39 full images, 39 thumbnails and the .nomedia file make 79 files, and 79 /
            // 2 = 39 in integer division, so no download starts. With 80 or 81 files the result is
            // 40, the other accepted value.
            if (imageCount != thumbnailCount && imageCount != thumbnailCount + 1) {
                Intent intent = new Intent(this.context, DownloadImage.class);
                // This screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // If the listing fails, for example listFiles returns null, the exception is only
            // logged and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 12457 with RESULT_OK and a non-null intent is handled.
        if (requestCode == 12457 && resultCode == RESULT_OK && data != null) {
            String path = "";
            try {
                // The fallback below runs only when this lookup throws, not when it returns an
                // empty path.
                path = UriUtils.getPath(this, data.getData());
            } catch (Exception e) {
                try {
                    path = UriUtils.getPathFallback(this, data.getData());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // If both path lookups throw or find no path, the earlier choice stands.
            if (!TextUtils.isEmpty(path)) {
                this.selectedPath = path;
                // Only the preview changes here; nothing is saved until the set button is pressed.
                Glide.with(this.context).load(path).centerCrop().into(this.backgroundView);
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sellect_background_activity);
        this.context = this;
        this.preferences = AppUtils.getPreferences(this.context);
        this.backgroundView = findViewById(R.id.imgBackground);
        LinearLayout thumbStrip = findViewById(R.id.linner_image_thumb);
        TextView setButton = findViewById(R.id.btn_set_bg);
        // Must run before the thumbnail loop, which reads both static lists by index.
        loadImageUris();
        // Loads the saved background, or the default one when none is stored, off the main thread
        // into the preview.
        new BitmapLoadTask(PreferenceUtils.getString(this.preferences, "control_background_path", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        RequestOptions thumbOptions = RequestOptions.centerCropTransform();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object is shared by all thumbnails. Its margins and sizes are in
        // pixels, so each view is 150 by 150 pixels.
        layoutParams.setMargins(16, 20, 16, 30);
        layoutParams.width = 150;
        layoutParams.height = 150;
        // Index i maps to the same entry in both lists. Indices 0 to 11 are c1 to c12 with
        // thumbnails d1 to d12, and index 12 gives a1.jpg with thumbnail b1.jpg.
        for (int i = 0; i < thumbnailCount; i++) {
            String path = thumbUris.get(i).getPath();
            ImageView imageView = new ImageView(this);
            imageView.setId(i);
            Glide.with(this.context).load(path).apply(thumbOptions).into(imageView);
            imageView.setLayoutParams(layoutParams);
            thumbStrip.addView(imageView);
            // Captured for each iteration, so each click selects its own full-size image.
            String imagePath = imageUris.get(i).getPath();
            imageView.setOnClickListener(view -> {
                this.selectedPath = imagePath;
                Glide.with(this.context).load(imagePath).into(this.backgroundView);
            });
        }
        // Does nothing while no image has been chosen. Otherwise it saves the path under the same
        // key read at startup and broadcasts the update action.
        setButton.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(this.selectedPath)) {
                Toast.makeText(this.context, getString(R.string.settings_background_set_background), Toast.LENGTH_SHORT).show();
                PreferenceUtils.putString(this.preferences, "control_background_path", this.selectedPath);
                AppUtils.sendBroadcastAction("ACTION_UPDATE_BACKGROUND_PATH", this.context);
            }
        });
        // Runs before onResume, so the folder and .nomedia file exist by the time
        // checkImagesDownloaded counts files.
        createBackgroundFolder();
    }

    protected void onResume() {
        super.onResume();
        checkImagesDownloaded();
    }

    public void createBackgroundFolder() {
        try {
            String storagePath = Environment.getExternalStorageDirectory().toString();
            File file = new File(storagePath + "/" + this.folderName + "/background/");
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            // A .nomedia file tells the Android media scanner to leave this folder's images out of
            // gallery apps.
            File noMedia = new File(file, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            // Only createNewFile declares IOException here; the error is logged and onCreate
            // carries on.
            e.printStackTrace();
        }
    }

    public void loadImageUris() {
        imageUris = new ArrayList<>();
        thumbUris = new ArrayList<>();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // File numbers start at 1. Full images use prefix c and thumbnails d for the first 12,
        // then a and b for the next 27.
        for (int i = 1; i <= pairCount; i++) {
            imageUris.add(Uri.parse(externalStorageDirectory + this.separator + this.folderName + this.separator + this.subFolderName + this.separator + "c" + i + ".jpg"));
            thumbUris.add(Uri.parse(externalStorageDirectory + this.separator + this.folderName + this.separator + this.subFolderName + this.separator + "d" + i + ".jpg"));
        }
        for (int i = 1; i <= singleCount; i++) {
            imageUris.add(Uri.parse(externalStorageDirectory + this.separator + this.folderName + this.separator + this.subFolderName + this.separator + "a" + i + ".jpg"));
            thumbUris.add(Uri.parse(externalStorageDirectory + this.separator + this.folderName + this.separator + this.subFolderName + this.separator + "b" + i + ".jpg"));
        }
    }
}
