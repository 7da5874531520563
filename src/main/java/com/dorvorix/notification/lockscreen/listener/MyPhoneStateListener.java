/*
 * PhoneStateReceiver subclass that turns call events into app broadcasts. When the phone rings it
 * asks for the lock screen to be removed. An ended call and a ringing that stopped without being
 * answered both ask for it to be added back. Answered, idle and outgoing-call events do nothing.
 */
package com.dorvorix.notification.lockscreen.listener;

import android.content.Context;
import android.content.Intent;

public class MyPhoneStateListener extends PhoneStateReceiver {
    @Override
    protected void onCallAnswered(Context context) {}

    @Override
    protected void onCallEnded(Context context) {
        context.sendBroadcast(new Intent("ACTION_ADD_LOCK_SCREEN_WHEN_INCOMING_CALL_END"));
    }

    @Override
    protected void onRinging(Context context) {
        context.sendBroadcast(new Intent("ACTION_REMOVE_LOCK_SCREEN_WHEN_INCOMING_CALL"));
    }

    @Override
    protected void onRingingEnded(Context context) {
        context.sendBroadcast(new Intent("ACTION_ADD_LOCK_SCREEN_WHEN_INCOMING_CALL_END"));
    }

    @Override
    protected void onIdle(Context context) {}

    @Override
    protected void onOutgoingCall(Context context) {}
}
