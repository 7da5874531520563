/*
 * When the passcode background's fade-out animation ends, pins that background's alpha at 0 on the
 * lock screen, so it stays fully transparent.
 */
package com.dorvorix.notification.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BackgroundFadeOutListener extends AnimatorListenerAdapter {
    final LockScreenView lockScreen;

    BackgroundFadeOutListener(LockScreenView lockScreenView) {
        lockScreen = lockScreenView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        lockScreen.passCodeBackground.setAlpha(0.0f);
        super.onAnimationEnd(animator);
    }
}
