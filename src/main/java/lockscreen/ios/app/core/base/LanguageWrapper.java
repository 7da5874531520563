package lockscreen.ios.app.core.base;

import android.content.Context;
import android.content.res.Configuration;

import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import java.util.List;
import java.util.Locale;

/**
 * Applies the language chosen in the settings: LOCAL_POSITION_LANGUAGE is an index into the
 * locale list that the application hands over at start.
 */
public class LanguageWrapper {
    private static Context appContext;
    private static List<Locale> locales;

    public static void init(Context context, List<Locale> localeList) {
        appContext = context;
        locales = localeList;
        applyLocale();
    }

    /**
     * The chosen locale, or null before init or for an index outside the list.
     */
    public static Locale getChosenLocale(Context context) {
        if (locales == null) {
            return null;
        }
        int position = PreferenceUtils.getInt(AppUtils.getPreferences(context), "LOCAL_POSITION_LANGUAGE", 0);
        return position >= 0 && position < locales.size() ? locales.get(position) : null;
    }

    /**
     * A context whose resources use the chosen locale.
     */
    public static Context wrap(Context context) {
        Locale locale = getChosenLocale(context);
        if (locale == null) {
            return context;
        }
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Puts the chosen locale back on the application's resources, e.g. after a configuration
     * change reset them.
     */
    public static void applyLocale() {
        Locale locale = appContext == null ? null : getChosenLocale(appContext);
        if (locale != null) {
            AppUtils.setLocale(appContext, locale);
        }
    }
}
