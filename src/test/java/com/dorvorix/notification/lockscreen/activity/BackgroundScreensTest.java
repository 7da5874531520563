/*
 * Robolectric tests of the background screens: the settings screen that saves the background type
 * and blur, the gallery screen that sets a picked image, the download screen that fetches and
 * unpacks the image pack, and the pack screen that lists its thumbnails. The screens share state
 * through MyApplication.preferences, where the chosen image path sits under
 * control_background_path. They announce each change as a broadcast, read back through
 * Broadcasts.lastAction. BackgroundPack helpers lay out a pack folder with a given number of
 * images beforehand, which drives the download and pack screens into their complete or incomplete
 * case.
 */
package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.testing.Broadcasts;
import com.dorvorix.notification.lockscreen.testing.BackgroundPack;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.ArcProgress;
import com.thin.downloadmanager.DownloadRequest;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class BackgroundScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs every AsyncTask inline on the calling thread, so work a screen hands to a task has
        // finished by the time the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Grants both storage permissions on the application's shadow; each test of the download
     * screen calls it before building the screen.
     */
    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The empty default lets a test tell a path that was never saved apart from any saved one.
     */
    private static String savedPath() {
        return PreferenceUtils.getString(MyApplication.preferences, "control_background_path", "");
    }

    /**
     * Throws a NullPointerException if the activity started nothing, so callers use it only where
     * a start is expected.
     */
    private static String startedScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backgroundTypeAndBlurAreSavedAndAnnounced() {
        BackgroundSettingsActivity activity = Robolectric.buildActivity(BackgroundSettingsActivity.class).setup().get();
        int[] radios = {R.id.rd_0, R.id.rd_1, R.id.rd_2, R.id.rd_3};
        // Going from 3 down to 0 makes every click a change from the previous type. Only type 2
        // shows the select-background row, and only type 3 shows the gallery button.
        for (int type = 3; type >= 0; type--) {
            activity.findViewById(radios[type]).performClick();
            assertEquals(type, PreferenceUtils.getInt(MyApplication.preferences, "BACKGROUND_TYPE", -1));
            assertEquals("ACTION_UPDATE_BG_TYPE", Broadcasts.lastAction());
            assertEquals(type == 2 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.select_background).getVisibility());
            assertEquals(type == 3 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.gallery_button).getVisibility());
        }

        IndicatorSeekBar blur = activity.findViewById(R.id.seek_bar_blur);
        // A down and up pair at 40% of the bar's width, 10 ms apart, moves the seek bar to a new
        // position as a tap would.
        long now = SystemClock.uptimeMillis();
        float y = blur.getHeight() / 2f;
        blur.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, blur.getWidth() * 0.4f, y, 0));
        blur.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, blur.getWidth() * 0.4f, y, 0));
        int blurValue = PreferenceUtils.getInt(MyApplication.preferences, "BACKGROUND_BLUR_VALUE", -1);
        assertEquals(blur.getProgress(), blurValue);
        // The value must differ from 15, so the check shows that the touch changed it.
        assertTrue(blurValue != 15);
        // The float twin holds the blur value times 0.005; for example, a progress of 40 is stored
        // as 0.2.
        assertEquals(blurValue * 0.005f, MyApplication.preferences.getSharedPreferences().getFloat("BACKGROUND_BLUR_VALUE_SPECIAL", -1), 1e-6);
        assertEquals("ACTION_UPDATE_BG_BLUR", Broadcasts.lastAction());
    }

    @Test
    public void galleryScreenAsksForStorageAndSetsOnlyAPickedImage() throws IOException {
        SelectImageSDActivity activity = Robolectric.buildActivity(SelectImageSDActivity.class).setup().get();
        // Building the gallery screen asks for permissions at once, with request code 2002.
        assertEquals(2002, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Tapping set before any pick leaves the saved path empty.
        activity.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals("", savedPath());

        // A 4x4 ARGB PNG in the app's files dir is a real image the screen can decode for its
        // preview.
        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // 12457 is the request code this screen's pick result is sent with; the idle lets the
        // preview reach the ImageView.
        activity.onActivityResult(12457, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        assertNotNull(((ImageView) activity.findViewById(R.id.imgBackground)).getDrawable());
        activity.findViewById(R.id.btn_welcome_start).performClick();
        // A file: pick is saved as that file's own path.
        assertEquals(picked.getPath(), savedPath());
        assertEquals("ACTION_UPDATE_BACKGROUND_PATH", Broadcasts.lastAction());

        // A content: Uri has no file path, yet the saved file ends up 3 bytes long, the size of
        // the registered stream, so the screen copies the stream into a file of its own.
        Uri content = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        activity.onActivityResult(12457, Activity.RESULT_OK, new Intent().setData(content));
        activity.findViewById(R.id.btn_welcome_start).performClick();
        assertEquals(3, new File(savedPath()).length());
        // a further pick that is not set leaves the set picture alone
        Uri other = Uri.parse("content://media/external/images/media/8");
        shadowOf(app.getContentResolver()).registerInputStream(other, new ByteArrayInputStream(new byte[5]));
        // Five bytes here against the three in the set file make any wrong overwrite show up in
        // the length check.
        activity.onActivityResult(12457, Activity.RESULT_OK, new Intent().setData(other));
        assertEquals(3, new File(savedPath()).length());
    }

    @Test
    public void downloadScreenNeedsANetwork() throws InterruptedException {
        grantStorage();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap only shows the connection toast; the button stays
        // enabled and the progress ring stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadImage activity = Robolectric.buildActivity(DownloadImage.class).setup().get();
        TextView button = activity.findViewById(R.id.btn_down_load);
        ArcProgress progress = activity.findViewById(R.id.arc_progress);
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.background_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, progress.getVisibility());

        // with the network back the tap enqueues the download, which fails: the pack's server is
        // unknown here (src/test/resources/hosts)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        button.performClick();
        String failed = activity.getString(R.string.background_failed);
        // The failure arrives off the main thread, so the loop polls up to 100 times at 50 ms
        // (about 5 seconds), idling the main looper each time so the failure callback can update
        // the ring.
        for (int wait = 0; wait < 100 && !failed.equals(progress.getBottomText()); wait++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, progress.getBottomText());
        // Exactly one toast across both taps, the earlier no-network one, so the failed download
        // shows its failure on the ring alone.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void downloadScreenSkipsToSelectionWhenThePackIsComplete() throws IOException {
        grantStorage();
        // A pack of 39 images counts as complete, so the screen starts the selection screen from
        // its setup with no tap.
        BackgroundPack.unpacked(39);
        DownloadImage activity = Robolectric.buildActivity(DownloadImage.class).setup().get();
        assertEquals(SelectImageActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void finishedDownloadIsUnpackedAndAFailedOneCanBeRetried() throws IOException {
        grantStorage();
        DownloadImage activity = Robolectric.buildActivity(DownloadImage.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The listener is an inner class, so it is built on this activity, and its callbacks are
        // driven directly with a made-up request and no network.
        DownloadImage.DownloadListener listener = activity.new DownloadListener();
        DownloadRequest request = new DownloadRequest(Uri.parse("https://downloads.example/background.zip"));

        TextView button = activity.findViewById(R.id.btn_down_load);
        // The button is disabled by hand first, so the failure callback is seen to enable it
        // again.
        button.setEnabled(false);
        listener.onDownloadFailed(request, 404, "HTTP 404");
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.background_failed), ((ArcProgress) activity.findViewById(R.id.arc_progress)).getBottomText());

        // downloadedZip places a pack archive for the completion callback to unpack; 500 ms of
        // looper time lets the start of the selection screen that follows happen.
        BackgroundPack.downloadedZip();
        listener.onDownloadComplete(request);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The folder ends with 78 entries, twice the 39 images a complete pack has in the other
        // tests.
        assertEquals(78, BackgroundPack.folder().listFiles().length);
        assertEquals(SelectImageActivity.class.getName(), startedScreen(activity));
    }

    @Test
    public void packScreenListsThumbnailsAndSetsTheChosenImage() throws IOException {
        BackgroundPack.unpacked(39);
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        LinearLayout thumbnails = activity.findViewById(R.id.linner_image_thumb);
        assertEquals(39, thumbnails.getChildCount());
        // Clicking child 12 and then set saves a1.jpg from the pack folder, which ties the
        // thumbnail order to the file names the helper lays out.
        thumbnails.getChildAt(12).performClick();
        activity.findViewById(R.id.btn_set_bg).performClick();
        assertEquals(new File(BackgroundPack.folder(), "a1.jpg").getPath(), savedPath());
        assertEquals("ACTION_UPDATE_BACKGROUND_PATH", Broadcasts.lastAction());
    }

    @Test
    public void packScreenSendsAnIncompletePackToTheDownload() throws IOException {
        // Twenty images fall short of a complete pack, so the pack screen starts the download
        // screen and finishes itself.
        BackgroundPack.unpacked(20);
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        assertEquals(DownloadImage.class.getName(), startedScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
