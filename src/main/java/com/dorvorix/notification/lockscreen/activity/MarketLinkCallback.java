package com.dorvorix.notification.lockscreen.activity;

import android.content.Intent;
import android.net.Uri;

import app.dialog.DialogButtonListener;

class MarketLinkCallback implements DialogButtonListener {
    final SettingsActivity settingsActivity;
    final String status;
    final String appId;

    MarketLinkCallback(SettingsActivity settingsActivity, String status, String appId) {
        this.settingsActivity = settingsActivity;
        this.status = status;
        this.appId = appId;
    }

    @Override
    public void onLeftClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appId));
        settingsActivity.startActivity(intent);
        // finish is called after startActivity, so the link is launched before the activity
        // closes.
        if (status.equalsIgnoreCase("suspended")) {
            settingsActivity.finish();
        }
    }

    @Override
    public void onRightClick() {
        if (status.equalsIgnoreCase("suspended")) {
            settingsActivity.finish();
        }
    }
}
