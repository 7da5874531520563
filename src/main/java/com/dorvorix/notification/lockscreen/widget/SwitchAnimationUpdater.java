package com.dorvorix.notification.lockscreen.widget;

import android.animation.ValueAnimator;

class SwitchAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton button;

    SwitchAnimationUpdater(SwitchButton switchbutton) {
        this.button = switchbutton;
    }

    public void onAnimationUpdate(ValueAnimator valueanimator) {
        float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
        int state = button.animateState;
        // States 1, 3 and 4 blend every field from beforeState to afterState by the animated
        // fraction f.
        if (state == 1 || state == 3 || state == 4) {
            button.viewState.checkedLineColor = (Integer) button.argbEvaluator.evaluate(f,
                    button.beforeState.checkedLineColor, button.afterState.checkedLineColor);
            button.viewState.radius = button.beforeState.radius
                    + (button.afterState.radius - button.beforeState.radius) * f;
            // In state 1 the knob stays where it is, and only the colors and radius change.
            if (button.animateState != 1) {
                button.viewState.buttonX = button.beforeState.buttonX
                        + (button.afterState.buttonX - button.beforeState.buttonX) * f;
            }
            button.viewState.checkStateColor = (Integer) button.argbEvaluator.evaluate(f,
                    button.beforeState.checkStateColor, button.afterState.checkStateColor);
        } else if (state == 5) {
            button.viewState.buttonX = button.beforeState.buttonX
                    + (button.afterState.buttonX - button.beforeState.buttonX) * f;
            // fraction of the button's travel between its minimum and maximum position
            float fraction = (button.viewState.buttonX - button.buttonMinX)
                    / (button.buttonMaxX - button.buttonMinX);
            button.viewState.checkStateColor = (Integer) button.argbEvaluator.evaluate(fraction,
                    button.uncheckColor, button.checkedColor);
            button.viewState.radius = button.viewRadius * fraction;
            button.viewState.checkedLineColor = (Integer) button.argbEvaluator.evaluate(fraction,
                    0, button.checkLineColor);
        }
        // This requests a redraw on every frame so the interpolated viewState is painted.
        button.postInvalidate();
    }
}
