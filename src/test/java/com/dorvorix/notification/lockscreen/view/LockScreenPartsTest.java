/*
 * Robolectric tests for separate lock-screen parts. They cover the overlay clock's drawn text and
 * width, battery and wifi icons in the status bar, the legacy torch tasks, an unanimated digit's
 * scale, and the flash key's permission request followed by torch toggling. setUp makes AsyncTask
 * work run inline and provides a plain Activity as the context for views built by hand. Each test
 * sets its own system state (settings, time zone, wifi, cameras) before creating the view that
 * reads it.
 */
package com.dorvorix.notification.lockscreen.view;

import static com.dorvorix.notification.lockscreen.testing.LockOverlays.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;

import com.dorvorix.notification.lockscreen.activity.RequestPermissionActivity;
import com.dorvorix.notification.lockscreen.control.LegacyFlashlightController;
import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.service.MyLockScreenService;
import com.dorvorix.notification.lockscreen.testing.NotificationStore;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPartsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Background work runs on the calling thread, so a task's result only needs a main-looper
        // idle to be delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOverlaysClockDrawsTheTimeAndTheDateWithinItsWidth() {
        // a 12-hour phone at ten in the evening, its widest hour
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a GMT offset that makes the local hour 22, kept within -12 to +11. For UTC hour 5:
        // (22 - 5 + 36) % 24 - 12 = -7, giving GMT-7 and 5 - 7 = 22 the previous day. For UTC hour
        // 22 the offset is +0.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (22 - utcHour + 36) % 24 - 12)));
        // Resets the store's singletons so the overlay reads this test's database.
        NotificationStore.fresh();
        // Lets the service add its overlay window.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(MyLockScreenService.class).create().startCommand(0, 1);
        // Screen-off is what puts the lock overlay on screen. The overlay is then found among the
        // window manager's views.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Advances the main looper by one second so that delayed work posted for the overlay also
        // runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TimeView timeView = overlays().get(0).findViewById(R.id.time_view);
        List<String> drawn = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        try {
            // This canvas records each text and its measured width instead of drawing. The bitmap
            // size doesn't matter because no pixels are checked.
            timeView.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                    widths.add(paint.measureText(text));
                }
            });
            // On a 12-hour clock at 22:xx, the first drawn text is expected to read like "10:05
            // PM".
            assertTrue(drawn.get(0), drawn.get(0).matches("10:\\d{2} PM"));
            assertEquals(DateFormat.format("EEEE, MMMM d", new Date()).toString(), drawn.get(1));
        } finally {
            TimeZone.setDefault(zone);
        }
        // 360dp at xhdpi (2x density) is 720 px, the width set by the test's qualifiers.
        assertEquals(720, timeView.getWidth());
        assertTrue(widths.toString(), widths.get(0) <= 720 && widths.get(1) <= 720);
    }

    @Test
    public void statusBarShowsBatteryAndWifi() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Wifi is enabled with an RSSI of -40; the assertions below expect the ic_wifi_3 icon for
        // it.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setNetworkId(1).setRssi(-40).build());
        NotificationBarView bar = new NotificationBarView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(bar);
        ShadowLooper.idleMainLooper();
        // Level 45 while charging is expected to show "45%" and the charging 50 icon.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent as a sticky broadcast so that a receiver registered later still gets the last
        // battery state.
        activity.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();
        assertEquals("45%", bar.batteryView.getText().toString());
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right-hand
        // drawable.
        assertEquals(R.drawable.ic_battery_charging_50, shadowOf(bar.batteryView.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(View.VISIBLE, bar.wifiIcon.getVisibility());
        assertEquals(R.drawable.ic_wifi_3, shadowOf(bar.wifiIcon.getDrawable()).getCreatedFromResId());

        // With this setting at 1, the percentage text is expected to be empty.
        PreferenceUtils.putInt(MyApplication.preferences, "sb_battery_percentage", 1);
        wifi.setWifiEnabled(false);
        activity.sendStickyBroadcast(battery.putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The RSSI broadcast triggers a wifi refresh. Wifi is now disabled, so the icon is
        // expected to be GONE.
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("", bar.batteryView.getText().toString());
        assertEquals(R.drawable.ic_battery_50, shadowOf(bar.batteryView.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(View.GONE, bar.wifiIcon.getVisibility());
    }

    @Test
    public void legacyTorchSaysWhetherItIsOn() {
        LegacyFlashlightController torch = new LegacyFlashlightController();
        // Each task is followed by an idle so that its result is delivered before torchOn is
        // checked.
        new LegacyFlashlightController.OpenCameraTask(torch).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(torch.torchOn);
        new LegacyFlashlightController.CloseCameraTask(torch).execute();
        ShadowLooper.idleMainLooper();
        assertFalse(torch.torchOn);
    }

    @Test
    public void aDigitWithoutAnimationShowsAtFullSize() {
        NumberImageView digit = new NumberImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.number, "5").addAttribute(R.attr.animateEnabled, "false").build());
        activity.setContentView(digit);
        ShadowLooper.idleMainLooper();
        assertEquals(1f, digit.getScaleX(), 0f);
    }

    @Test
    public void flashKeyAsksForTheCameraThenTogglesTheTorch() {
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // One camera "0" plus the camera system feature lets the flash key treat the device as
        // having a torch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        FlashActionView flash = new FlashActionView(activity);

        // Without the camera permission, a click starts RequestPermissionActivity with the camera
        // action instead of toggling the torch.
        flash.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("INTENT_EXTRA_GRANT_CAMERA_PERMISSION", request.getAction());

        // Once the permission is granted, each click switches camera "0"'s torch mode, first on
        // and then off.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        flash.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        flash.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
    }
}
