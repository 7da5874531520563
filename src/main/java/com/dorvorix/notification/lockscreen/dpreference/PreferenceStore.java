package com.dorvorix.notification.lockscreen.dpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file; PreferenceUtils reads and writes them.
 */
public class PreferenceStore {
    final SharedPreferences sharedPreferences;

    public PreferenceStore(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
