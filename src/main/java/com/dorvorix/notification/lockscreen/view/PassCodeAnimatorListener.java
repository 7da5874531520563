/*
 * Locks passcode input while an animation on PassCodeScreen runs. When the animation ends, it
 * clears the typed code, resets the dot indicators and the cancel label, and unlocks input.
 */
package com.dorvorix.notification.lockscreen.view;

import android.animation.Animator;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import dorvorix.notification.lockscreen.R;

class PassCodeAnimatorListener implements Animator.AnimatorListener {

    final PassCodeScreen screen;

    PassCodeAnimatorListener(PassCodeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        screen.input = "";
        // Assumes the first passCodeLength children of dotsContainer are ImageViews holding
        // TransitionDrawables. Any other child makes the casts throw.
        for (int i = 0; i < screen.passCodeLength; i++) {
            ImageView dot = (ImageView) screen.dotsContainer.getChildAt(i);
            TransitionDrawable transitionDrawable = (TransitionDrawable) dot.getDrawable();
            transitionDrawable.resetTransition();
        }
        screen.deleteCancelButton.setText(R.string.num_lockpad_cancel_button);
        // Set last, so input resumes only after the screen has been reset.
        screen.inputEnabled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        screen.inputEnabled = false;
    }
}
