/*
 * Reacts to screen-state events from BackgroundLoader by unlocking the service's overlay. Both
 * screen-on and screen-off call onSwipeUnlock, and only while a view exists and is added.
 */
package com.dorvorix.notification.lockscreen.service;

import com.dorvorix.notification.lockscreen.utils.BackgroundLoader;

class ScreenStateHandler implements BackgroundLoader.LoadListener {
    final MyLockScreenService service;

    ScreenStateHandler(MyLockScreenService service) {
        this.service = service;
    }

    @Override
    public void onScreenOn() {
        // Both checks are needed: the view can exist without being added, and unlocking then is
        // skipped.
        if (service.lockScreenView != null && service.viewAdded) {
            service.onSwipeUnlock();
        }
    }

    @Override
    public void onScreenOff() {
        if (service.lockScreenView != null && service.viewAdded) {
            service.onSwipeUnlock();
        }
    }
}
