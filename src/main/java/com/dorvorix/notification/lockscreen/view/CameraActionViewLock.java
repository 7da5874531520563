/*
 * A lock-screen image key. A tap starts a fade-out animation with listeners attached to both
 * fades, and a long press opens SettingsActivity. The camera target is read from the TAG_CAMERA
 * preference into firstValue and thirdValue during construction. openCamera later turns those
 * fields into an explicit intent, or into the system still-image camera intent when none is
 * stored. removeListener is supplied from outside through setOnActionNeedRemoveView and is
 * notified from onLongClick.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorvorix.notification.lockscreen.activity.SettingsActivity;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.listener.ViewAnimationListener;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.ImageViewClickAnimation;

import dorvorix.notification.lockscreen.R;

public class CameraActionViewLock extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private String firstValue, thirdValue;
    private Animation fadeOutAnimation;
    private PreferenceStore preferences;

    Animation fadeInAnimation;
    ViewAnimationListener removeListener;

    public CameraActionViewLock(Context context) {
        super(context);
        init(context);
    }

    public CameraActionViewLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraActionViewLock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so the preferences and both animations are loaded before any
     * click can arrive. getData must run after preferences is assigned, because it reads from it.
     */
    private void init(Context context) {
        this.context = context;
        preferences = AppUtils.getPreferences(context);
        fadeOutAnimation =
                AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
        fadeInAnimation =
                AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        getData();
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Parses a value of the form first&&&second&&&third, keeping the first and third parts and
     * discarding the middle one. For example, "pkg&&&label&&&cls" gives firstValue "pkg" and
     * thirdValue "cls". An empty preference leaves both fields as they were, which is null on the
     * call made from init.
     */
    public void getData() {
        String result = PreferenceUtils.getString(preferences, "TAG_CAMERA", "");
        if (!result.equals("")) {
            String[] t = result.split("&&&");
            firstValue = t[0];
            thirdValue = t[2];
        }
    }

    @Override
    public void onClick(View view) {
        // The Animation objects are shared fields, so their listeners are reattached on every tap.
        // The fade-in's listener is set here, but only the fade-out is started.
        fadeOutAnimation.setAnimationListener(new CameraRestartListener(this));
        fadeInAnimation.setAnimationListener(new CameraActionEndListener(this));
        startAnimation(fadeOutAnimation);
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            // NEW_TASK is needed because context need not be an Activity. SINGLE_TOP avoids
            // stacking a second settings screen if one is already on top.
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            // removeListener is told false only after startActivity returns; a failed launch jumps
            // to the catch and skips it.
            if (removeListener != null) {
                removeListener.onAnimatingChanged(false);
            }

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Consumed, so lifting the finger does not click the key as well.
        return true;
    }

    /**
     * Starts the camera app stored under TAG_CAMERA, else the system's still-image camera.
     */
    void openCamera() {
        // firstValue alone decides the branch; thirdValue is set together with it in getData.
        Intent intent = firstValue != null
                ? new Intent().setClassName(firstValue, thirdValue)
                : new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the long-press notification.
     */
    public void setOnActionNeedRemoveView(ViewAnimationListener listener) {
        this.removeListener = listener;
    }
}
