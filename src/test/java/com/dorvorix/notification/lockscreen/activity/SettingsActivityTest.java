/*
 * Drives SettingsActivity through its rows. Switches write preferences and some also announce the
 * change by broadcast; screen rows start activities. The lock row starts or stops
 * MyLockScreenService depending on overlay permission, and dialogs save the carrier name and the
 * language. The pro row's purchase dialog and an already owned product decide the pro state and
 * whether the ad shows. Each test builds a fresh activity through start; toggle and openedScreen
 * act on one row, then read preferences through PreferenceUtils, Broadcasts.lastAction or the next
 * started intent.
 */
package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.ControlCenterSettingItem;
import com.dorvorix.notification.lockscreen.testing.Broadcasts;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import d.d.a.a.c.f_2;
import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this after every test, even a failed one, so whatever markOwnedForTest set does
     * not carry into the next test.
     */
    @After
    public void tearDown() {
        f_2.clearOwnedForTest();
    }

    /**
     * setup runs create, start and resume; draining the main looper afterwards finishes work
     * posted during startup before any view is read.
     */
    private SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Clicks the switch inside the ControlCenterSettingItem, not the row itself, then advances 500
     * ms so handling that the change posts with a delay has run.
     */
    private static void toggle(SettingsActivity activity, int rowId) {
        ((ControlCenterSettingItem) activity.findViewById(rowId)).getSwitchBtn().performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what this click
     * started; if the click started nothing it returns null and getComponent throws
     * NullPointerException.
     */
    private String openedScreen(SettingsActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesWriteTheirKeysAndAnnounceThem() {
        SettingsActivity activity = start();
        toggle(activity, R.id.sb_sound);
        assertTrue(PreferenceUtils.getBoolean(MyApplication.preferences, "sb_sound", false));
        assertEquals("update_sound_enable", Broadcasts.lastAction());

        // Clears recorded broadcasts so the null below shows this switch sends nothing, instead of
        // finding the sound broadcast.
        shadowOf(app).clearBroadcastIntents();
        toggle(activity, R.id.sb_unlock_when_have_incoming_call);
        // With default true this passes only if false was actually written, so this switch starts
        // on and one toggle turns it off.
        assertFalse(PreferenceUtils.getBoolean(MyApplication.preferences, "sb_unlock_when_have_incoming_call", true));
        assertNull(Broadcasts.lastAction());

        toggle(activity, R.id.sb_battery_percentage);
        // This switch is stored as an int, 1 for on, not as a boolean.
        assertEquals(1, PreferenceUtils.getInt(MyApplication.preferences, "sb_battery_percentage", 0));
    }

    @Test
    public void screenRowsOpenTheirScreens() {
        SettingsActivity activity = start();
        // With no stored passcode, the passcode row opens its settings screen directly.
        assertEquals(FingerprintAndPassCodeActivity.class.getName(), openedScreen(activity, R.id.setting_passcode));
        assertEquals(BackgroundSettingsActivity.class.getName(), openedScreen(activity, R.id.setting_background));
        assertEquals(SelectMusicPlayerActivity.class.getName(), openedScreen(activity, R.id.setting_music_player));

        // Once a passcode exists the same row first asks for it: EnterPassCodeActivity with action
        // 0. The default -1 proves that the extra is present.
        PreferenceUtils.putString(MyApplication.preferences, "db_passcode_key", "1234");
        activity.findViewById(R.id.setting_passcode).performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterPassCodeActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(0, check.getIntExtra("action", -1));
    }

    @Test
    public void lockRowStartsTheServiceOnceOverlaysAreAllowedAndStopsIt() {
        SettingsActivity activity = start();
        // While overlays are not allowed, the toggle only opens the overlay permission screen and
        // starts no service.
        toggle(activity, R.id.setting_lock_screen);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());
        // Lets pending work from the refused toggle finish before the permission is granted.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // With permission, the first toggle starts the service with no action and the second sends
        // ACTION_DEACTIVE_SERVICE through startService, not stopService.
        ShadowSettings.setCanDrawOverlays(true);
        toggle(activity, R.id.setting_lock_screen);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.dorvorix.notification.lockscreen.service.MyLockScreenService", service.getComponent().getClassName());
        assertNull(service.getAction());
        toggle(activity, R.id.setting_lock_screen);
        assertEquals("ACTION_DEACTIVE_SERVICE", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void carrierNameIsSavedAndAnnounced() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.setting_carrier_name).performClick();
        // message_layout holds the EditText as its first child.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.message_layout);
        ((EditText) ((LinearLayout) dialog).getChildAt(0)).setText("Moon Mobile");
        // Confirming stores the typed name and broadcasts update_carrier_name.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals("Moon Mobile", PreferenceUtils.getString(MyApplication.preferences, "db_edit_carrier_name", ""));
        assertEquals("update_carrier_name", Broadcasts.lastAction());
    }

    @Test
    public void languageIsSavedAndTheScreenRecreated() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.setting_language).performClick();
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.message_layout);
        // child 0 is the sheet's title
        items.getChildAt(3).findViewById(R.id.btn_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, PreferenceUtils.getInt(MyApplication.preferences, "LOCAL_POSITION_LANGUAGE", 0));
        // Saving the language recreates the activity, so the old instance is destroyed once the
        // looper drains.
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void purchaseAttemptLeavesTheAppUnpaid() {
        // The flag is set before start; after the failed purchase it must still be true and the
        // native ad must still be visible.
        AppUtils.enabled = true;
        SettingsActivity activity = start();
        activity.findViewById(R.id.setting_pro).performClick();
        // Pressing upgrade must neither make the app pro nor write DONATE_2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_donate_upgrade_button).performClick();
        assertFalse(AppUtils.isProVersion(MyApplication.preferences));
        assertEquals(0, PreferenceUtils.getInt(MyApplication.preferences, "DONATE_2", 0));
        assertTrue(AppUtils.enabled);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_native_ads_template).getVisibility());
    }

    @Test
    public void ownedProductIsRestoredAtStart() {
        AppUtils.enabled = true;
        // Marked before start so the activity finds the product while starting. The restore writes
        // DONATE_10 only, turns pro on, sets the title to setting_pro_on and hides the ad
        // template.
        f_2.markOwnedForTest("purchase_ios_lock_screen_notification_donate_10");
        SettingsActivity activity = start();
        assertTrue(AppUtils.isProVersion(MyApplication.preferences));
        assertEquals(1, PreferenceUtils.getInt(MyApplication.preferences, "DONATE_10", 0));
        assertEquals(0, PreferenceUtils.getInt(MyApplication.preferences, "DONATE_2", 0));
        TextView title = activity.findViewById(R.id.setting_pro).findViewById(R.id.control_setting_item_title);
        assertEquals(activity.getString(R.string.setting_pro_on), title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.my_native_ads_template).getVisibility());
    }
}
