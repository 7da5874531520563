/*
 * Feeds system battery and Wi-Fi broadcasts into a NotificationBarView. A battery change becomes
 * an updateBattery call with a charging flag and the level, a Wi-Fi change triggers
 * updateWifiIcon, and a custom removal action unregisters the battery receiver. Status updates
 * reach the bar only while it is attached to a window.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

class StatusReceiver extends BroadcastReceiver {

    final NotificationBarView barView;

    StatusReceiver(NotificationBarView barView) {
        this.barView = barView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, intents without an action, and updates arriving while the bar is detached
        // are ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // This only unregisters the battery receiver, shown or not.
            if (action.equals("ACTION_REMOVE_ALL_RECEIVER")) {
                barView.unregisterBatteryReceiver();
                return;
            }

            // Checked after the removal action, so unregistering still works on a detached bar.
            if (!barView.isAttachedToWindow()) {
                return;
            }

            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    // Missing extras fall back to level 0 and status -1. Since -1 matches neither
                    // charging constant, the bar is told it is not charging.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                    if (status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL) {
                        barView.updateBattery(true, level);
                    } else {
                        barView.updateBattery(false, level);
                    }

                    break;

                // Both Wi-Fi actions only trigger a refresh, and no extras are read. Any action
                // not listed matches no case and is ignored.
                case WifiManager.RSSI_CHANGED_ACTION:
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    barView.updateWifiIcon();
                    break;
            }
        }
    }
}
