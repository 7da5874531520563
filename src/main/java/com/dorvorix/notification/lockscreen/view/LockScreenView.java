/*
 * Builds the lock screen from one of two layouts, chosen by the rb_theme_x preference, then wires
 * the flash and camera keys and the swipe handle and loads the background images. Images load on a
 * thread pool: the sharp one goes to lockBackground, and a blurred copy goes to
 * passCodeBackground, which fades in behind the passcode pad. showPassCode, hidePassCode and
 * fadeOutBackground animate that background's alpha, and their listener classes pin the final
 * alpha when each animation ends. setPassCode and the listener setters rely on views found while
 * inflating.
 */
package com.dorvorix.notification.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.listener.PassCodeEventListener;
import com.dorvorix.notification.lockscreen.listener.RemoveServiceListener;
import com.dorvorix.notification.lockscreen.listener.SwipeEventListener;
import com.dorvorix.notification.lockscreen.listener.SwipeToDismissListener;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.ActionAnimator;

import dorvorix.notification.lockscreen.R;

public class LockScreenView extends androidx.constraintlayout.widget.ConstraintLayout implements View.OnTouchListener {
    private Context context;
    /**
     * Package-visible so the fade listeners can set its alpha when their animations end.
     */
    AppCompatImageView passCodeBackground;
    PassCodeScreen passCodeScreen;
    /**
     * Found only when the new theme is chosen; refreshNotifications acts only on this list.
     */
    private IOS12NotificationView ios12Notification;
    private IOS11NotificationView ios11Notification;
    private PreferenceStore preferences;
    private AppCompatImageView lockBackground;
    private TimeView timeView;
    private SwipeButton swipeButton;
    private String tag = "LockScreenView";
    private NotificationBarView notificationBar;
    /**
     * Blur radius for the passcode background, read from BACKGROUND_BLUR_VALUE; with 0 the sharp
     * image is reused unblurred.
     */
    private int blurRadius = 15;
    private boolean useNewTheme = true;

    private RemoveServiceListener removeServiceListener;
    private SwipeEventListener swipeEventListener;
    public LockScreenView(Context context) {
        super(context);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initView(Context context) {
        // Drops old children and detaches from any parent, so initView can run again without
        // inflating twice; the old notification list stops listening first. Errors here are
        // ignored.
        try {
            if (this.ios12Notification != null) this.ios12Notification.unregisterReceiver();
            if (this.ios11Notification != null) this.ios11Notification.unregisterReceiver();
            this.removeAllViews();
            if (this.getParent() != null) {
                ((ViewGroup) (this.getParent())).removeView(this);
            }
        } catch (Throwable e) {
        }
        this.context = context;
        preferences = AppUtils.getPreferences(this.context);
        this.useNewTheme = PreferenceUtils.getBoolean(this.preferences, "rb_theme_x", true);
        if (this.useNewTheme) {
            LayoutInflater.from(context).inflate(R.layout.lock_screen_view_x, this, true);
            this.ios12Notification = findViewById(R.id.ios_notification);
        } else {
            LayoutInflater.from(context).inflate(R.layout.lock_screen_view_8, this, true);
            this.ios11Notification = findViewById(R.id.ios_notification);
        }
        // One animator instance is shared by the flash and camera keys.
        ActionAnimator actionAnimator = new ActionAnimator();
        this.passCodeBackground = findViewById(R.id.pass_code_background);
        this.passCodeScreen = findViewById(R.id.pass_code_screen);
        this.lockBackground = findViewById(R.id.lock_screen_background);
        this.timeView =  findViewById(R.id.time_view);
        this.swipeButton = findViewById(R.id.swipe_button);
        FlashActionView flashLockView = findViewById(R.id.lock_flash_action);
        this.notificationBar = findViewById(R.id.notification_bar);
        CameraActionViewLock cameraLockView = findViewById(R.id.lock_camera_action);
        // onTouch returns false, so these touch listeners never consume events and each key's own
        // touch handling still runs.
        flashLockView.setOnTouchListener(this);
        flashLockView.setCustomAnimator(actionAnimator);
        cameraLockView.setOnTouchListener(this);
        cameraLockView.setCustomAnimator(actionAnimator);
        // The camera key's action, and its long press into the settings, unlock as a swipe does:
        // with a passcode the pad shows, without one the overlay goes.
        cameraLockView.setOnActionNeedRemoveView(animating -> {
            if (swipeEventListener != null) {
                swipeEventListener.onSwipeUnlock();
            }
        });
        this.applyBackgroundSettings();
    }

    public void setBackgroundVisible(boolean visible) {
        // The null check lets this run even if the layout has no such view.
        if (this.passCodeBackground != null) {
            this.passCodeBackground.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads asynchronously; an empty name loads the default background instead of a file.
     */
    public void loadBackground(String fileName) {
        BackgroundLoadTask backgroundLoadTask = new BackgroundLoadTask(fileName);
        backgroundLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * inputPassCode must be non-null; its length sets how many digit items the pad shows, so
     * "1234" gives 4.
     */
    public void setPassCode(String inputPassCode) {
        this.passCodeScreen.setPassCodeSaved(inputPassCode);
        this.passCodeScreen.setPassCodeItem(inputPassCode.length());
    }

    public void loadWallpaper() {
        WallpaperLoadTask wallpaperLoadTask = new WallpaperLoadTask();
        wallpaperLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the pad at once, then fades the background out over 189 ms; BackgroundFadeOutListener
     * pins alpha at 0 when it ends.
     */
    public void hidePassCode() {
        passCodeScreen.setVisibility(GONE);
        passCodeBackground.animate().alpha(0.0f).setDuration(189).setInterpolator(new AccelerateInterpolator()).setListener(new BackgroundFadeOutListener(this)).start();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    public void refreshNotifications() {
        if (ios12Notification != null) {
            ios12Notification.scrollToTop();
        }
    }

    public void refreshNotificationBar() {
        if (this.notificationBar != null) {
            notificationBar.loadCarrierName();
        }
    }

    /**
     * Does nothing until both views exist. A hidden pad is offset upward by a fifth of the view
     * height (1920 gives -384) and shown, while the background fades in over 368 ms; a pad that is
     * already shown only fades in again.
     */
    public final void showPassCode() {
        if (this.passCodeScreen != null && this.passCodeBackground != null) {
            if (this.passCodeScreen.getVisibility() != View.VISIBLE) {
                this.passCodeScreen.setTranslationY(-((float) this.getMeasuredHeight()) / 5.0f);
                this.passCodeScreen.setVisibility(View.VISIBLE);
                passCodeBackground.animate().alpha(1.0f).setDuration(368).setInterpolator(new AccelerateInterpolator()).setListener(new PassCodeFadeInListener(this)).start();
            } else if (this.passCodeScreen.getVisibility() == View.VISIBLE) {
                this.passCodeScreen.fadeIn();
            }
        }
    }

    public void updateTime() {
        if (timeView != null) {
            timeView.updateTime();
        }
    }

    /**
     * The remove-service listener is told before the 69 ms fade starts, not after it;
     * PassCodeHideListener resets the pad when the fade ends.
     */
    public void fadeOutBackground() {
        if (this.removeServiceListener != null) {
            this.removeServiceListener.onRemoveServiceRequested();
        }
        passCodeBackground.animate().alpha(0.0f).setDuration(69).setInterpolator(new AccelerateInterpolator()).setListener(new PassCodeHideListener(this)).start();
    }

    /**
     * BACKGROUND_TYPE picks the source: 0 loads the default background, 1 the system wallpaper,
     * and 2 or 3 the image at control_background_path; any other value loads nothing and leaves
     * the current images.
     */
    public void applyBackgroundSettings() {
        int backgroundType = PreferenceUtils.getInt(this.preferences, "BACKGROUND_TYPE", 0);
        // Read before any load starts, because the tasks read blurRadius on their worker thread.
        this.blurRadius = PreferenceUtils.getInt(this.preferences, "BACKGROUND_BLUR_VALUE", 15);
        String backgroundPath = PreferenceUtils.getString(this.preferences, "control_background_path", "");
        switch (backgroundType) {
            case 0:
                loadBackground("");
                break;
            case 1:
                loadWallpaper();
                break;
            case 2:
            case 3:
                loadBackground(backgroundPath);
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class WallpaperLoadTask extends AsyncTask<Void, Void, Bitmap[]> {
        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            // bitmaps[0] is the sharp image and bitmaps[1] the blurred copy; either may be null,
            // and both are passed to setImageSafely as they are.
            AppUtils.setImageSafely(LockScreenView.this.lockBackground, bitmaps[0]);
            AppUtils.setImageSafely(LockScreenView.this.passCodeBackground, bitmaps[1]);
        }

        @Override
        protected Bitmap[] doInBackground(Void... voids) {
            Bitmap bitmap;
            Bitmap[] bitmaps = new Bitmap[2];
            if (LockScreenView.this.context != null) {
                bitmap = AppUtils.getWallpaperBitmap(LockScreenView.this.context);
                bitmaps[0] = bitmap;
                if (LockScreenView.this.blurRadius != 0 && bitmap != null) {
                    // The blur runs on a copy scaled to 200 pixels wide with the aspect ratio
                    // kept: 1080x1920 becomes 200x355, since 1920*200/1080 uses integer division.
                    bitmaps[1] = AppUtils.blurBitmap(Bitmap.createScaledBitmap(bitmap, 200, bitmap.getHeight() * 200 / bitmap.getWidth(), false), blurRadius);
                } else if (blurRadius == 0) {
                    bitmaps[1] = bitmap;
                }
            }
            return bitmaps;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class BackgroundLoadTask extends AsyncTask<Void, Void, Bitmap[]> {
        String path = "";

        BackgroundLoadTask(String filePath) {
            path = filePath;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            AppUtils.setImageSafely(LockScreenView.this.lockBackground, bitmaps[0]);
            AppUtils.setImageSafely(LockScreenView.this.passCodeBackground, bitmaps[1]);
        }

        @Override
        protected Bitmap[] doInBackground(Void... voids) {
            Bitmap bitmap;
            Bitmap[] bitmaps = new Bitmap[2];
            if (LockScreenView.this.context != null) {
                // A null or empty path falls back to the default background.
                if (path != null && !path.equals("")) {
                    bitmap = AppUtils.loadBitmap(LockScreenView.this.context, path);
                } else {
                    bitmap = AppUtils.loadDefaultBackground(LockScreenView.this.context);
                }
                bitmaps[0] = bitmap;
                if (LockScreenView.this.blurRadius != 0 && bitmap != null) {
                    // Same 200-pixel-wide scaling and blur as the wallpaper task.
                    bitmaps[1] = AppUtils.blurBitmap(Bitmap.createScaledBitmap(bitmap, 200, bitmap.getHeight() * 200 / bitmap.getWidth(), false), blurRadius);
                } else if (blurRadius == 0) {
                    bitmaps[1] = bitmap;
                }
            }
            return bitmaps;
        }
    }

    public void setOnRemoveServiceEvent(RemoveServiceListener event) {
        removeServiceListener = event;
    }

    public void setPassCodeEventListener(PassCodeEventListener listener) {
        passCodeScreen.setPassCodeEventListener(listener);
    }

    /**
     * Keeps the listener for the camera key's unlock too, and gives the swipe handle a new
     * SwipeToDismissListener that forwards to it; calling again replaces both.
     */
    public void setSwipeViewActionEvent(SwipeEventListener listener) {
        swipeEventListener = listener;
        SwipeToDismissListener swipeListener = new SwipeToDismissListener();
        swipeListener.setEventListener(listener);
        swipeButton.setOnTouchListener(swipeListener);
    }
}
