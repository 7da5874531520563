/*
 * Restarts MyLockScreenService on request. When started with ACTION_RESTART_SERVICE, it stops the
 * target service, starts it again 100 ms later and then stops itself. The delay lets the stop go
 * through before the new start.
 */
package com.dorvorix.notification.lockscreen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class RestartService extends Service {
    private static final String TAG = "RestartService";
    private Intent serviceIntent;

    private void restartService() {
        stopTargetService();

        // The Handler is tied to the looper of the thread running onStartCommand, so the restart
        // runs on that thread after the delay.
        new Handler().postDelayed(() -> {
            startTargetService();
            // The service stops itself only after the target has been started again, so it stays
            // alive through the delay.
            stopSelf();
        }, 100);
    }

    private void startTargetService() {
        Log.d(TAG, "startService");
        startService(serviceIntent);
    }

    private void stopTargetService() {
        try {
            stopService(serviceIntent);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction().equals("ACTION_RESTART_SERVICE")) {
            serviceIntent = new Intent(this, MyLockScreenService.class);
            restartService();
        }
        // Returns the default start mode from the base class.
        return super.onStartCommand(intent, flags, startId);
    }
}
