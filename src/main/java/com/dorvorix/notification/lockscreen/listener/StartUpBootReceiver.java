/*
 * Receiver that logs the incoming action and starts MyLockScreenService. From API 26 it uses
 * startForegroundService, which requires the service to call startForeground shortly afterwards.
 */
package com.dorvorix.notification.lockscreen.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dorvorix.notification.lockscreen.service.MyLockScreenService;

public class StartUpBootReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Log.d("BootReceiver", intent.getAction() + "");
        Intent service = new Intent(context, MyLockScreenService.class);
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(service);
        } else {
            context.startForegroundService(service);
        }
    }
}
