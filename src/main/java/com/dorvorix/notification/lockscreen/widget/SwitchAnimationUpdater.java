/*
 * Runs on each frame of the switch button's animator. It writes that frame's colors, knob radius
 * and knob position into the button's viewState, then requests a redraw. What it writes depends on
 * the button's animateState, read once per frame. SwitchAnimationListener moves that state on when
 * the animation ends.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.animation.ValueAnimator;

class SwitchAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton button;

    SwitchAnimationUpdater(SwitchButton button) {
        this.button = button;
    }

    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values, or this cast fails.
        float value = (Float) animator.getAnimatedValue();
        int state = button.animateState;
        // A pending drag, reset or settle blends every field from beforeState to afterState by the
        // animated value.
        if (state == SwitchButton.ANIMATE_STATE_PENDING_DRAG || state == SwitchButton.ANIMATE_STATE_PENDING_RESET
                || state == SwitchButton.ANIMATE_STATE_PENDING_SETTLE) {
            button.viewState.checkedLineColor = (Integer) button.argbEvaluator.evaluate(value,
                    button.beforeState.checkedLineColor, button.afterState.checkedLineColor);
            button.viewState.radius = button.beforeState.radius
                    + (button.afterState.radius - button.beforeState.radius) * value;
            // In a pending drag the knob stays where it is, and only the colors and radius change.
            if (button.animateState != SwitchButton.ANIMATE_STATE_PENDING_DRAG) {
                button.viewState.buttonX = button.beforeState.buttonX
                        + (button.afterState.buttonX - button.beforeState.buttonX) * value;
            }
            button.viewState.checkStateColor = (Integer) button.argbEvaluator.evaluate(value,
                    button.beforeState.checkStateColor, button.afterState.checkStateColor);
        } else if (state == SwitchButton.ANIMATE_STATE_SWITCH) {
            // A switch moves only the knob and derives everything else from where the knob is.
            button.viewState.buttonX = button.beforeState.buttonX
                    + (button.afterState.buttonX - button.beforeState.buttonX) * value;
            // fraction of the button's travel between its minimum and maximum position
            float fraction = (button.viewState.buttonX - button.buttonMinX)
                    / (button.buttonMaxX - button.buttonMinX);
            button.viewState.checkStateColor = (Integer) button.argbEvaluator.evaluate(fraction,
                    button.uncheckColor, button.checkedColor);
            // Example: with min 10, max 50 and the knob at 30, fraction is 0.5, so the radius is
            // half of viewRadius and the colors are halfway.
            button.viewState.radius = button.viewRadius * fraction;
            // The line fades in from 0, a fully transparent color, toward checkLineColor.
            button.viewState.checkedLineColor = (Integer) button.argbEvaluator.evaluate(fraction,
                    0, button.checkLineColor);
        }
        // Other states, such as dragging, change nothing here but still redraw.
        button.postInvalidate();
    }
}
