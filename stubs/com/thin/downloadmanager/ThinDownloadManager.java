/*
 * Stand-in for the file download manager that the background screen uses, which no registry
 * serves. It really downloads: each request is fetched over HTTP(S) on a pool of threads into its
 * destination file, retried as its policy says, and reported to its listener on the main thread.
 * add(request) queues it and returns its id; query(id) is its status (1 pending, 2 running, 64
 * not found, which a finished request also is); cancelAll() cancels everything.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThinDownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_NOT_FOUND = 64;

    private final ExecutorService executor;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<>();
    private int nextId = 1;

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public synchronized int add(DownloadRequest request) {
        int id = nextId++;
        request.id = id;
        statuses.put(id, STATUS_PENDING);
        // Requests run in the order they were added on the fixed thread pool, and the request's
        // priority is never read. The library instead orders its waiting requests by priority.
        tasks.put(id, executor.submit(() -> run(request)));
        return id;
    }

    public int query(int id) {
        Integer status = statuses.get(id);
        return status == null ? STATUS_NOT_FOUND : status;
    }

    public void cancelAll() {
        for (Future<?> task : tasks.values()) {
            task.cancel(true);
        }
        executor.shutdownNow();
        statuses.clear();
        tasks.clear();
    }

    private void run(DownloadRequest request) {
        statuses.put(request.id, STATUS_RUNNING);
        IOException failure = null;
        int responseCode = 0;
        for (int attempt = 0; attempt <= request.retryPolicy.maxRetries && !Thread.currentThread().isInterrupted(); attempt++) {
            try {
                responseCode = download(request);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    finish(request, () -> request.listener.onDownloadComplete(request));
                    return;
                }
            } catch (IOException e) {
                failure = e;
            }
        }
        String message = failure != null ? failure.toString() : "HTTP " + responseCode;
        int code = responseCode;
        finish(request, () -> request.listener.onDownloadFailed(request, code, message));
    }

    /** Returns the server's response code; the file is written only for 200. */
    private int download(DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.source.toString()).openConnection();
        connection.setConnectTimeout(request.retryPolicy.timeoutMillis);
        connection.setReadTimeout(request.retryPolicy.timeoutMillis);
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return responseCode;
            }
            long total = connection.getContentLengthLong();
            File destination = new File(request.destination.getPath());
            File parent = destination.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent && request.listener != null) {
                        lastPercent = percent;
                        long downloaded = done;
                        mainThread.post(() -> request.listener.onProgress(request, total, downloaded, percent));
                    }
                }
            }
            return responseCode;
        } finally {
            connection.disconnect();
        }
    }

    private void finish(DownloadRequest request, Runnable report) {
        statuses.remove(request.id);
        tasks.remove(request.id);
        if (request.listener != null) {
            mainThread.post(report);
        }
    }
}
