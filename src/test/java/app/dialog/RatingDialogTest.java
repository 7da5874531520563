/*
 * Robolectric tests of the rating dialog's submit button. With no stars chosen, the dialog stays
 * open and starts nothing. Four stars open the store's details page and set the five-star flag in
 * the app preferences. Three stars open a chooser around a mailto intent and leave the flag unset.
 * Each test shows the dialog on a bare Activity and reads what that activity started through its
 * shadow.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    private RatingDialog show(Activity activity) {
        RatingDialog dialog = new RatingDialog(activity);
        dialog.show();
        return dialog;
    }

    /**
     * Reads the flag from the shared MyApplication.preferences with a false default, so a test
     * sees false both when the flag was cleared and when it was never written.
     */
    private static boolean ratedFiveStars() {
        return PreferenceUtils.getBoolean(MyApplication.preferences, "is_user_rate_app_five_star", false);
    }

    @Test
    public void submitBeforeRatingOnlyShakesTheBar() {
        // Robolectric runs the shake to its end (translation 0) at once, so what is seen is that
        // the dialog stays and nothing opens
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingDialog dialog = show(activity);
        ShadowLooper.idleMainLooper();
        // all five stars fit: the bar wants no more width than the dialog gives it
        int laidOut = dialog.ratingBar.getWidth();
        dialog.ratingBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(dialog.ratingBar.getMeasuredWidth() <= laidOut);
        dialog.findViewById(R.id.dialog_review_bt_review).performClick();
        // Two seconds of main-looper time let any delayed work queued by the tap run before the
        // dialog and the started activity are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ratedFiveStars());
    }

    /**
     * Shared path of the two rating tests: sets the stars straight on the bar, taps submit, checks
     * that the tap dismissed the dialog and returns the first activity intent started, or null if
     * none was.
     */
    private Intent submitRating(int stars) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingDialog dialog = show(activity);
        dialog.ratingBar.setRating(stars);
        dialog.findViewById(R.id.dialog_review_bt_review).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fourStarsOrMoreOpenTheStorePage() {
        // Four is the lowest star count this file sends down the store path, and three the highest
        // it sends to mail.
        Intent store = submitRating(4);
        assertEquals("market://details?id=dorvorix.notification.lockscreen", store.getDataString());
        assertTrue(ratedFiveStars());
    }

    @Test
    public void fewerStarsOpenAMailChooser() {
        Intent chooser = submitRating(3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in EXTRA_INTENT, so the mailto scheme is checked
        // on that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertFalse(ratedFiveStars());
    }
}
