/*
 * Stand-in for the download manager's status listener (see ThinDownloadManager): done, failed
 * (code, message), and progress (total bytes, downloaded bytes, percent), each called on the main
 * thread.
 */
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}
