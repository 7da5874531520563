/*
 * Touch listener that lets a view be dragged vertically and unlocks once the drag goes far enough.
 * Down records the finger offset and reports onSwipeStart. Move shifts the view by a damped amount
 * and fades it. When alpha reaches zero it animates the view back and flags dismissing, and the
 * end of that animation reports onSwipeUnlock through SwipeEndAnimationListener. Up or cancel
 * animates the view back to rest. Every touch event is consumed.
 */
package com.dorvorix.notification.lockscreen.listener;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

@SuppressLint("ClickableViewAccessibility")
public class SwipeToDismissListener implements View.OnTouchListener {
    /**
     * Raw finger Y minus the view's translation at down, so later moves keep the touch point fixed
     * relative to the view.
     */
    private float dragOffsetY;
    SwipeEventListener eventListener;
    /**
     * Set once a drag fades the view out; later moves are dropped until the next down, up or
     * cancel clears it.
     */
    private boolean dismissing = false;

    /**
     * Returns the view to full alpha and zero offset over 269 ms. The attached
     * SwipeEndAnimationListener then reports the unlock, so the view is already back in place when
     * the listener reacts.
     */
    private void dismissView(View v) {
        if (v != null) {
            v.animate()
                    .alpha(1.0F).translationY(0.0F)
                    .setDuration(269L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new SwipeEndAnimationListener(this, v))
                    .start();
        }
    }

    public void setEventListener(SwipeEventListener swipeEventListener) {
        eventListener = swipeEventListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // While dismissing, moves are swallowed so they can't override the running dismiss
        // animation.
        if (dismissing && action == MotionEvent.ACTION_MOVE) {
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                // Any other action, such as a second pointer going down or up, is consumed with no
                // effect.
                if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
                    return true;
                }
            } else {
                float oldY = event.getRawY() - dragOffsetY;
                // The damping is constant. AccelerateInterpolator(0.15) at 0.39 gives 0.39^0.3 ≈
                // 0.754, which is under the 0.9 cap, so the view moves about 0.246 times the
                // finger's travel.
                float y = (1.0F - Math.min(new AccelerateInterpolator(0.15F).getInterpolation(0.39F), 0.9F)) * oldY;
                v.setTranslationY(y);
                // Alpha falls linearly with distance in either direction and reaches zero at a
                // fifth of (width + 1). For example, a 1079 px wide view hits zero at 216 px of
                // translation, which takes about 878 px of finger travel.
                float newAlpha = 1.0F - Math.abs(y) / ((v.getMeasuredWidth() + 1) * 0.2F);
                v.setAlpha(newAlpha);
                // Starts the dismiss animation once; the flag then makes the guard above drop the
                // following moves.
                if (newAlpha <= 0.0F) {
                    dismissView(v);
                    dismissing = true;
                }
                return true;
            }
            // Up or cancel clears the flag and springs the view back with no listener attached.
            dismissing = false;
            restoreView(v);
        } else {
            dismissing = false;
            // Subtracting the current translation lets a new drag continue from wherever a partly
            // restored view is sitting.
            dragOffsetY = event.getRawY() - v.getTranslationY();

            if (eventListener != null) {
                eventListener.onSwipeStart();
            }
        }
        return true;
    }

    /**
     * Same target as dismissView, but over 255 ms and with the listener cleared, so no unlock is
     * reported.
     */
    private void restoreView(View v) {
        if (v != null) {
            v.animate()
                    .alpha(1.0F).translationY(0.0F)
                    .setDuration(255L)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(null)
                    .start();
        }
    }
}
