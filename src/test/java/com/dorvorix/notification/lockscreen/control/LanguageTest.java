/*
 * Checks MyApplication's locale list and how the saved language position reaches the screens. The
 * first test matches MyApplication.locales entry by entry against R.array.language_values and pins
 * the region-specific locales for Chinese and Portuguese. The second stores position 5 under
 * LOCAL_POSITION_LANGUAGE. It then expects an activity's configuration, the settings strings and
 * the application after a configuration change to all use that locale.
 */
package com.dorvorix.notification.lockscreen.control;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import com.dorvorix.notification.lockscreen.activity.RequestPermissionActivity;
import com.dorvorix.notification.lockscreen.activity.SettingsActivity;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorvorix.notification.lockscreen.R;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Returns the first locale of the context's resource configuration, the one resource lookups
     * try first.
     */
    private static Locale localeOf(android.content.Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void localesFollowTheLanguageValuesWithFixedChineseAndPortuguese() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        String[] values = app.getResources().getStringArray(R.array.language_values);
        // the list is static and each application start appends to it: read the newest run
        int start = MyApplication.locales.size() - values.length;
        // A remainder of 0 shows the list grows by whole copies; for example 40 entries with 20
        // values gives start 20, the newest copy.
        assertEquals(0, start % values.length);
        for (int i = 0; i < values.length; i++) {
            // Compares only the language part; the four exact checks below add the region where
            // two entries share a language.
            assertEquals(new Locale(values[i]).getLanguage(), MyApplication.locales.get(start + i).getLanguage());
        }
        assertEquals(Locale.CHINA, MyApplication.locales.get(start + 4));
        assertEquals(Locale.TAIWAN, MyApplication.locales.get(start + 5));
        assertEquals(new Locale("pt", "BR"), MyApplication.locales.get(start + 18));
        assertEquals(new Locale("pt", "PT"), MyApplication.locales.get(start + 19));
    }

    @Test
    public void chosenLanguageReachesScreensAndSurvivesAConfigurationChange() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Stored before any activity is built, so each screen built here reads position 5 as it
        // starts.
        PreferenceUtils.putInt(MyApplication.preferences, "LOCAL_POSITION_LANGUAGE", 5);
        Locale chosen = MyApplication.locales.get(5);

        RequestPermissionActivity screen = Robolectric.buildActivity(RequestPermissionActivity.class,
                new Intent(app, RequestPermissionActivity.class)).setup().get();
        assertEquals(chosen, localeOf(screen));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The title must come from the strings of the locale at position 5, not from the default
        // resources.
        assertEquals("語言", ((TextView) settings.findViewById(R.id.setting_language).findViewById(R.id.control_setting_item_title)).getText().toString());

        // Passes a configuration copied from the current one; the saved choice must still be in
        // force afterwards rather than replaced.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals(chosen, localeOf(app));
    }
}
