package com.dorvorix.notification.lockscreen.activity;

import android.view.View;
import android.widget.Toast;

import com.dorvorix.notification.lockscreen.utils.AppUtils;

import dorvorix.notification.lockscreen.R;

class RequestButtonClickListener implements View.OnClickListener {

    final RequestActivity activity;

    RequestButtonClickListener(RequestActivity requestActivity) {
        activity = requestActivity;
    }

    @Override
    public void onClick(View view) {
        // Settings opens only when both the notification listener and camera permission are
        // granted. Otherwise a short toast asks for all permissions.
        if (AppUtils.isNotificationListenerEnabled(this.activity.context) && AppUtils.hasCameraPermission(this.activity.context)) {
            this.activity.startActivityWithFlags(SettingsActivity.class);
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.str_please_accept_all_permission), Toast.LENGTH_SHORT).show();
        }
    }
}
