/*
 * Foreground service that owns the lock screen overlay. It builds a full-screen LockScreenView,
 * registers itself as the view's swipe, passcode and removal listener, and attaches or detaches
 * the view through the WindowManager. onCreate runs initialize, which must measure the screen
 * before building layout params and must create the view before loading preferences. It then
 * registers a runtime receiver for the app's actions and starts a BackgroundLoader with a
 * ScreenStateHandler. Swipe and passcode callbacks either show passcode entry or remove the
 * overlay, with vibration and sound posted to a Handler; onDestroy releases it all.
 */
package com.dorvorix.notification.lockscreen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.dorvorix.notification.lockscreen.activity.SplashScreen;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.listener.PassCodeEventListener;
import com.dorvorix.notification.lockscreen.listener.RemoveServiceListener;
import com.dorvorix.notification.lockscreen.listener.SwipeEventListener;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.BackgroundLoader;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.view.LockScreenView;

import app.dialog.RatingDialog;
import dorvorix.notification.lockscreen.R;

public class MyLockScreenService extends Service implements SwipeEventListener, PassCodeEventListener, RemoveServiceListener {
    PreferenceStore preferences;
    Context context;
    private WindowManager windowManager;
    LockScreenView lockScreenView;
    private Handler handler;
    private BackgroundLoader backgroundLoader;
    private Vibrator vibrator;
    /**
     * Portrait width and height of the real display, set inside hasNavigationBar.
     */
    private int screenWidth;
    private int screenHeight;
    private WindowManager.LayoutParams layoutParams;
    private SoundPool soundPool;
    /**
     * Set to true by removeView(true); nothing in this class clears it.
     */
    boolean restartRequested;
    /**
     * Whether lockScreenView is attached to the window manager; it guards addView and removeView
     * so each acts only on a state change.
     */
    boolean viewAdded = false;
    /**
     * Computed before the layout params, because createLayoutParams reads it along with the screen
     * size that hasNavigationBar sets.
     */
    private boolean hasNavigationBar = false;
    /**
     * True only when the preference is on and a non-empty passcode is stored; see loadPreferences.
     */
    boolean passCodeEnabled = false;
    /**
     * The defaults match the preference defaults read in loadPreferences.
     */
    boolean vibrationEnabled = true;
    boolean soundEnabled = false;
    /**
     * Each task is a single reused Runnable, so removeCallbacks can drop a still-pending post
     * before the next one is queued.
     */
    private VibrateTask vibrateTask = new VibrateTask();
    private PlaySoundTask soundTask = new PlaySoundTask();
    String passCode = "";
    /**
     * The receiver holds this service. It is registered in registerReceivers and unregistered in
     * release.
     */
    private BroadcastReceiver updateReceiver = new LockScreenReceiver(this);

    /**
     * Skipped once "is_user_rate_app_five_star" is true. The dialog is shown from a service, so
     * its window takes the overlay type from AppUtils; any failure while showing it is printed and
     * ignored.
     */
    private void showRateDialog() {
        if (!PreferenceUtils.getBoolean(preferences, "is_user_rate_app_five_star", false)) {
            try {
                RatingDialog ratingDialog = new RatingDialog(this);
                ratingDialog.mode = RatingDialog.DismissMode.MODE_NAVIGATION_MENU;
                ratingDialog.getWindow().setType(AppUtils.getOverlayWindowType());
                ratingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // TYPE_SYSTEM_ERROR is used below API 26 and TYPE_APPLICATION_OVERLAY from 26 on, where
        // apps may no longer add the older system window types.
        int type = Build.VERSION.SDK_INT < 25 && !AppUtils.isOppo() || Build.VERSION.SDK_INT < 26
                ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Lets the window extend over the whole display, including behind translucent status and
        // navigation bars. FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to the
        // windows behind it.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        if (android.os.Build.VERSION.SDK_INT < 21) {
            flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        }
        if (android.os.Build.VERSION.SDK_INT < 26) {
            flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        if (Build.VERSION.SDK_INT >= 22) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR;
        }
        // Uses the full screen size set by hasNavigationBar, so that method must run first.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(screenWidth, screenHeight, 0, 0, type, flags, PixelFormat.OPAQUE);

        // Anchored top-left with portrait orientation fixed, so the window covers exactly the
        // portrait size measured in hasNavigationBar.
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The bars are hidden with immersive flags only on devices detected to have an on-screen
        // navigation bar.
        if (hasNavigationBar) {
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        // The fade style is applied by the window manager when the view is added or removed.
        lp.windowAnimations = R.style.ControlPanelAnimationFade;
        return lp;
    }

    /**
     * Also records screenWidth and screenHeight from the real display size, swapped in landscape
     * so width is always the short side. It returns true as soon as the real size exceeds the
     * usable size; for example, real 1080x2340 against usable 1080x2214 means a bar takes 126 px.
     * Otherwise it falls back to the framework's config_showNavigationBar boolean. Any throwable
     * yields false.
     */
    private boolean hasNavigationBar() {
        boolean flag = false;
        try {
            Point realSize = new Point(); // real hw size without any parts consuming display insets
            Point size = new Point(); // size with visible components (smaller)
            DisplayMetrics metrics = new DisplayMetrics();
            // get real metrics
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                realSize.x = metrics.widthPixels;
                realSize.y = metrics.heightPixels;
                // get usable metrics
                windowManager.getDefaultDisplay().getSize(size);
                if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    screenWidth = realSize.x;
                    screenHeight = realSize.y;
                } else {
                    screenWidth = realSize.y;
                    screenHeight = realSize.x;
                }
                if ((realSize.y > size.y) || (realSize.x > size.x)) {
                    return true;
                }
            }
            // otherwise rely on the system's navigation bar setting
            int resourceId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId > 0 && getResources().getBoolean(resourceId)) {
                flag = true;
            }
        } catch (Throwable ignored) {
        }
        return flag;
    }

    /**
     * Posts the ongoing notification with id 6 on channel "6" that keeps the service in the
     * foreground; tapping it opens SplashScreen. On API 26+ the channel is created with minimum
     * importance, no badge and secret lock-screen visibility. Creating an already existing channel
     * id does not fail.
     */
    private void startForegroundNotification() {
        // From Android 12 on, a pending intent must say whether it is mutable; nothing fills this one in.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        if (Build.VERSION.SDK_INT >= 26) {
            String appName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel("6", "MY_IOS_LOCK_SCREEN_2020", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationChannel.setDescription(appName);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "6");
        mBuilder.setSmallIcon(R.drawable.ic_notification_lock);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.service_foreground_content));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setColor(getResources().getColor(R.color.textlight30));
        // PRIORITY_MIN is the pre-26 counterpart of the channel importance.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        // Runs on every start command with the same id, which only updates the posted
        // notification.
        startForeground(6, mBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * release also detaches the overlay, unregisters the receiver and cancels the loader.
     */
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Without overlay permission on API 23+ it returns before posting the foreground notification.
     * The deactivate action calls stopSelf but still posts the notification and returns
     * START_STICKY. Any exception, including a null intent on a sticky restart reaching getAction,
     * falls back to posting the notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                return super.onStartCommand(intent, flags, startId);
            }
            if ("ACTION_DEACTIVE_SERVICE".equals(intent.getAction())) {
                stopSelf();
            }
            startForegroundNotification();
            return START_STICKY;
        } catch (Exception e) {
            startForegroundNotification();
            return START_STICKY;
        }
    }

    /**
     * Posts the vibration to the handler, first dropping a still-pending one, so rapid calls give
     * one vibration. Once release has nulled the handler, the resulting exception is swallowed
     * here.
     */
    public void scheduleVibration() {
        try {
            if (vibrationEnabled) {
                handler.removeCallbacks(vibrateTask);
                handler.post(vibrateTask);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The pattern alternates off and on times in ms: wait 0, buzz 20, pause 30, buzz 20. An index
     * of -1 means no repeat. From API 26 the pattern is wrapped in a VibrationEffect.
     */
    public void vibrate(Vibrator vibrator) {
        long patterns[] = {0, 20, 30, 20};
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(patterns, -1));
        } else {
            vibrator.vibrate(patterns, -1);
        }
    }


    /**
     * Acts only while the view is attached. refreshNotifications runs after detaching, and
     * viewAdded is cleared only if removal did not throw. The argument can set the
     * restartRequested field but never clears it.
     */
    public void removeView(boolean restartRequested) {
        if (viewAdded && lockScreenView != null) {
            try {
                windowManager.removeView(lockScreenView);

                lockScreenView.refreshNotifications();

                viewAdded = false;
                if (restartRequested) {
                    this.restartRequested = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVibrateRequested() {
        scheduleVibration();
    }

    @Override
    public void onRemoveServiceRequested() {
        removeView(false);
    }

    /**
     * ShowAnimationListener calls this when its animation ends.
     */
    @Override
    public void onLockScreenHidden() {
        lockScreenView.hidePassCode();
    }

    /**
     * Every unlock swipe vibrates. With a passcode, passcode entry is shown and the overlay stays;
     * without one, the sound plays, the overlay is removed and the rating dialog may appear.
     */
    @Override
    public void onSwipeUnlock() {
        scheduleVibration();
        if (passCodeEnabled) {
            lockScreenView.showPassCode();
        } else {
            scheduleUnlockSound();
            removeView(false);
            showRateDialog();
        }
    }

    @Override
    public void onSwipeStart() {
    }

    /**
     * Plays the unlock sound, fades the view's background and may show the rating dialog.
     */
    @Override
    public void onLockScreenShown() {
        scheduleUnlockSound();
        lockScreenView.fadeOutBackground();
        showRateDialog();
    }

    /**
     * Uses the params built in initialize. viewAdded prevents adding the same view twice, which
     * the window manager rejects with an exception.
     */
    public void addView() {
        if (!viewAdded && lockScreenView != null) {
            try {
                windowManager.addView(lockScreenView, layoutParams);
                viewAdded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs lockScreenView to exist, so initialize calls this only after creating the view. For
     * example, ENABLE_PASS_CODE true with an empty stored passcode leaves passCodeEnabled false,
     * so swipes unlock directly.
     */
    public void loadPreferences() {
        passCode = PreferenceUtils.getString(preferences, "db_passcode_key", "");
        passCodeEnabled = PreferenceUtils.getBoolean(preferences, "ENABLE_PASS_CODE", false) && !TextUtils.isEmpty(passCode);
        lockScreenView.setPassCode(passCode);
        lockScreenView.setBackgroundVisible(passCodeEnabled);
        vibrationEnabled = PreferenceUtils.getBoolean(preferences, "sb_vibration", true);
        soundEnabled = PreferenceUtils.getBoolean(preferences, "sb_sound", false);
    }

    /**
     * Order matters. windowManager must be set before hasNavigationBar, which sets the screen size
     * that createLayoutParams reads. The view and its listeners must exist before loadPreferences.
     * Receivers and the loader come last, once the view is ready.
     */
    public void initialize() {
        context = this;
        preferences = AppUtils.getPreferences(this);
        // With no Looper argument, the Handler binds to the calling thread's looper, which is the
        // main thread when called from onCreate.
        handler = new Handler();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        hasNavigationBar = hasNavigationBar();
        layoutParams = createLayoutParams();
        // Sent before the new overlay registers its own receivers, so that only older ones go.
        AppUtils.sendBroadcastAction("ACTION_REMOVE_ALL_RECEIVER", context);

        lockScreenView = new LockScreenView(context);

        lockScreenView.setSwipeViewActionEvent(MyLockScreenService.this);
        lockScreenView.setPassCodeEventListener(MyLockScreenService.this);
        lockScreenView.setOnRemoveServiceEvent(MyLockScreenService.this);
        loadPreferences();
        registerReceivers();
        startBackgroundLoader();
    }

    /**
     * Started here and cancelled in release. Its listener is a ScreenStateHandler holding this
     * service.
     */
    public void startBackgroundLoader() {
        backgroundLoader = new BackgroundLoader(this);
        backgroundLoader.setListener(new ScreenStateHandler(this));
        backgroundLoader.start();
    }

    /**
     * Same posting scheme as scheduleVibration, gated by soundEnabled.
     */
    public void scheduleUnlockSound() {
        try {
            if (soundEnabled) {
                handler.removeCallbacks(soundTask);
                handler.post(soundTask);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Creates a single-stream pool on first use, then loads the sound and plays it at half volume
     * once loading completes. Each call loads the resource again and sets a new completion
     * listener that plays the id from that call.
     */
    public void playUnlockSound() {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .build();
        }
        final int id = soundPool.load(context, R.raw.unlock_sound, 0);
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> pool.play(id, 0.5F, 0.5F, 0, 0, 1.0F));
    }

    /**
     * The custom action strings must match the ones senders use; for example, MyPhoneStateListener
     * sends the two incoming-call actions listed last.
     */
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE");
        filter.addAction("ACTION_START_SCREEN_SHOT");
        filter.addAction("ACTION_UPDATE_BG_BLUR");
        filter.addAction("ACTION_UPDATE_BG_TYPE");
        filter.addAction("ACTION_UPDATE_BACKGROUND_PATH");
        filter.addAction("ACTION_UPDATE_FULL_SCREEN_CHECK");
        filter.addAction("ACTION_REQUEST_PERMISSION_CANCEL");
        filter.addAction("update_pass_code");
        filter.addAction("update_date_time_format");
        filter.addAction("update_carrier_name");
        filter.addAction("update_pass_code_enable");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("update_vibrate_enable");
        filter.addAction("update_sound_enable");
        filter.addAction("update_notification_theme");
        filter.addAction("ACTION_REMOVE_LOCK_SCREEN");
        filter.addAction("ACTION_REMOVE_LOCK_SCREEN_WHEN_INCOMING_CALL");
        filter.addAction("ACTION_ADD_LOCK_SCREEN_WHEN_INCOMING_CALL_END");
        // Priority only affects ordered broadcasts. SCREEN_ON and SCREEN_OFF reach only receivers
        // registered at runtime. Not exported still lets system broadcasts through.
        filter.setPriority(999);
        AppUtils.registerReceiverNotExported(context, updateReceiver, filter);
    }

    /**
     * Broadcasts that other components should drop their custom views, then nulls the handler,
     * detaches the overlay, unregisters the receiver, cancels the loader and frees the sound pool.
     */
    public void release() {
        AppUtils.sendBroadcastAction("ACTION_UNREGISTER_ALL_CUSTOM_VIEW", context);
        handler = null;
        removeView(false);
        unregisterUpdateReceiver();
        if (backgroundLoader != null) {
            backgroundLoader.cancel();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
     * ignoring that lets release run more than once.
     */
    public void unregisterUpdateReceiver() {
        try {
            context.unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Inner class so run can call the service's playUnlockSound; scheduleUnlockSound reuses a
     * single instance.
     */
    private class PlaySoundTask implements Runnable {
        @Override
        public final void run() {
            playUnlockSound();
        }
    }

    /**
     * Vibrates with the service's vibrator field, read at the moment the task runs.
     */
    private class VibrateTask implements Runnable {
        @Override
        public final void run() {
            vibrate(vibrator);
        }
    }
}
