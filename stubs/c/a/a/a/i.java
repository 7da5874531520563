/*
 * Stand-in for the view animation library's builder (see r): a(views) picks the views, a(x) the
 * horizontal move, f() builds one animator moving them together, e() starts it.
 */
package c.a.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class i extends r {
    private View[] views = new View[0];
    private float translationX;
    private AnimatorSet animatorSet;

    public i a(View... views) {
        this.views = views;
        return this;
    }

    public i a(float translationX) {
        this.translationX = translationX;
        return this;
    }

    public i f() {
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, translationX));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(interpolator);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return this;
    }

    public void e() {
        animatorSet.start();
    }
}
