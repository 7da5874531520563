/*
 * Swipe gesture callbacks: a swipe has started, or a swipe completed and unlocks.
 */
package com.dorvorix.notification.lockscreen.listener;

public interface SwipeEventListener {
    void onSwipeUnlock();

    void onSwipeStart();
}
