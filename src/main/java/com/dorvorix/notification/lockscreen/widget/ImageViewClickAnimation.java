/*
 * Scales an image view up while pressed and back on release, with the press scale read from a
 * layout attribute. onTouchEvent starts a ViewPropertyAnimator on down, up and cancel, but only
 * after setCustomAnimator has supplied the interpolator, and always hands the event to the base
 * class so clicks still work. setImageResource falls back to loading the drawable directly when
 * the base call throws.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.values.attrs.AttrsHolder;

/**
 * A simple click animation
 */
public class ImageViewClickAnimation extends AppCompatImageView {

    private static String TAG = ImageViewClickAnimation.class.getSimpleName();

    /**
     * Size factor while pressed; the one-argument constructor keeps 1.1 because it reads no
     * attributes.
     */
    private float pressedScale = 1.1f;

    private ActionAnimator customAnimator;

    public ImageViewClickAnimation(Context context) {
        super(context);
    }

    public ImageViewClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ImageViewClickAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Index 0 of the styleable holds the press scale.
        TypedArray appearArray = context.obtainStyledAttributes(attrs, AttrsHolder.ClickZoomAnimation);
        pressedScale = appearArray.getFloat(0, 1.1f);
        appearArray.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: xxx");
        if (event != null && customAnimator != null) {
            Log.d(TAG, "onTouchEvent: " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Grows to pressedScale over 350 ms with the custom animator as the
                    // interpolator.
                    animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(350).setInterpolator(customAnimator).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Returns to normal size; the animator starts on the next frame without an
                    // explicit start call.
                    animate().scaleX(1f).scaleY(1f);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCustomAnimator(ActionAnimator customAnimator) {
        this.customAnimator = customAnimator;
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (Throwable e) {
            // Any Throwable from the base call leads to this second load; an error thrown here is
            // not caught.
            setImageDrawable(getResources().getDrawable(resId));
        }
    }
}
