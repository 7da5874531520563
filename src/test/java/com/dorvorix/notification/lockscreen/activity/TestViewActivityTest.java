/*
 * Checks that TestViewActivity puts a single child into its content view and logs each lifecycle
 * callback under the tag TestViewActivity, in order, through a full cycle that includes a restart.
 */
package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestViewActivityTest {

    @Test
    public void showsItsLayoutAndLogsEachLifecycleStep() {
        ActivityController<TestViewActivity> controller = Robolectric.buildActivity(TestViewActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // setup has already run create, start and resume. This chain adds a stop and restart
        // round, in which restart yields both onRestart and onStart, and a final destroy: eleven
        // messages in all.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        List<String> steps = new ArrayList<>();
        // ShadowLog keeps messages from every tag; filtering by the activity's tag keeps other
        // logging out of the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestViewActivity")) {
            steps.add(item.msg);
        }
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onPause", "onStop", "onDestroy"), steps);
    }
}
