/*
 * An animation listener for the flash key that holds the flash view, but its start, repeat and end
 * callbacks all do nothing, so attaching it adds no behavior.
 */
package com.dorvorix.notification.lockscreen.view;

import android.view.animation.Animation;

class FlashActionIdleListener implements Animation.AnimationListener {

    final FlashActionView flashView;

    FlashActionIdleListener(FlashActionView flashActionView) {
        flashView = flashActionView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
