/*
 * Checks that a phone-state broadcast of RINGING is followed by
 * ACTION_REMOVE_LOCK_SCREEN_WHEN_INCOMING_CALL, and one of IDLE by
 * ACTION_ADD_LOCK_SCREEN_WHEN_INCOMING_CALL_END, each sent by the app in reply.
 */
package com.dorvorix.notification.lockscreen.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyPhoneStateListenerTest {

    private void sendState(Application app, String state) {
        // Draining the looper after each send lets the receiver run and send its reply before the
        // next state goes out.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ringingRemovesTheLockScreenAndIdleAddsItBack() {
        Application app = RuntimeEnvironment.getApplication();
        sendState(app, TelephonyManager.EXTRA_STATE_RINGING);
        sendState(app, TelephonyManager.EXTRA_STATE_IDLE);
        // The recorded list mixes sends and replies: 0 ringing, 1 remove, 2 idle, 3 add back.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("ACTION_REMOVE_LOCK_SCREEN_WHEN_INCOMING_CALL", sent.get(1).getAction());
        assertEquals("ACTION_ADD_LOCK_SCREEN_WHEN_INCOMING_CALL_END", sent.get(3).getAction());
    }
}
