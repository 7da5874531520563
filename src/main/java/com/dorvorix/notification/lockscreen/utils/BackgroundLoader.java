package com.dorvorix.notification.lockscreen.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches, while the lock screen service runs, for the user passing the device's own secure lock
 * (ACTION_USER_PRESENT with a secure keyguard): the lock screen then steps aside (onScreenOn).
 * Without a secure device lock that broadcast comes with every screen-on and is ignored, and a
 * screen turning off is never reported, so this never takes the lock screen down by itself.
 */
public class BackgroundLoader {
    private final Context context;
    private LoadListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (listener != null && keyguard != null && keyguard.isDeviceSecure()) {
                listener.onScreenOn();
            }
        }
    };

    public interface LoadListener {
        void onScreenOn();

        void onScreenOff();
    }

    public BackgroundLoader(Context context) {
        this.context = context;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public void cancel() {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
