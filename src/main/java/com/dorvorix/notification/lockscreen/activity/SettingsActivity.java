/*
 * Builds the settings screen from the shared PreferenceStore: each switch shows its stored value
 * and, when toggled, commits the new value and broadcasts an action where one is given, so
 * components already running can reload it. The lock screen row is different: it stores nothing
 * but starts or stops MyLockScreenService, and onResume resets it to whether that service is
 * running. Other rows open activities or dialogs; the purchase rows open a DonateDialog whose buy
 * button passes a product id to billingHelper. consumePurchase, refreshProTitle, showNoticeDialog
 * and hideAdViews are package-private, so the listener classes that receive this activity can
 * reach them.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.service.MyLockScreenService;
import com.dorvorix.notification.lockscreen.utils.AdManager;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.ControlCenterSettingItem;
import com.dorvorix.notification.lockscreen.widget.IosMessageDialog;
import com.dorvorix.notification.lockscreen.widget.IosSheetDialog;
import com.dorvorix.notification.lockscreen.widget.SwitchButton;
import com.google.android.ads.nativetemplates.TemplateView;

import java.util.ArrayList;

import app.dialog.DefaultDialog;
import app.dialog.DonateDialog;
import app.dialog.RatingDialog;
import d.d.a.a.c.f_2;
import d.d.a.a.c.i;
import lockscreen.ios.app.core.base.BaseActivity;

import dorvorix.notification.lockscreen.R;

/**
 * The settings hub: a row for the lock screen service, each screen and each setting that the lock
 * screen and the notification listener read.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Created once in onCreate and registered there with an InventoryQueryListener; every purchase
     * dialog's buy button reuses it.
     */
    f_2 billingHelper;
    /**
     * The app-wide store from AppUtils.getPreferences; every read and write on this screen goes
     * through it.
     */
    PreferenceStore preferences;
    private TemplateView adsView;
    /**
     * Kept as a field because onResume and setLockScreenEnabled both change its switch after
     * onCreate.
     */
    private ControlCenterSettingItem lockScreenItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must be set before refreshProTitle and bindSwitch run, because both read it.
        preferences = AppUtils.getPreferences(this);
        // purchases are restored before the ads are shown, so a restored pro version shows none
        refreshProTitle();
        billingHelper = new f_2();
        billingHelper.a(new InventoryQueryListener(this));
        adsView = findViewById(R.id.my_native_ads_template);
        // Passing true asks for the ad, but showNativeAd still hides the template unless
        // AppUtils.enabled is true.
        AdManager.getInstance(this).showNativeAd(adsView, true);

        lockScreenItem = findViewById(R.id.setting_lock_screen);
        // No preference backs this switch; its state only says whether the service should run.
        lockScreenItem.getSwitchBtn().setOnCheckedChangeListener((button, isChecked) -> setLockScreenEnabled(isChecked));
        // Each switch: its preference key, the default its readers use, and the action that
        // announces a change (null: read when needed).
        bindSwitch(R.id.sb_vibration, "sb_vibration", true, "update_vibrate_enable");
        bindSwitch(R.id.sb_sound, "sb_sound", false, "update_sound_enable");
        bindSwitch(R.id.sb_unlock_when_have_incoming_call, "sb_unlock_when_have_incoming_call", true, null);
        bindSwitch(R.id.sb_hide_notification, "sb_hide_notification", false, "update_hide_content");
        bindSwitch(R.id.sb_show_non_cancelable_notification, "sb_show_non_cancelable_notification", true, "update_show_non_cancelable_noti");
        bindSwitch(R.id.sb_show_hide_notification, "sb_show_hide_notification", true, "update_show_hide_noti");
        bindSwitch(R.id.rb_theme_x, "rb_theme_x", true, "update_notification_theme");
        ControlCenterSettingItem batteryItem = findViewById(R.id.sb_battery_percentage);
        // 1 hides the percentage, so the switch ("show percentage") is on for any other value
        batteryItem.setSwitchEnable(PreferenceUtils.getInt(preferences, "sb_battery_percentage", 0) != 1);
        // Example: turning "show percentage" off stores 1, and turning it on stores 0. The stored
        // 0 matches the default, so a fresh install shows the percentage.
        batteryItem.getSwitchBtn().setOnCheckedChangeListener((button, isChecked) ->
                PreferenceUtils.putInt(preferences, "sb_battery_percentage", isChecked ? 0 : 1));

        findViewById(R.id.setting_passcode).setOnClickListener(v -> openPassCode());
        findViewById(R.id.setting_background).setOnClickListener(v -> openScreen(BackgroundSettingsActivity.class));
        findViewById(R.id.setting_music_player).setOnClickListener(v -> openScreen(SelectMusicPlayerActivity.class));
        findViewById(R.id.setting_carrier_name).setOnClickListener(v -> showCarrierDialog());
        findViewById(R.id.setting_language).setOnClickListener(v -> showLanguageDialog());
        findViewById(R.id.setting_rate).setOnClickListener(v -> new RatingDialog(this).show());
        // The three purchase rows share one dialog and differ only in text and product id. Each id
        // begins with the prefix that consumePurchase accepts.
        findViewById(R.id.setting_pro).setOnClickListener(v -> showPurchaseDialog(R.string.setting_pro_content, "purchase_ios_lock_screen_notification_premium"));
        findViewById(R.id.setting_donate).setOnClickListener(v -> showPurchaseDialog(R.string.setting_donate_content, "purchase_ios_lock_screen_notification_donate"));
        findViewById(R.id.setting_donate_10).setOnClickListener(v -> showPurchaseDialog(R.string.setting_donate_10_content, "purchase_ios_lock_screen_notification_donate_10"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service can start or stop while this screen is hidden, for example while the user is
        // on the overlay permission page, so the switch is reread from the running service on each
        // resume.
        lockScreenItem.setSwitchEnable(isLockScreenServiceRunning());
    }

    /**
     * The defaultValue must equal the default that the preference's readers use, or the switch
     * shows a state other than the one in effect until it is first toggled. Example: with
     * sb_vibration not yet stored, the switch shows on; turning it off commits false, then
     * broadcasts update_vibrate_enable.
     */
    private void bindSwitch(int id, String key, boolean defaultValue, String action) {
        ControlCenterSettingItem item = findViewById(id);
        item.setSwitchEnable(PreferenceUtils.getBoolean(preferences, key, defaultValue));
        item.getSwitchBtn().setOnCheckedChangeListener((button, isChecked) -> {
            PreferenceUtils.putBoolean(preferences, key, isChecked);
            if (action != null) {
                // Sent only after the commit in putBoolean has returned, so a receiver that
                // rereads the key sees the new value.
                AppUtils.sendBroadcastAction(action, this);
            }
        });
    }

    /**
     * getRunningServices is deprecated, but it still lists the caller's own services, which is all
     * this check needs.
     */
    @SuppressWarnings("deprecation")
    private boolean isLockScreenServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The service is matched by fully qualified class name, so renaming or moving
            // MyLockScreenService keeps this working.
            if (MyLockScreenService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The service draws over other apps, so it is started only once that is allowed.
     */
    private void setLockScreenEnabled(boolean enabled) {
        Intent intent = new Intent(this, MyLockScreenService.class);
        if (!enabled) {
            // Stopping is requested through the service itself, using the ACTION_DEACTIVE_SERVICE
            // action, instead of calling stopService.
            startService(intent.setAction("ACTION_DEACTIVE_SERVICE"));
        } else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // The service is not started here, so the switch is set back to off. onResume rereads
            // the real state when the user comes back from the permission page.
            lockScreenItem.setSwitchEnable(false);
            // The "package:" uri opens the overlay permission page for this app alone instead of
            // the full list of apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } else {
            startService(intent);
        }
    }

    private void openScreen(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * With a passcode stored, it must be entered (action 0) before its settings open.
     */
    private void openPassCode() {
        // A missing passcode, read with "" as the default, counts the same as an empty one and
        // skips entering the passcode.
        if (TextUtils.isEmpty(PreferenceUtils.getString(preferences, "db_passcode_key", ""))) {
            openScreen(FingerprintAndPassCodeActivity.class);
        } else {
            startActivity(new Intent(this, EnterPassCodeActivity.class).putExtra("action", 0));
        }
    }

    private void showCarrierDialog() {
        EditText editText = new EditText(this);
        // Starts from the stored name, or from the default text in the resources when none has
        // been saved yet.
        editText.setText(PreferenceUtils.getString(preferences, "db_edit_carrier_name", getString(R.string.setting_edit_carrier_edt)));
        new IosMessageDialog.Builder(this)
                .setTitle(getString(R.string.setting_carrier_name))
                .setCustomView(editText)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .setPositiveButton(getString(R.string.ios_default_ok_text), (dialog, which) -> {
                    // The name is committed before the update_carrier_name broadcast, so receivers
                    // read the edited value.
                    PreferenceUtils.putString(preferences, "db_edit_carrier_name", editText.getText().toString());
                    AppUtils.sendBroadcastAction("update_carrier_name", this);
                })
                .show();
    }

    private void showLanguageDialog() {
        ArrayList<IosSheetDialog.SheetItem> items = new ArrayList<>();
        // One row per entry, in array order, so the sheet's which argument is an index into
        // language_entries.
        for (String language : getResources().getStringArray(R.array.language_entries)) {
            items.add(new IosSheetDialog.SheetItem(language, IosSheetDialog.SheetItem.COLOR_BLUE));
        }
        new IosSheetDialog.Builder(this).setItems(items, (dialog, which) -> {
            // The position is stored, not the name, so reordering language_entries changes which
            // language a saved choice selects. recreate() then rebuilds this screen at once.
            PreferenceUtils.putInt(preferences, "LOCAL_POSITION_LANGUAGE", which);
            recreate();
        }).show();
    }

    /**
     * content is a string resource id and sku is the product id that the buy button passes to
     * billingHelper, together with a PurchaseFinishedListener.
     */
    private void showPurchaseDialog(int content, String sku) {
        new DonateDialog.DonateDialogBuilder(this)
                .setContent(getString(content))
                .setButton(getString(R.string.setting_buy), (dialog, which) ->
                        billingHelper.a(this, sku, new PurchaseFinishedListener(this)))
                .show();
    }

    /**
     * Only purchases of this app's products count.
     */
    boolean consumePurchase(i purchase) {
        // A null purchase, or a null c(), gives false. Example:
        // "purchase_ios_lock_screen_notification_donate_10" passes; an id without that prefix does
        // not.
        return purchase != null && purchase.c() != null && purchase.c().startsWith("purchase_ios_lock_screen_notification_");
    }

    void refreshProTitle() {
        // Every row uses the same title view id, so the title is looked up inside the setting_pro
        // row only.
        TextView title = findViewById(R.id.setting_pro).findViewById(R.id.control_setting_item_title);
        // The title shows the "pro on" text only when the stored pro flag equals 1.
        title.setText(AppUtils.isProVersion(preferences) ? R.string.setting_pro_on : R.string.setting_pro);
    }

    void showNoticeDialog() {
        DefaultDialog dialog = new DefaultDialog(this);
        dialog.setMessage(getString(R.string.setting_purchase_thanks));
        dialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
        dialog.setListener(new NoOpCallback(this));
        dialog.show();
    }

    void hideAdViews() {
        // GONE, not INVISIBLE, so the template also gives up its space in the layout.
        adsView.setVisibility(View.GONE);
    }
}
