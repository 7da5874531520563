/*
 * Callbacks for passcode input: a key was pressed, or the input was cleared.
 */
package com.dorvorix.notification.lockscreen.listener;

public interface PassCodeKeyListener {
    void onKeyPressed(int key);
    void onKeyCleared();
}
