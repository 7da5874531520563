/*
 * Animation callback for hiding a PassCodeScreen. When the animation starts it resets all ten
 * digit buttons. When it ends it clears the animation, makes the screen fully transparent and sets
 * it to GONE. The screen is given at construction and kept for the listener's whole life.
 */
package com.dorvorix.notification.lockscreen.listener;

import android.view.View;
import android.view.animation.Animation;

import com.dorvorix.notification.lockscreen.view.PassCodeScreen;

public class HideAnimationListener implements Animation.AnimationListener {
    private final PassCodeScreen screen;

    public HideAnimationListener(PassCodeScreen screen) {
        this.screen = screen;
    }

    /**
     * Clearing the animation first stops its final transform from still applying. Alpha 0 together
     * with GONE leaves the screen both invisible and out of layout.
     */
    public void onAnimationEnd(Animation animation) {
        screen.clearAnimation();
        screen.setAlpha(0.0f);
        screen.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        screen.button0.resetState();
        screen.button1.resetState();
        screen.button2.resetState();
        screen.button3.resetState();
        screen.button4.resetState();
        screen.button5.resetState();
        screen.button6.resetState();
        screen.button7.resetState();
        screen.button8.resetState();
        screen.button9.resetState();
    }
}
