/*
 * Drives MyLockScreenService as a started service. It covers the foreground notification, the
 * overlay laid when the screen goes off, and unlocking by swipe, passcode pad or camera key. It
 * also covers lifting the overlay for incoming calls, settings broadcasts reaching the live
 * overlay, and restarts after boot or through RestartService. setUp prepares the notification
 * store, overlay permission and inline AsyncTasks; each test then starts the service and usually
 * sends ACTION_SCREEN_OFF before acting. Results are read from LockOverlays.overlays, shadow
 * system services and the service's fields; helpers drain the looper for one second so delayed
 * work ends first.
 */
package com.dorvorix.notification.lockscreen.service;

import static com.dorvorix.notification.lockscreen.testing.LockOverlays.overlays;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvorix.notification.lockscreen.activity.SettingsActivity;
import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.testing.NotificationStore;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.view.IOS11NotificationView;
import com.dorvorix.notification.lockscreen.view.PassCodeScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.dialog.RatingDialog;
import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class MyLockScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called for its effect on the notification store; the repository it returns is not kept.
        NotificationStore.fresh();
        // Tests that need the permission refused switch it off again themselves.
        ShadowSettings.setCanDrawOverlays(true);
        // background images load in AsyncTasks: run them at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MyLockScreenService startService() {
        // Runs create and one onStartCommand with flags 0 and start id 1, then drains the looper
        // so startup work is done.
        MyLockScreenService service = Robolectric.buildService(MyLockScreenService.class).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // One second lets receivers of the action, and any delayed work they post, finish before
        // the caller asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Drags the swipe bar up until it fades out and lifts the finger at once, as a finger would. */
    private static void swipeUp(MyLockScreenService service) {
        View bar = service.lockScreenView.findViewById(R.id.swipe_button);
        long now = SystemClock.uptimeMillis();
        // Down at y 5000, a move to y 0 after 50 ms, and up there after another 50 ms; the shared
        // down time makes the three events one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5000, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second is longer than the platform long-press timeout, so the long press fires while
        // the finger is still down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // UP takes the advanced clock, so its event time comes after the hold.
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static SoundPool soundPool(MyLockScreenService service) throws ReflectiveOperationException {
        // soundPool is private, so it is read by reflection; it is null while the service has
        // created none.
        Field field = MyLockScreenService.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(service);
    }

    @Test
    public void startsInTheForegroundAndLaysTheOverlayOnceTheScreenGoesOff() {
        MyLockScreenService service = startService();
        // The foreground notification must use channel "6", and its content PendingIntent must be
        // immutable.
        assertEquals("6", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).isImmutable());
        broadcast(Intent.ACTION_SCREEN_OFF);
        // A second SCREEN_OFF must not add a second overlay: the list holds lockScreenView alone.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(List.of(service.lockScreenView), overlays());
    }

    /**
     * The overlay's window: drawn over other apps, full screen, under translucent bars; a
     * navigation bar is hidden.
     */
    @Test
    public void theOverlayWindowCoversTheScreenAndHidesANavigationBar() {
        MyLockScreenService service = startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.lockScreenView.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // Masks out FLAG_HARDWARE_ACCELERATED so the check holds whether or not that bit is set;
        // every other bit must match exactly.
        assertEquals(0xCE010720, params.flags & ~WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        assertEquals(PixelFormat.OPAQUE, params.format);
        // While the real display height equals the usable height, no system UI flags are set.
        assertEquals(0, params.systemUiVisibility);

        // Makes the real height 100 px taller than the usable height, which the service takes as a
        // navigation bar; the service started next must then set the hiding flags.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(app.getResources().getDisplayMetrics().heightPixels + 100);
        service = startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        params = (WindowManager.LayoutParams) service.lockScreenView.getLayoutParams();
        assertEquals(0xF07, params.systemUiVisibility);
    }

    @Test
    public void belowAndroid13AnotherAppCannotLiftTheOverlay() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to S_V2 (API 32); the finally block restores it so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            startService();
            broadcast(Intent.ACTION_SCREEN_OFF);
            PackageInfo other = new PackageInfo();
            other.packageName = "com.other";
            other.applicationInfo = new ApplicationInfo();
            other.applicationInfo.packageName = "com.other";
            shadowOf(app.getPackageManager()).installPackage(other);
            // The broadcast comes from another package's context; at this level the overlay must
            // stay.
            app.createPackageContext("com.other", 0).sendBroadcast(new Intent("ACTION_REMOVE_LOCK_SCREEN"));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(1, overlays().size());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void withoutTheOverlayPermissionNothingIsPosted() {
        ShadowSettings.setCanDrawOverlays(false);
        MyLockScreenService service = startService();
        // No foreground notification at all while overlays are not allowed.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void swipeUnlocksVibratesSoundsAndAsksForARating() throws ReflectiveOperationException {
        // Sound on so the unlock sound loads; no rating is stored, so the rating dialog should
        // follow the unlock.
        PreferenceUtils.putBoolean(MyApplication.preferences, "sb_sound", true);
        MyLockScreenService service = startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, overlays().size());

        swipeUp(service);
        assertTrue(overlays().isEmpty());
        // sb_vibration is never written here, yet the 0, 20, 30, 20 ms pattern plays, so vibration
        // is on without setting it.
        assertArrayEquals(new long[]{0, 20, 30, 20}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        // Reports the load as complete, which fires the pool's load listener; the play is checked
        // only after that.
        shadowOf(soundPool(service)).notifyResourceLoaded(R.raw.unlock_sound, true);
        assertTrue(shadowOf(soundPool(service)).wasResourcePlayed(R.raw.unlock_sound));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
    }

    @Test
    public void withoutSoundOrWhenRatedTheSwipeOnlyUnlocks() throws ReflectiveOperationException {
        // A stored five-star rating suppresses the dialog, and sb_sound is left unwritten, so the
        // swipe only unlocks.
        PreferenceUtils.putBoolean(MyApplication.preferences, "is_user_rate_app_five_star", true);
        MyLockScreenService service = startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        swipeUp(service);
        assertTrue(overlays().isEmpty());
        // With sound off, no SoundPool is created and the field stays null.
        assertNull(soundPool(service));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Stores a four-digit code and enables the pad before starting. The swipe should then show the
     * pad rather than unlock.
     */
    private MyLockScreenService lockedWithPassCode() {
        PreferenceUtils.putBoolean(MyApplication.preferences, "ENABLE_PASS_CODE", true);
        PreferenceUtils.putString(MyApplication.preferences, "db_passcode_key", "1234");
        MyLockScreenService service = startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        swipeUp(service);
        return service;
    }

    private static PassCodeScreen type(MyLockScreenService service, String digits) {
        PassCodeScreen pad = service.lockScreenView.findViewById(R.id.pass_code_screen);
        for (char digit : digits.toCharArray()) {
            // Each key is found by the resource name button_ plus the digit in the pad's package,
            // so the digits must be 0 to 9.
            pad.findViewById(pad.getResources().getIdentifier("button_" + digit, "id", pad.getContext().getPackageName())).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return pad;
    }

    @Test
    public void passCodeUnlocksOnlyWithTheRightDigits() {
        MyLockScreenService service = lockedWithPassCode();
        PassCodeScreen pad = service.lockScreenView.findViewById(R.id.pass_code_screen);
        assertEquals(View.VISIBLE, pad.getVisibility());
        LinearLayout dots = pad.findViewById(R.id.num_lockpad_container_passcode);
        // One dot per digit of the stored code: 4 for "1234", and 6 for a six-digit code later.
        assertEquals(4, dots.getChildCount());

        // A wrong code keeps the overlay, vibrates, clears the input and relabels the delete key
        // as cancel.
        type(service, "1111");
        assertEquals(1, overlays().size());
        assertArrayEquals(new long[]{0, 20, 30, 20}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals("", pad.input);
        assertEquals(app.getString(R.string.num_lockpad_cancel_button), ((TextView) pad.findViewById(R.id.delete_cancel)).getText().toString());

        type(service, "1234");
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void cancelWithNothingTypedHidesThePad() {
        MyLockScreenService service = lockedWithPassCode();
        PassCodeScreen pad = service.lockScreenView.findViewById(R.id.pass_code_screen);
        // With no digit typed, the delete key acts as cancel: the pad hides and the overlay stays.
        pad.findViewById(R.id.delete_cancel).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(1, overlays().size());
    }

    @Test
    public void incomingCallLiftsTheOverlayUntilTheCallEndsOnlyWhenAllowed() {
        startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // The incoming-call preference is not written yet, so the default lets the overlay lift;
        // once it is stored false, the remove broadcast is ignored.
        broadcast("ACTION_REMOVE_LOCK_SCREEN_WHEN_INCOMING_CALL");
        assertTrue(overlays().isEmpty());
        broadcast("ACTION_ADD_LOCK_SCREEN_WHEN_INCOMING_CALL_END");
        assertEquals(1, overlays().size());

        PreferenceUtils.putBoolean(MyApplication.preferences, "sb_unlock_when_have_incoming_call", false);
        broadcast("ACTION_REMOVE_LOCK_SCREEN_WHEN_INCOMING_CALL");
        assertEquals(1, overlays().size());
    }

    @Test
    public void settingsReachTheOverlay() {
        MyLockScreenService service = startService();
        // Each step writes a preference and sends its update action; the service rereads the value
        // into the live overlay or its fields.
        PreferenceUtils.putString(MyApplication.preferences, "db_edit_carrier_name", "Moon Mobile");
        broadcast("update_carrier_name");
        assertEquals("Moon Mobile", ((TextView) service.lockScreenView.findViewById(R.id.carrier)).getText().toString());

        PreferenceUtils.putString(MyApplication.preferences, "db_passcode_key", "123456");
        PreferenceUtils.putBoolean(MyApplication.preferences, "ENABLE_PASS_CODE", true);
        // A six-digit code rebuilds the dot row with 6 dots.
        broadcast("update_pass_code");
        assertTrue(service.passCodeEnabled);
        LinearLayout dots = service.lockScreenView.findViewById(R.id.num_lockpad_container_passcode);
        assertEquals(6, dots.getChildCount());
        PreferenceUtils.putBoolean(MyApplication.preferences, "ENABLE_PASS_CODE", false);
        broadcast("update_pass_code_enable");
        assertFalse(service.passCodeEnabled);

        // Background type 0 must give both the lock screen and the pad background a drawable; the
        // loading runs inline because of setUp.
        PreferenceUtils.putInt(MyApplication.preferences, "BACKGROUND_TYPE", 0);
        broadcast("ACTION_UPDATE_BG_TYPE");
        assertNotNull(((ImageView) service.lockScreenView.findViewById(R.id.lock_screen_background)).getDrawable());
        assertNotNull(((ImageView) service.lockScreenView.findViewById(R.id.pass_code_background)).getDrawable());

        PreferenceUtils.putBoolean(MyApplication.preferences, "sb_sound", true);
        broadcast("update_sound_enable");
        assertTrue(service.soundEnabled);
        PreferenceUtils.putBoolean(MyApplication.preferences, "sb_vibration", false);
        broadcast("update_vibrate_enable");
        assertFalse(service.vibrationEnabled);

        // With rb_theme_x false, a rebuilt overlay uses IOS11NotificationView.
        PreferenceUtils.putBoolean(MyApplication.preferences, "rb_theme_x", false);
        broadcast("update_notification_theme");
        assertTrue(service.lockScreenView.findViewById(R.id.ios_notification) instanceof IOS11NotificationView);
        // a rebuilt overlay's old status bar and list stop listening
        broadcast("update_notification_theme");
        List<String> receivers = new ArrayList<>();
        // Collects the class names of all registered receivers; after two rebuilds exactly one
        // StatusReceiver and one NotificationReceiver may remain.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass().getName());
        }
        assertEquals(1, Collections.frequency(receivers, "com.dorvorix.notification.lockscreen.view.StatusReceiver"));
        assertEquals(1, Collections.frequency(receivers, IOS11NotificationView.class.getName() + "$NotificationReceiver"));
    }

    @Test
    public void cameraKeyOpensTheCameraOrSettingsAndUnlocksAsASwipeDoes() {
        MyLockScreenService service = startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Without a passcode, a tap opens the still-image camera and unlocks. The intent needs
        // FLAG_ACTIVITY_NEW_TASK because it starts from outside an activity.
        service.lockScreenView.findViewById(R.id.lock_camera_action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(overlays().isEmpty());
        broadcast(Intent.ACTION_SCREEN_OFF);
        // A long press opens SettingsActivity instead and also unlocks.
        longPress(service.lockScreenView.findViewById(R.id.lock_camera_action));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(overlays().isEmpty());
        // the lifted finger clicks nothing, not even once the overlay is back
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, overlays().size());
        swipeUp(service);

        // with a passcode both show the pad and the overlay stays until the right code; the
        // rebuilt overlay starts the camera app that is stored
        PreferenceUtils.putString(MyApplication.preferences, "TAG_CAMERA", "com.example.cam&&&Cam&&&com.example.cam.Shoot");
        broadcast("update_notification_theme");
        PreferenceUtils.putBoolean(MyApplication.preferences, "ENABLE_PASS_CODE", true);
        PreferenceUtils.putString(MyApplication.preferences, "db_passcode_key", "1234");
        broadcast("update_pass_code");
        broadcast(Intent.ACTION_SCREEN_OFF);
        View key = service.lockScreenView.findViewById(R.id.lock_camera_action);
        View pad = service.lockScreenView.findViewById(R.id.pass_code_screen);
        key.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With a passcode the camera app still opens, but the pad shows and the overlay remains.
        assertEquals("com.example.cam.Shoot", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(1, overlays().size());
        type(service, "1234");
        assertTrue(overlays().isEmpty());
        broadcast(Intent.ACTION_SCREEN_OFF);
        // performLongClick gives the same result as the touch-driven long press: settings opens
        // and the pad stays up.
        key.performLongClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(1, overlays().size());
    }

    @Test
    public void bootAndRestartStartTheService() {
        // The boot broadcast alone must lead to a start of MyLockScreenService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(MyLockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        RestartService restart = Robolectric.buildService(RestartService.class, new Intent("ACTION_RESTART_SERVICE")).create().startCommand(0, 1).get();
        // RestartService stops the lock service at once. The start is checked only after the
        // looper runs 100 ms, so it may be posted. Finally the service must have stopped itself.
        assertEquals(MyLockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MyLockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(restart).isStoppedBySelf());
    }
}
