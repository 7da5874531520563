/*
 * Callback interface with one request, to remove the service's view; it carries no data.
 */
package com.dorvorix.notification.lockscreen.listener;

public interface RemoveServiceListener {
    void onRemoveServiceRequested();
}
