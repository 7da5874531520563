package com.dorvorix.notification.lockscreen.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Turns the phone-state broadcast into call events. State codes are 0 idle, 1 ringing, 2 off-hook.
 */
public abstract class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Static because a manifest receiver gets a new instance per broadcast; the state must outlive
     * that instance.
     */
    private static int lastState = 0;
    private static boolean callInProgress = false;

    protected abstract void onCallAnswered(Context context);

    public void onCallStateChanged(Context context, int i) {
        // Repeated identical states are ignored, so each transition fires at most one callback.
        if (lastState != i) {
            switch (i) {
                case 0:
                    // Idle directly after ringing means the call was never answered.
                    if (lastState == 1) {
                        onRingingEnded(context);
                    } else if (callInProgress) {
                        onCallEnded(context);
                    } else {
                        onIdle(context);
                    }
                    lastState = i;
                    return;
                case 1:
                    callInProgress = true;
                    onRinging(context);
                    break;
                case 2:
                    // Off-hook without ringing just before it counts as an outgoing call.
                    if (lastState != 1) {
                        callInProgress = false;
                        onOutgoingCall(context);
                    } else {
                        callInProgress = true;
                        onCallAnswered(context);
                    }
            }
            lastState = i;
        }
    }

    protected abstract void onCallEnded(Context context);

    protected abstract void onRinging(Context context);

    protected abstract void onRingingEnded(Context context);

    protected abstract void onIdle(Context context);

    protected abstract void onOutgoingCall(Context context);

    public void onReceive(Context context, Intent intent) {
        String string = intent.getExtras().getString("state");
        // Any unrecognised state string maps to 0 (idle).
        int i2 = 0;
        if (!string.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (string.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                i2 = 2;
            } else if (string.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                i2 = 1;
            }
        }
        onCallStateChanged(context, i2);
    }
}
