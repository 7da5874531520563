/*
 * Animator callback that SwipeToDismissListener attaches to its dismiss animation. When the
 * animation ends, it reports onSwipeUnlock to the owner's event listener, if one is set, and then
 * clears the view's animation. The owner's field is read at end time, so a listener set while the
 * animation runs still receives the call.
 */
package com.dorvorix.notification.lockscreen.listener;

import android.animation.Animator;
import android.view.View;

class SwipeEndAnimationListener implements Animator.AnimatorListener {
    final SwipeToDismissListener owner;
    final View view;

    SwipeEndAnimationListener(SwipeToDismissListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        if (owner.eventListener != null) {
            owner.eventListener.onSwipeUnlock();
        }
        view.clearAnimation();
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
