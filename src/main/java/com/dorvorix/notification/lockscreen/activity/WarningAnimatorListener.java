/*
 * Runs around the warning animation of EnterPassCodeActivity. Touches on its window are blocked
 * while the animation plays. At the end, the failure count rises, the warning text shows it, and
 * past four failures the screen is backed out.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import dorvorix.notification.lockscreen.R;

class WarningAnimatorListener implements Animator.AnimatorListener {

    final EnterPassCodeActivity activity;

    WarningAnimatorListener(EnterPassCodeActivity enterPassCodeActivity) {
        activity = enterPassCodeActivity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Block touches while the animation runs
        ((Activity) this.activity.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.activity.warningText.getVisibility() == View.GONE) {
            this.activity.warningText.setVisibility(View.VISIBLE);
        }
        // Counts one failure per completed animation. For example, going from 4 to 5 makes the
        // check below true and calls onBackPressed.
        this.activity.failedAttempts++;
        this.activity.warningText.setText(this.activity.getResources().getString(R.string.enter_passcode_warning, this.activity.failedAttempts));
        if (this.activity.failedAttempts > 4) {
            this.activity.onBackPressed();
        }
        ((Activity) this.activity.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
