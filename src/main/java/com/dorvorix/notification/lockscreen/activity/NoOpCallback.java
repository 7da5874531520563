package com.dorvorix.notification.lockscreen.activity;

import app.dialog.j;

/**
 * Dialog callback whose two actions both do nothing.
 */
class NoOpCallback implements j {
    final SettingsActivity settingsActivity;

    NoOpCallback(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {

    }
}
