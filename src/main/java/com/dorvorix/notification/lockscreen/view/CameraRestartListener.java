/*
 * When an animation on the camera key ends, starts that view's fade-in animation on the same view,
 * chaining one animation into the next; repeat and start do nothing.
 */
package com.dorvorix.notification.lockscreen.view;

import android.view.animation.Animation;

class CameraRestartListener implements Animation.AnimationListener {

    final CameraActionViewLock cameraView;

    CameraRestartListener(CameraActionViewLock cameraActionViewLock) {
        cameraView = cameraActionViewLock;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        cameraView.startAnimation(cameraView.fadeInAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
