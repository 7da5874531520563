/*
 * Pins the passcode background's alpha at the ends of its fade-in, setting it to 0 when the
 * animation starts and to 1 when it ends.
 */
package com.dorvorix.notification.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PassCodeFadeInListener extends AnimatorListenerAdapter {
    final LockScreenView lockScreen;

    PassCodeFadeInListener(LockScreenView lockScreenView) {
        lockScreen = lockScreenView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        lockScreen.passCodeBackground.setAlpha(1.0f);
        super.onAnimationEnd(animator);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Starting from 0 makes the fade cover the full range, even if the background was partly
        // visible.
        lockScreen.passCodeBackground.setAlpha(0.0f);
        super.onAnimationStart(animator);
    }
}
