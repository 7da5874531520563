/*
 * Broadcast receiver that reads the phone-state string from each intent and maps it to a
 * TelephonyManager call-state int. It passes that int to onCallStateChanged, which compares it
 * with the previous state and raises one abstract event for each transition. The last state and
 * the call-in-progress flag are static. So they are shared by every subclass instance and outlive
 * the receiver object that handled a given broadcast.
 */
package com.dorvorix.notification.lockscreen.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Turns the phone-state broadcast into call events, keyed by TelephonyManager's call states.
 */
public abstract class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Starts at idle, so an idle broadcast before any other state counts as no change and raises
     * nothing.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean callInProgress = false;

    protected abstract void onCallAnswered(Context context);

    /**
     * Repeated states do nothing. Traces: idle→ringing→idle fires onRinging, then onRingingEnded.
     * idle→ringing→offhook→idle fires onRinging, onCallAnswered, then onCallEnded.
     * idle→offhook→idle fires onOutgoingCall, then onIdle, because offhook cleared callInProgress.
     */
    public void onCallStateChanged(Context context, int state) {
        if (lastState != state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Ringing is checked first, so a missed or rejected call reports
                    // onRingingEnded even though onRinging set callInProgress to true.
                    if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                        onRingingEnded(context);
                    } else if (callInProgress) {
                        onCallEnded(context);
                    } else {
                        onIdle(context);
                    }
                    // Idle stores the state and returns here; ringing and offhook reach the shared
                    // store after the switch.
                    lastState = state;
                    return;
                case TelephonyManager.CALL_STATE_RINGING:
                    callInProgress = true;
                    onRinging(context);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Offhook straight after ringing means the incoming call was answered; offhook
                    // from any other state is treated as an outgoing call.
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        callInProgress = false;
                        onOutgoingCall(context);
                    } else {
                        callInProgress = true;
                        onCallAnswered(context);
                    }
            }
            lastState = state;
        }
    }

    protected abstract void onCallEnded(Context context);

    protected abstract void onRinging(Context context);

    protected abstract void onRingingEnded(Context context);

    protected abstract void onIdle(Context context);

    protected abstract void onOutgoingCall(Context context);

    public void onReceive(Context context, Intent intent) {
        // The "state" extra holds one of TelephonyManager's EXTRA_STATE strings.
        String state = intent.getExtras().getString("state");
        // Any unrecognised state string maps to idle.
        int callState = TelephonyManager.CALL_STATE_IDLE;
        if (!state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                callState = TelephonyManager.CALL_STATE_RINGING;
            }
        }
        onCallStateChanged(context, callState);
    }
}
