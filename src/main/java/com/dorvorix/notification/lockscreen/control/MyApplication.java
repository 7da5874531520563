/*
 * Application subclass. In onCreate it opens the shared PreferenceStore, fills the static locale
 * list from two string-array resources and passes that list to LanguageWrapper.init. Later
 * configuration changes call LanguageWrapper.applyLocale after the superclass has handled them.
 * Both statics are set only in onCreate, so before it runs preferences is null and locales is
 * empty.
 */
package com.dorvorix.notification.lockscreen.control;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;

import lockscreen.ios.app.core.base.LanguageWrapper;

import java.util.ArrayList;
import java.util.Locale;

import dorvorix.notification.lockscreen.R;

public class MyApplication extends Application {
    /**
     * The list is never cleared, so each call to initLocales appends another full set of entries.
     */
    public static final ArrayList<Locale> locales = new ArrayList<Locale>();
    @SuppressLint("StaticFieldLeak")
    public static PreferenceStore preferences;

    public void initLocales() {
        String[] langsCode = getResources().getStringArray(R.array.language_values);
        String[] langs = getResources().getStringArray(R.array.language_entries);
        // Entries are paired by position: the loop runs over langsCode and reads langs at the same
        // index, so langs must be at least as long. Indexes 4, 5, 18 and 19 ignore both arrays;
        // index 4, for example, always adds Locale.CHINA. Any other index i becomes new
        // Locale(langsCode[i], langs[i]).
        for (int i = 0; i < langsCode.length; i++) {
            switch (i) {
                case 4:
                    locales.add(Locale.CHINA);
                    break;
                case 5:
                    locales.add(Locale.TAIWAN);
                    break;
                case 18:
                    locales.add(new Locale("pt", "BR"));
                    break;
                case 19:
                    locales.add(new Locale("pt", "PT"));
                    break;
                default:
                    locales.add(new Locale(langsCode[i], langs[i]));
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageWrapper.applyLocale();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new PreferenceStore(getApplicationContext(), "com.dorvorix.data.lockscreen.pref");
        // The list is filled before it is handed to LanguageWrapper.init.
        initLocales();
        LanguageWrapper.init(getApplicationContext(), locales);
    }
}
