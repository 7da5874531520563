/*
 * When an animation on the flash key ends, swaps the icon to match the view's flashOn flag, then
 * fades the view back in, so the icon changes between two animations.
 */
package com.dorvorix.notification.lockscreen.view;

import android.view.animation.Animation;

import dorvorix.notification.lockscreen.R;

class FlashIconAnimationListener implements Animation.AnimationListener {

    final FlashActionView flashView;

    FlashIconAnimationListener(FlashActionView flashActionView) {
        flashView = flashActionView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // flashOn true shows the lit icon and false the plain one.
        flashView.setImageResource(flashView.flashOn ? R.drawable.action_flash_on
        : R.drawable.action_flash);
        flashView.startAnimation(flashView.fadeInAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
