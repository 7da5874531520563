/*
 * Robolectric tests of the passcode screens: the settings screen with its enable switch and change
 * entry, and the entry screen, whose action extra picks check (0), change (1) or set (2) mode. The
 * stored code lives in MyApplication.preferences under db_passcode_key. Tests seed it before
 * building a screen, since the screens read it during setup. Helpers drive the real keypad and the
 * length option sheet, so each test walks a screen as a user would.
 */
package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.SwitchButton;
import com.dorvorix.notification.lockscreen.testing.Broadcasts;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class PassCodeScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String storedCode() {
        return PreferenceUtils.getString(MyApplication.preferences, "db_passcode_key", "");
    }

    /**
     * Idling after setup lets the keypad lay out its items, which type then finds by adapter
     * position.
     */
    private EnterPassCodeActivity enter(int action) {
        EnterPassCodeActivity activity = Robolectric.buildActivity(EnterPassCodeActivity.class,
                new Intent(app, EnterPassCodeActivity.class).putExtra("action", action)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Presses the keys on the screen's keypad: 1-9 are its first nine keys, 0 the eleventh. */
    private static void type(EnterPassCodeActivity activity, String code) {
        RecyclerView keypad = activity.findViewById(R.id.setting_passcode_keypad_view);
        for (char digit : code.toCharArray()) {
            // Maps a digit to its keypad position, '1' to 0 through '9' to 8 and '0' to 10; for
            // example, 5670 presses positions 4, 5, 6 and 10.
            int position = digit == '0' ? 10 : digit - '1';
            keypad.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.setting_keypad_item).performClick();
        }
        // One second of looper time lets the screen act on a completed code before the next check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(EnterPassCodeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsScreenSwitchAndEntryFollowTheStoredCode() {
        // Enabled but with no stored code, the screen turns the switch off and writes false back,
        // and change opens the entry screen in set mode (2).
        PreferenceUtils.putBoolean(MyApplication.preferences, "ENABLE_PASS_CODE", true);
        FingerprintAndPassCodeActivity activity = Robolectric.buildActivity(FingerprintAndPassCodeActivity.class).setup().get();
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_btn_passcode)).isChecked());
        assertFalse(PreferenceUtils.getBoolean(MyApplication.preferences, "ENABLE_PASS_CODE", true));
        activity.findViewById(R.id.setting_change_passcode).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("action", -1));

        // With a code stored, the switch can be turned on, which broadcasts the change, and change
        // opens the entry screen in change mode (1).
        PreferenceUtils.putString(MyApplication.preferences, "db_passcode_key", "1234");
        activity = Robolectric.buildActivity(FingerprintAndPassCodeActivity.class).setup().get();
        ((SwitchButton) activity.findViewById(R.id.switch_btn_passcode)).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PreferenceUtils.getBoolean(MyApplication.preferences, "ENABLE_PASS_CODE", false));
        assertEquals("update_pass_code_enable", Broadcasts.lastAction());
        activity.findViewById(R.id.setting_change_passcode).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterPassCodeActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra("action", -1));
    }

    /** Picks the passcode length in the option sheet: item 0 is 4 digits, 1 is 5, 2 is 6. */
    private static void pickLength(EnterPassCodeActivity activity, int item) {
        activity.findViewById(R.id.setting_passcode_option).performClick();
        LinearLayout options = ShadowDialog.getLatestDialog().findViewById(R.id.message_layout);
        // Child 0 of the sheet's message layout is skipped, so option item n sits at child n + 1.
        options.getChildAt(item + 1).findViewById(R.id.btn_item).performClick();
    }

    @Test
    public void setModeTakesTheCodeTwiceThenStoresIt() {
        EnterPassCodeActivity activity = enter(2);
        pickLength(activity, 0);
        // Picking four digits gives the code display four slots.
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.settin_container_passcode)).getChildCount());

        type(activity, "1234");
        assertEquals(activity.getString(R.string.verify_new_passcode), text(activity, R.id.setting_passcode_tv_enter_password));
        // A second entry that does not match shows the not-match note and stores nothing.
        type(activity, "4321");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_passcode_not_match).getVisibility());
        assertEquals("", storedCode());
        type(activity, "1234");
        assertEquals("1234", storedCode());
        assertEquals("update_pass_code", Broadcasts.lastAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherLengthStartsTheEntryOver() {
        EnterPassCodeActivity activity = enter(2);
        // A first entry and a partial second one are under way when the length changes. The change
        // resets the screen to the first prompt, so two entries of 5678 then store it.
        type(activity, "123456");
        type(activity, "12");
        pickLength(activity, 0);
        assertEquals(activity.getString(R.string.enter_new_passcode), text(activity, R.id.setting_passcode_tv_enter_password));
        type(activity, "5678");
        type(activity, "5678");
        assertEquals("5678", storedCode());
    }

    @Test
    public void changeModeTakesTheOldCodeThenANewOne() {
        PreferenceUtils.putString(MyApplication.preferences, "db_passcode_key", "1234");
        EnterPassCodeActivity activity = enter(1);
        // Change mode checks the stored code first, and only then asks for the new one twice.
        type(activity, "1234");
        assertEquals(activity.getString(R.string.enter_new_passcode), text(activity, R.id.setting_passcode_tv_enter_password));
        type(activity, "5670");
        type(activity, "5670");
        assertEquals("5670", storedCode());
    }

    @Test
    public void checkModeOpensTheSettingsOnTheRightCodeAndLeavesAfterFiveWrongOnes() {
        PreferenceUtils.putString(MyApplication.preferences, "db_passcode_key", "1234");
        EnterPassCodeActivity activity = enter(0);
        // In check mode, the right code opens the passcode settings screen.
        type(activity, "1234");
        assertEquals(FingerprintAndPassCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = enter(0);
        // Each wrong code shows the warning with its attempt number, for example 3 after the
        // third. The screen is still open before each attempt and finishes after the fifth.
        for (int attempt = 1; attempt <= 5; attempt++) {
            assertFalse(activity.isFinishing());
            type(activity, "9999");
            assertEquals(activity.getString(R.string.enter_passcode_warning, attempt), text(activity, R.id.setting_passcode_warning));
        }
        assertTrue(activity.isFinishing());
    }
}
