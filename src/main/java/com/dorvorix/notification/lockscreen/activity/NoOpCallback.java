/*
 * Dialog listener whose left and right handlers are both empty; neither handler reads the stored
 * activity.
 */
package com.dorvorix.notification.lockscreen.activity;

import app.dialog.DialogButtonListener;

class NoOpCallback implements DialogButtonListener {
    final SettingsActivity settingsActivity;

    NoOpCallback(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {

    }
}
