/*
 * Drives the two scrolling layouts with synthetic touch events inside an activity and checks the
 * offsets that result. scrollView() stands in for XML inflation: it adds one child, calls
 * onFinishInflate by hand, then attaches the view at 500 × 500 px and runs layout. The overscroll
 * test idles the looper and calls computeScroll() itself, so the position the scroller has reached
 * is applied before scrollY is read.
 */
package com.dorvorix.notification.lockscreen.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and the meta state is 0. Each call creates a new
        // event.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A scroll view as a layout gives it: one child, 500 px square on screen. */
    private CustomizeScrollView scrollView(CustomizeScrollView view, int childWidth, int childHeight) {
        view.addView(new View(activity), new FrameLayout.LayoutParams(childWidth, childHeight));
        // Views built in code get no onFinishInflate from the framework, so it is called here
        // after the child is added.
        view.onFinishInflate();
        activity.setContentView(view, new ViewGroup.LayoutParams(500, 500));
        // Runs the pending layout so the child has real bounds before any touch.
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void withoutIncrementalDampingAPullSpringsBack() {
        CustomizeScrollView view = scrollView(new CustomizeScrollView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.incrementalDamping, "false").build()), 500, 1000);
        View child = view.getChildAt(0);
        touch(view, MotionEvent.ACTION_DOWN, 250, 100);
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        touch(view, MotionEvent.ACTION_MOVE, 250, 200);
        // The finger has moved 100 px down from where it went down, yet the child has moved only
        // 12 px.
        assertEquals(12, child.getTop());
        touch(view, MotionEvent.ACTION_UP, 250, 200);
        // the spring-back's first frame
        view.draw(new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)));
        // After a single drawn frame, the child is already back at its resting top.
        assertEquals(0, child.getTop());
    }

    @Test
    public void horizontalContentFollowsTheFinger() {
        CustomizeScrollView view = new CustomizeScrollView(activity);
        // Set before scrollView() adds the child and calls onFinishInflate.
        view.setScrollHorizontally(true);
        scrollView(view, 2000, 500);
        touch(view, MotionEvent.ACTION_DOWN, 400, 250);
        touch(view, MotionEvent.ACTION_MOVE, 300, 250);
        touch(view, MotionEvent.ACTION_MOVE, 200, 250);
        // The finger moved 200 px left (400 → 200), and the content scrolled the same 200 px. The
        // 2000 px wide child leaves room for that.
        assertEquals(200, view.getScrollX());
    }

    @Test
    public void overScrollTakesOnlyAnAllowedDirection() {
        OverScrollLayout layout = new OverScrollLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.overScrollDirection, "down").build());
        layout.addView(new View(activity));
        activity.setContentView(layout);
        touch(layout, MotionEvent.ACTION_DOWN, 100, 100);
        // A 40 px upward move, which is not the allowed direction.
        touch(layout, MotionEvent.ACTION_MOVE, 100, 60);
        // Idles a second so any scroll animation can finish. computeScroll() then applies whatever
        // position the scroller reached.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layout.computeScroll();
        assertEquals(0, layout.getScrollY());

        // From the last point at 60 down to 160 is 100 px. The content moves down by that full
        // amount, shown as scrollY -100.
        touch(layout, MotionEvent.ACTION_MOVE, 100, 160);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layout.computeScroll();
        assertEquals(-100, layout.getScrollY());
    }
}
