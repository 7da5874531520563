/*
 * Callback that reports, as a boolean, whether a view is currently animating.
 */
package com.dorvorix.notification.lockscreen.listener;

public interface ViewAnimationListener {
    void onAnimatingChanged(boolean isAnimating);
}
