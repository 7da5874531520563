/*
 * Static access to the SharedPreferences behind a PreferenceStore. Getters return the given
 * default when the key is missing. Each setter opens its own editor and commits it before
 * returning.
 */
package com.dorvorix.notification.lockscreen.utils;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;

public class PreferenceUtils {

    /**
     * As with SharedPreferences generally, reading a key that holds another type throws
     * ClassCastException, so each key must keep a single type.
     */
    public static boolean getBoolean(PreferenceStore store, String key, boolean defaultValue) {
        return store.getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static int getInt(PreferenceStore store, String key, int defaultValue) {
        return store.getSharedPreferences().getInt(key, defaultValue);
    }

    public static String getString(PreferenceStore store, String key, String defaultValue) {
        return store.getSharedPreferences().getString(key, defaultValue);
    }

    // Written with commit, so a broadcast sent right after the write finds the new value.
    public static void putBoolean(PreferenceStore store, String key, boolean value) {
        store.getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public static void putInt(PreferenceStore store, String key, int value) {
        store.getSharedPreferences().edit().putInt(key, value).commit();
    }

    public static void putFloat(PreferenceStore store, String key, float value) {
        store.getSharedPreferences().edit().putFloat(key, value).commit();
    }

    public static void putString(PreferenceStore store, String key, String value) {
        store.getSharedPreferences().edit().putString(key, value).commit();
    }
}
