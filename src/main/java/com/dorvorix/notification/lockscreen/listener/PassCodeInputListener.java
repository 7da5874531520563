package com.dorvorix.notification.lockscreen.listener;

/**
 * Receives passcode digits and clears, plus the input view's screen position and size.
 */
public interface PassCodeInputListener {
    void onInputCleared();

    void onDigitEntered(int value);

    void onPositionChanged(int screenX, int screenY);

    void onSizeChanged(int width, int height);
}
