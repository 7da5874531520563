package com.dorvorix.notification.lockscreen.widget;

import android.view.animation.OvershootInterpolator;

/**
 * The interpolator of the lock screen's action keys: the press zoom runs a little past its
 * scale and settles back.
 */
public class ActionAnimator extends OvershootInterpolator {
}
