/*
 * Callbacks from the passcode screen: it was shown, it was hidden, or a vibration is wanted.
 */
package com.dorvorix.notification.lockscreen.listener;

public interface PassCodeEventListener {
    void onLockScreenShown();

    void onVibrateRequested();

    void onLockScreenHidden();
}
