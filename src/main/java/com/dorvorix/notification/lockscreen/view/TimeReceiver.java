/*
 * Redraws a TimeView on any broadcast it receives, ignoring the intent's action and extras.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeReceiver extends BroadcastReceiver {

    final TimeView timeView;

    TimeReceiver(TimeView timeView) {
        this.timeView = timeView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        timeView.invalidate();
    }
}
