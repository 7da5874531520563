/*
 * Handles the a(g, i) callback. It returns early when billingHelper is null, when result.b() is
 * true, or when consumePurchase rejects the purchase. Otherwise purchase.c() is matched against
 * three product strings. The donate strings also set DONATE_2 or DONATE_10. Any match then sets
 * the pro flag, refreshes the title, shows the notice dialog, clears AppUtils.enabled and hides
 * the ad views.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.util.Log;

import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import d.d.a.a.c.f_2;
import d.d.a.a.c.g;
import d.d.a.a.c.i;

class PurchaseFinishedListener implements f_2.b_2 {
    final SettingsActivity settingsActivity;

    PurchaseFinishedListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void a(g result, i purchase) {
        Log.d("SettingsActivity---", "Purchase finished: " + result + ", purchase: " + purchase);

        if (settingsActivity.billingHelper == null) return;
        if (result.b()) {
            return;
        }
        // consumePurchase runs before the product string is checked, so it is also called for
        // strings the switch later ignores.
        if (!settingsActivity.consumePurchase(purchase)) {
            return;
        }

        Log.d("SettingsActivity---", "Purchase successful.");

        switch (purchase.c()) {
            case "purchase_ios_lock_screen_notification_premium":
                // The premium string sets no extra flag and falls through to the shared updates
                // below.
                break;
            case "purchase_ios_lock_screen_notification_donate":
                PreferenceUtils.putInt(settingsActivity.preferences, "DONATE_2", 1);
                break;
            case "purchase_ios_lock_screen_notification_donate_10":
                PreferenceUtils.putInt(settingsActivity.preferences, "DONATE_10", 1);
                break;
            // An unmatched string returns here, so none of the updates below happen.
            default:
                return;
        }

        PreferenceUtils.putInt(settingsActivity.preferences, "lock_screen_ios_pro_version", 1);
        settingsActivity.refreshProTitle();
        settingsActivity.showNoticeDialog();
        AppUtils.enabled = false;
        settingsActivity.hideAdViews();
    }
}
