/*
 * Downloads a zip of background images to a folder on external storage, unpacks it and moves on to
 * SelectImageActivity. On each resume it asks for storage permission if needed, creates the
 * folder, and skips straight to the selection when mustUpdateFile finds the extracted set
 * complete. Otherwise the download button passes a request, built once in setupViews, to
 * handleDownload. handleDownload checks connectivity, the manager's status and the local files
 * before queueing. DownloadListener updates the arc progress and, on success, extracts the zip and
 * opens the selection; the current wallpaper is loaded off the main thread as a preview.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.dorvorix.notification.lockscreen.utils.ZipExtractor;
import com.dorvorix.notification.lockscreen.utils.NetworkUtils;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.widget.ArcProgress;

import lockscreen.ios.app.core.base.BaseActivity;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;

import dorvorix.notification.lockscreen.R;

public class DownloadImage extends BaseActivity {

    private ArcProgress progress;
    private Context context;
    private AppCompatImageView imageView;
    private TextView downloadButton;
    private String[] permissions;
    private ThinDownloadManager downloadManager;
    /**
     * Holds the id of the last queued request; it stays 0 until a request is added, and the
     * listener ignores callbacks for any other id.
     */
    private int downloadId;
    private final int permissionRequestCode;

    /**
     * The zip is saved as <external storage>/iOS Lock Screen/background.zip, and the extracted
     * images are counted in <external storage>/iOS Lock Screen/background/. Request code 2002 is
     * matched again in onRequestPermissionsResult.
     */
    public DownloadImage() {
        permissionRequestCode = 2002;
        folderName = "iOS Lock Screen";
        fileName = "background.zip";
        subFolder = "background";
        separator = "/";
        permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        listener = new DownloadListener();
    }

    private String folderName;
    private String fileName;
    private String subFolder;
    private String separator;
    private DownloadImage.DownloadListener listener;

    /**
     * Returns true only if a file named background.zip exists inside the background subfolder,
     * which is one level below where the download is saved.
     */
    public boolean isBackgroundExtracted() {
        Uri backgroundDir = Uri.parse(Environment.getExternalStorageDirectory() + separator + folderName + separator + subFolder + separator + fileName);
        File file = new File(backgroundDir.getPath());
        if (file.exists()) {
            Log.d("DownloadImage", "exists");
            return true;
        }
        return false;
    }

    public void setupViews() {
        imageView = findViewById(R.id.imgBackground);
        progress = findViewById(R.id.arc_progress);
        downloadButton = findViewById(R.id.btn_down_load);
        // The manager, request and listener are created once, and each click reuses the same
        // request object.
        downloadManager = new ThinDownloadManager(6);
        // An empty path makes the task load the current wallpaper, and the thread pool lets it run
        // without waiting behind other AsyncTasks.
        new BackgroundLoadTask("").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
        File downloadPath = Environment.getExternalStorageDirectory();
        Uri source = Uri.parse("https://downloads.example/resource/raw/1492787/background.zip");
        Uri destination = Uri.parse(downloadPath + separator + folderName + separator + fileName);
        DownloadRequest request = new DownloadRequest(source);
        request.setDestinationURI(destination);
        request.setPriority(DownloadRequest.Priority.HIGH);
        request.setRetryPolicy(retryPolicy);
        request.setDownloadContext(folderName);
        request.setStatusListener(listener);
        // Disables the button and shows progress before the checks in handleDownload, which
        // re-enables the button on the branches that do not start a download.
        downloadButton.setOnClickListener(view -> new Handler().post(() -> {
            downloadButton.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            progress.setBottomText(getString(R.string.background_loading));
            handleDownload(request);
        }));
    }

    /**
     * finish removes this screen, so going back from the selection does not land here.
     */
    public void openSelectImageActivity() {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
    }

    /**
     * Unpacks the zip that sits at the folder root into that same root folder.
     */
    public void extractBackground() {
        String zipFile = Environment.getExternalStorageDirectory() + separator + folderName + separator + fileName;
        String outputDirectory = Environment.getExternalStorageDirectory() + separator + folderName + separator;
        new ZipExtractor(zipFile, outputDirectory).extract();
    }

    public void handleDownload(DownloadRequest request) {
        // Both a connected network and working internet are required. Otherwise a short toast
        // is shown and the button is ready for another try.
        if (NetworkUtils.isNetworkConnected(this) && NetworkUtils.isInternetAvailable()) {
            // A download or extraction is attempted only when the manager knows no task under the
            // current id and the folder needs updating. Before any request, downloadId is 0.
            if (downloadManager.query(downloadId) == ThinDownloadManager.STATUS_NOT_FOUND && mustUpdateFile()) {
                if (!isBackgroundExtracted()) {
                    downloadButton.setEnabled(false);
                    Log.d("DownloadImage", "need download");
                    // Keeps the id so the listener can match later callbacks to this request.
                    downloadId = downloadManager.add(request);
                } else {
                    Log.d("DownloadImage", "extracted");
                    // As after a download: unpack, then on to the selection.
                    progress.setVisibility(View.GONE);
                    extractBackground();
                    openSelectImageActivity();
                }
            } else {
                // Reached when the manager still knows a task under downloadId or the folder
                // already holds the expected count; no new request is made.
                progress.setVisibility(View.GONE);
                downloadButton.setEnabled(true);
                openSelectImageActivity();
                Log.d("DownloadImage", "full image");
            }
        } else {
            Toast.makeText(this, getString(R.string.background_internet_connection), Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
            downloadButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download_image);
        context = this;
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request of this manager, so no download keeps running after the screen is
        // gone.
        downloadManager.cancelAll();
        progress.setVisibility(View.GONE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Below API 23 permissions are not requested at runtime, so only the reply to this
        // screen's own request can close it, and only while a permission is still missing.
        if (requestCode == permissionRequestCode && Build.VERSION.SDK_INT >= 23 && isPermissionMissing()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // While a permission is missing the dialog is shown again on each resume. Once
            // granted, the folder is created, and the screen stays only while mustUpdateFile is
            // true. Any exception is swallowed, leaving the user on this screen.
            if (Build.VERSION.SDK_INT >= 23) {
                if (isPermissionMissing()) {
                    ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
                } else {
                    File mFolder = new File(Environment.getExternalStorageDirectory(), folderName);
                    if (!mFolder.exists()) {
                        mFolder.mkdirs();
                    }
                    if (mustUpdateFile()) {
                        return;
                    }
                    openSelectImageActivity();
                }
            } else {
                File mFolder = new File(Environment.getExternalStorageDirectory(), folderName);
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }
                if (mustUpdateFile()) {
                    return;
                }
                openSelectImageActivity();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counts the entries in the background subfolder and halves them with integer division. For
     * example, if thumbnailCount were 20, then 40 to 43 entries give 20 or 21 and count as
     * complete, while 39 gives 19 and needs an update. A missing folder makes listFiles return
     * null, and the resulting exception falls through to true.
     */
    public boolean mustUpdateFile() {
        try {
            Uri backgroundDir = Uri.parse(Environment.getExternalStorageDirectory() + separator + folderName + separator + subFolder + separator);
            File file = new File(backgroundDir.getPath());
            Log.d("DownloadImage", "DownloadImagecheckMustUpdateFile :: uri.getPath : " + backgroundDir.getPath());
            int fileCount = ((file.listFiles()).length / 2);
            return fileCount != SelectImageActivity.thumbnailCount && fileCount != SelectImageActivity.thumbnailCount + 1;
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        return true;
    }

    /**
     * Missing if either storage permission is not granted.
     */
    public boolean isPermissionMissing() {
        return !AppUtils.hasStoragePermission(this);
    }

    /**
     * Loads the preview off the main thread: a null or empty path gives the current wallpaper, any
     * other path loads that file, and a null context yields null. onPostExecute runs on the main
     * thread and hands the result, possibly null, to setImageSafely.
     */
    @SuppressLint({"StaticFieldLeak"})
    private class BackgroundLoadTask extends AsyncTask<Void, Void, Bitmap> {
        String path = "";

        BackgroundLoadTask(String path) {
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            if (context != null) {
                if (path == null || path.equals("")) {
                    bitmap = AppUtils.getWallpaperBitmap(context);
                } else {
                    bitmap = AppUtils.loadBitmap(context, path);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            AppUtils.setImageSafely(imageView, bitmap);
        }
    }

    /**
     * Each callback acts only for downloadId, so reports from any other request change nothing.
     */
    class DownloadListener implements DownloadStatusListenerV1 {
        @Override
        public void onDownloadComplete(DownloadRequest task) {
            if (task.getDownloadId() == downloadId) {
                progress.setBottomText(getString(R.string.background_success));
                // After a 500 ms pause that keeps the success text on screen, the zip is unpacked
                // and the selection opens, which also finishes this screen.
                new Handler().postDelayed(() -> {
                    progress.setVisibility(View.GONE);
                    extractBackground();
                    openSelectImageActivity();
                }, 500);

            }
        }

        @Override
        public void onDownloadFailed(DownloadRequest task, int errorCode, String errorMessage) {
            if (task.getDownloadId() == downloadId) {
                // Makes retrying possible; the failure text stays visible for 500 ms before the
                // progress hides.
                downloadButton.setEnabled(true);
                progress.setBottomText(getString(R.string.background_failed));
                new Handler().postDelayed(() -> progress.setVisibility(View.GONE), 500);

            }
        }

        @Override
        public void onProgress(DownloadRequest task, long totalBytes, long downloadedBytes, int percent) {
            if (task.getDownloadId() == downloadId) {
                // The percent goes straight to the arc, with no extra scaling.
                progress.setProgress(percent);
            }
        }
    }
}
