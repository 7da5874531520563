/*
 * Stand-in for the download manager's retry policy (see ThinDownloadManager): how long to wait
 * for the server and how often to try again after a failure.
 */
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int timeoutMillis;
    final int maxRetries;

    public DefaultRetryPolicy() {
        this(10000, 1);
    }

    public DefaultRetryPolicy(int timeoutMillis, int maxRetries) {
        this.timeoutMillis = timeoutMillis;
        this.maxRetries = maxRetries;
    }
}
