/*
 * Callbacks for screen turned off, screen turned on, and user present.
 */
package com.dorvorix.notification.lockscreen.listener;

public interface ScreenStateListener {
    void onScreenOff();
    void onScreenOn();
    void onUserPresent();
}
