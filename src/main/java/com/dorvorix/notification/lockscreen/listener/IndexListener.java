/*
 * Callback interface that reports a newly selected index as an int.
 */
package com.dorvorix.notification.lockscreen.listener;

public interface IndexListener {
    void onIndexChanged(int selectedIndex);
}
