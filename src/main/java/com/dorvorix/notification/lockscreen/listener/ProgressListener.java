package com.dorvorix.notification.lockscreen.listener;

/**
 * Reports a page load success or error, each tagged with an int code.
 */
public interface ProgressListener {
    void onPageError(int what);

    void onPageLoaded(int what);
}
