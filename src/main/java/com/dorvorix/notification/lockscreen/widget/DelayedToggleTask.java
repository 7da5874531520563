/*
 * When run, starts the button's pending drag unless the button is already animating.
 */
package com.dorvorix.notification.lockscreen.widget;

class DelayedToggleTask implements Runnable {
    final SwitchButton button;

    DelayedToggleTask(SwitchButton switchbutton) {
        this.button = switchbutton;
    }

    public void run() {
        if (!button.isAnimating())
            button.startPendingDrag();
    }
}
