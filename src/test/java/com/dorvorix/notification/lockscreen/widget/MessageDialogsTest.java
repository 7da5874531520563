/*
 * Checks that the message dialogs show their text and cap the height of their content container. A
 * short message leaves the height as WRAP_CONTENT, while a long one sets it to four fifths of the
 * screen height.
 */
package com.dorvorix.notification.lockscreen.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dorvorix.notification.lockscreen.R;

// text is laid out in lines only with native graphics
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageDialogsTest {
    /**
     * 600 words of 5 characters each, 3000 characters in all, which is enough to run past the cap.
     */
    private static final String LONG_MESSAGE = "word ".repeat(600);
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int contentHeight(Dialog dialog) {
        // The container is the parent of the title view, and its explicit layout height is what
        // the dialog sets. WRAP_CONTENT reads as -2 here.
        return ((View) dialog.findViewById(R.id.title).getParent()).getLayoutParams().height;
    }

    private int fourFifthsOfTheScreen() {
        // The cast truncates. A 1001-pixel-tall screen gives 800.8, which becomes 800.
        return (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8);
    }

    @Test
    public void messageDialogShowsItsMessageAndCapsALongOne() {
        IosMessageDialog dialog = new IosMessageDialog.Builder(activity).setMessage("Saved").create();
        assertEquals("Saved", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, contentHeight(dialog));
        // A fresh dialog is built for the long message, so the cap is checked apart from the
        // short-message case.
        assertEquals(fourFifthsOfTheScreen(), contentHeight(new IosMessageDialog.Builder(activity).setMessage(LONG_MESSAGE).create()));
    }

    @Test
    public void ratingDialogCapsALongMessage() {
        assertEquals(fourFifthsOfTheScreen(), contentHeight(new RatingDialog.Builder(activity).setMessage(LONG_MESSAGE).create()));
    }
}
