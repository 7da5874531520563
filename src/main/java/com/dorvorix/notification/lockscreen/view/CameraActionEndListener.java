package com.dorvorix.notification.lockscreen.view;

import android.view.animation.Animation;

/**
 * When the camera action animation ends, it opens the camera, then reports that the view stopped
 * animating, if a listener is set.
 */
class CameraActionEndListener implements Animation.AnimationListener {
    final CameraActionViewLock cameraView;

    CameraActionEndListener(CameraActionViewLock cameraActionViewLock) {
        cameraView = cameraActionViewLock;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        cameraView.openCamera();
        // The remove listener is optional; with none set, the end of the animation does nothing.
        if (cameraView.removeListener != null) {
            cameraView.removeListener.onAnimatingChanged(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
