package com.dorvorix.notification.lockscreen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Whether names resolve on the internet, asked on another thread since callers are on the
     * main thread; no answer within two seconds counts as no.
     */
    public static boolean isInternetAvailable() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Boolean> lookup = executor.submit(() -> InetAddress.getByName("www.google.com").getAddress().length > 0);
            return lookup.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        } finally {
            executor.shutdownNow();
        }
    }
}
