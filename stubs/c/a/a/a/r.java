/*
 * Stand-in for the view animation library that the passcode screen shakes its dots with, under
 * the names it calls (see i). r holds what every animation takes: interpolator, duration,
 * listener.
 */
package c.a.a.a;

import android.animation.Animator;
import android.animation.TimeInterpolator;

public class r {
    TimeInterpolator interpolator;
    long duration = 300;
    Animator.AnimatorListener listener;

    public r a(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public r c(long duration) {
        this.duration = duration;
        return this;
    }

    public r a(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }
}
