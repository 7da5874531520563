/*
 * Tests a SwitchButton laid out at 200 × 100 px with a listener that records every state change it
 * reports. The tests toggle it by tap, by setChecked and by drags, idling 500 ms after each action
 * so its movement can finish. The recorded list shows which of those paths tell the listener, and
 * how many times. One test also checks a settings item built in code.
 */
package com.dorvorix.notification.lockscreen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {
    private SwitchButton button;
    /**
     * Each reported isChecked value, kept in order. JUnit makes a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<Boolean> changes = new ArrayList<>();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new SwitchButton(activity);
        activity.setContentView(button, new FrameLayout.LayoutParams(200, 100));
        // Runs layout so the button has its 200 × 100 size before any touch.
        ShadowLooper.idleMainLooper();
        // The listener is set last, so nothing done during setup can appear in changes.
        button.setOnCheckedChangeListener((view, isChecked) -> changes.add(isChecked));
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y stays at 50, the vertical middle of the 100 px high button.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }

    @Test
    public void aSettingItemBuiltInCodeHasItsSwitch() {
        ControlCenterSettingItem item = new ControlCenterSettingItem(activity);
        item.setSwitchEnable(true);
        // Waits 500 ms so the switch has finished moving before its state is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(item.getSwitchBtn().isChecked());
    }

    @Test
    public void tapFlipsAndTellsTheListenerOnce() {
        button.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(button.isChecked());
        // Exactly one report, carrying the new state.
        assertEquals(List.of(true), changes);
    }

    @Test
    public void setCheckedSetsTheStateWithoutTellingTheListener() {
        button.setChecked(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(button.isChecked());
        button.setChecked(false);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(button.isChecked());
        // Neither call to setChecked reached the listener.
        assertTrue(changes.isEmpty());
    }

    private void dragKnobTo(float x) {
        // The drag starts at x = 50, in the left half of the button, where the knob rests while
        // unchecked.
        touch(MotionEvent.ACTION_DOWN, 50);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_MOVE, x);
        touch(MotionEvent.ACTION_UP, x);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void dragPastTheMiddleSettlesOnTheOtherSide() {
        // x = 190 is past the middle (100) of the 200 px width, so the knob settles on the checked
        // side.
        dragKnobTo(190);
        assertTrue(button.isChecked());
        assertEquals(List.of(true), changes);
    }

    @Test
    public void dragBackToTheStartKeepsTheState() {
        // x = 60 is still left of the middle, so the knob returns to where it was and nothing is
        // reported.
        dragKnobTo(60);
        assertFalse(button.isChecked());
        assertTrue(changes.isEmpty());
    }
}
