/*
 * Handles the a(g, h) callback. It stops at once when the activity has no billingHelper or when
 * result.b() returns true. Otherwise it passes three product strings in turn to inv.b, and for
 * each non-null result that settingsActivity.consumePurchase accepts it sets
 * lock_screen_ios_pro_version to 1, refreshes the pro title and clears AppUtils.enabled. The two
 * donate strings also set DONATE_2 or DONATE_10. The three checks do not depend on each other, so
 * several can match in one call and repeat the shared writes.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.util.Log;

import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import d.d.a.a.c.f_2;
import d.d.a.a.c.g;
import d.d.a.a.c.h;
import d.d.a.a.c.i;

/**
 * Holds the activity whose billingHelper, preferences and methods the callback reads and updates.
 */
class InventoryQueryListener implements f_2.d_2 {
    final SettingsActivity settingsActivity;

    InventoryQueryListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void a(g result, h inv) {
        Log.d("SettingsActivity---", "Query inventory finished.");

        if (settingsActivity.billingHelper == null) return;
        // When b() is true no product string is checked and no preference changes.
        if (result.b()) {
            return;
        }

        Log.d("SettingsActivity---", "Query inventory was successful.");

        // Check for premium purchase
        i purchase = inv.b("purchase_ios_lock_screen_notification_premium");
        // The null check comes first, so consumePurchase is never called with a null purchase;
        // only a true return from it writes the flags.
        if(purchase != null && settingsActivity.consumePurchase(purchase)){
            PreferenceUtils.putInt(settingsActivity.preferences, "lock_screen_ios_pro_version", 1);
            settingsActivity.refreshProTitle();
            AppUtils.enabled = false;
        }

        // Check for donate purchase
        purchase = inv.b("purchase_ios_lock_screen_notification_donate");
        if(purchase != null && settingsActivity.consumePurchase(purchase)){
            PreferenceUtils.putInt(settingsActivity.preferences, "lock_screen_ios_pro_version", 1);
            PreferenceUtils.putInt(settingsActivity.preferences, "DONATE_2", 1);
            settingsActivity.refreshProTitle();
            AppUtils.enabled = false;
        }

        // Check for donate 10 purchase
        purchase = inv.b("purchase_ios_lock_screen_notification_donate_10");
        if(purchase != null && settingsActivity.consumePurchase(purchase)){
            PreferenceUtils.putInt(settingsActivity.preferences, "lock_screen_ios_pro_version", 1);
            PreferenceUtils.putInt(settingsActivity.preferences, "DONATE_10", 1);
            settingsActivity.refreshProTitle();
            AppUtils.enabled = false;
        }
    }
}
