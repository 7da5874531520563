/*
 * A lock-screen flashlight key that toggles the torch on each tap and animates its icon.
 * Construction picks a controller by API level, Camera2FlashController from 23 and
 * LegacyFlashlightController below, and seeds flashOn from that controller's torchOn. A tap checks
 * the camera permission where runtime permissions apply, flips flashOn, starts an AsyncTask that
 * turns the torch on or off, and plays the fade-out. Without the permission, the tap opens
 * RequestPermissionActivity instead.
 */
package com.dorvorix.notification.lockscreen.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorvorix.notification.lockscreen.activity.RequestPermissionActivity;
import com.dorvorix.notification.lockscreen.control.Camera2FlashController;
import com.dorvorix.notification.lockscreen.control.LegacyFlashlightController;
import com.dorvorix.notification.lockscreen.widget.ImageViewClickAnimation;

import dorvorix.notification.lockscreen.R;

public class FlashActionView extends ImageViewClickAnimation implements View.OnClickListener {
    Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Camera2FlashController flashController;
    private LegacyFlashlightController legacyController;
    /**
     * Flipped on each accepted tap, before the controller task is started.
     */
    boolean flashOn = false;


    private Context context;

    public FlashActionView(Context context) {
        super(context);
        init(context);
    }

    public FlashActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlashActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        // Only one of the two controllers is created, so the other field stays null; onClick tests
        // the same API level before using either.
        if (Build.VERSION.SDK_INT >= 23) {
            flashController = new Camera2FlashController(context);
            flashOn = flashController.torchOn;
        } else {
            legacyController = new LegacyFlashlightController();
            flashOn = legacyController.torchOn;
        }
        fadeInAnimation =
                AnimationUtils.loadAnimation(this.context, R.anim.fade_in);

        fadeOutAnimation =
                AnimationUtils.loadAnimation(this.context, R.anim.fade_out);

        setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // supported stays null, which routes to the permission screen, when view is null or when
        // CAMERA is not granted on API 23 and up. Below 23 the permission is granted at install
        // time, so it is set without a check.
        Integer supported = null;
        if (view != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    supported = 1;
                }
            } else {
                supported = 1;
            }
        }
        if (supported != null) {
            // On a device without the camera feature, the tap changes nothing: no toggle, no
            // animation and no permission prompt.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // Flipped first so the branch below starts the task for the new state; for
                // example, false becomes true and CameraInitTask is started.
                flashOn = !flashOn;

                if (Build.VERSION.SDK_INT >= 23) {
                    if (flashController != null) {
                        if (flashOn) {
                            // Tasks run on the shared thread pool rather than the default serial
                            // executor, so they do not queue behind other AsyncTasks in the
                            // process.
                            new Camera2FlashController.CameraInitTask(flashController).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new Camera2FlashController.TorchOffTask(flashController).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } else {
                    if (legacyController != null) {
                        if (flashOn) {
                            // The legacy controller's torchOn is written here directly, while the
                            // Camera2 branch leaves that controller's flag untouched.
                            legacyController.torchOn = true;
                            new LegacyFlashlightController.OpenCameraTask(legacyController).executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            legacyController.torchOn = false;
                            new LegacyFlashlightController.CloseCameraTask(legacyController).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
                // As in the camera key, listeners are reattached per tap because the animations
                // are shared fields, and only the fade-out starts here.
                fadeOutAnimation.setAnimationListener(new FlashIconAnimationListener(this));
                fadeInAnimation.setAnimationListener(new FlashActionIdleListener(this));
                startAnimation(fadeOutAnimation);
            }
        } else {
            // NEW_TASK allows the start from a non-Activity context. The action string is the only
            // data passed to RequestPermissionActivity.
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("INTENT_EXTRA_GRANT_CAMERA_PERMISSION");
            context.startActivity(intent);
        }


    }
}
