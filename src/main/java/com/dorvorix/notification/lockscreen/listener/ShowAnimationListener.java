/*
 * Animation callback for a PassCodeScreen. When the animation starts it resets all ten digit
 * buttons. When it ends it clears the animation, makes the screen transparent, and reports
 * onLockScreenHidden to the screen's PassCodeEventListener if one is set. Unlike the hide
 * listener, it leaves the screen's visibility unchanged.
 */
package com.dorvorix.notification.lockscreen.listener;

import android.view.animation.Animation;

import com.dorvorix.notification.lockscreen.view.PassCodeScreen;

public class ShowAnimationListener implements Animation.AnimationListener {
    private final PassCodeScreen screen;

    public ShowAnimationListener(PassCodeScreen screen) {
        this.screen = screen;
    }

    /**
     * In MyLockScreenService, onLockScreenHidden responds by calling hidePassCode on the lock
     * screen view.
     */
    public void onAnimationEnd(Animation animation) {
        screen.clearAnimation();
        screen.setAlpha(0.0f);
        if (screen.getPassCodeEventListener() != null) {
            screen.getPassCodeEventListener().onLockScreenHidden();
        }
    }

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
