/*
 * When the background fade-out ends, resets the passcode pad and pins the background's alpha at 0;
 * there is no start handler.
 */
package com.dorvorix.notification.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class PassCodeHideListener extends AnimatorListenerAdapter {
    final LockScreenView lockScreen;

    PassCodeHideListener(LockScreenView lockScreenView) {
        lockScreen = lockScreenView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        lockScreen.passCodeScreen.reset();
        lockScreen.passCodeBackground.setAlpha(0.0f);
    }
}
