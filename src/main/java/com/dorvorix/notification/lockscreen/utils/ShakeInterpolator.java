package com.dorvorix.notification.lockscreen.utils;

import android.animation.TimeInterpolator;

/**
 * Swings back and forth four times with a shrinking reach and ends where it started, so a move
 * animated with it shakes the view in place.
 */
public class ShakeInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.sin(input * Math.PI * 8) * (1 - input));
    }
}
