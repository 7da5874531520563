/*
 * Turns broadcast actions into changes on one MyLockScreenService, reading and writing its
 * package-private fields directly instead of going through methods. Screen-off adds the overlay,
 * the remove action unlocks it, and the call actions remove the overlay or add it back depending
 * on a preference. Settings actions copy the new preference values into service fields and push
 * them to the current LockScreenView. A theme change replaces that view with a new instance and
 * rewires it. Every handler assumes the service has already set up its preferences and view.
 */
package com.dorvorix.notification.lockscreen.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.view.LockScreenView;

/**
 * Holds the service it was built with, so each action changes that one instance's state.
 */
class LockScreenReceiver extends BroadcastReceiver {
    final MyLockScreenService service;

    LockScreenReceiver(MyLockScreenService service) {
        this.service = service;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "ACTION_ADD_LOCK_SCREEN_WHEN_INCOMING_CALL_END":
                        // The overlay is added back only when restartRequested is set. The flag is
                        // cleared only when the unlock-on-call preference is on, so with the
                        // preference off it stays set for a later call end.
                        if (service.restartRequested) {
                            if (PreferenceUtils.getBoolean(service.preferences, "sb_unlock_when_have_incoming_call", true)) {
                                service.addView();
                                service.restartRequested = false;
                            }
                        }
                        break;
                    // Screen-on is handled as a no-op; the overlay is added on screen-off.
                    case Intent.ACTION_SCREEN_ON:

                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        service.addView();
                        break;
                    case "ACTION_REMOVE_LOCK_SCREEN":
                        service.onSwipeUnlock();
                        break;
                    case "ACTION_UPDATE_BG_TYPE":
                    case "ACTION_UPDATE_BG_BLUR":
                    case "ACTION_UPDATE_BACKGROUND_PATH":
                        // All three background actions share one handler that re-applies every
                        // background setting from scratch.
                        service.lockScreenView.applyBackgroundSettings();
                        break;
                    case "update_carrier_name":
                        service.lockScreenView.refreshNotificationBar();
                        break;
                    case "ACTION_REMOVE_LOCK_SCREEN_WHEN_INCOMING_CALL":
                        if (PreferenceUtils.getBoolean(service.preferences, "sb_unlock_when_have_incoming_call", true))
                            service.removeView(true);
                        break;
                    case "update_sound_enable":
                        service.soundEnabled = PreferenceUtils.getBoolean(service.preferences, "sb_sound", false);
                        break;
                    case "update_vibrate_enable":
                        service.vibrationEnabled = PreferenceUtils.getBoolean(service.preferences, "sb_vibration", true);
                        break;
                    case "update_pass_code_enable":
                        // The passcode counts as enabled only when the preference is on and a
                        // stored code exists; ENABLE_PASS_CODE true with an empty passCode still
                        // gives false.
                        service.passCodeEnabled = PreferenceUtils.getBoolean(service.preferences, "ENABLE_PASS_CODE", false) && !TextUtils.isEmpty(service.passCode);

                        service.lockScreenView.setBackgroundVisible(service.passCodeEnabled);
                        break;
                    case "update_pass_code":
                        // The code is reloaded first because the enabled flag on the next
                        // statement depends on it. Reversing the two steps would judge the flag
                        // against the old code.
                        service.passCode = PreferenceUtils.getString(service.preferences, "db_passcode_key", "");

                        service.passCodeEnabled = PreferenceUtils.getBoolean(service.preferences, "ENABLE_PASS_CODE", false) && !TextUtils.isEmpty(service.passCode);

                        service.lockScreenView.setBackgroundVisible(service.passCodeEnabled);
                        service.lockScreenView.setPassCode(service.passCode);
                        break;
                    case "update_date_time_format":
                        service.lockScreenView.updateTime();
                        break;
                    case "update_notification_theme": {
                        try {
                            // The old overlay's status bar and list stop listening before the new
                            // overlay registers its own.
                            AppUtils.sendBroadcastAction("ACTION_REMOVE_ALL_RECEIVER", service.context);
                            AppUtils.sendBroadcastAction("ACTION_UNREGISTER_ALL_CUSTOM_VIEW", service.context);
                            // The new view starts with none of the old wiring, so all three
                            // listeners, the passcode and the background visibility are set again.
                            // Any exception along the way is swallowed.
                            service.lockScreenView = null;
                            service.lockScreenView = new LockScreenView(service.context);
                            service.lockScreenView.setSwipeViewActionEvent(service);
                            service.lockScreenView.setPassCodeEventListener(service);
                            service.lockScreenView.setOnRemoveServiceEvent(service);
                            service.lockScreenView.setPassCode(service.passCode);
                            service.lockScreenView.setBackgroundVisible(service.passCodeEnabled);
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
            }
        }
    }
}
