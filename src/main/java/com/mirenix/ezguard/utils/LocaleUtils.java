/*
 * Keeps the app's chosen language code in shared preferences and returns a context whose resources
 * use it. onAttach reads the stored code, falling back to the given language or the default one.
 * setLocale stores the new code first. Both end in updateResources, which also replaces the JVM
 * default locale and sets the layout direction.
 */
package com.mirenix.ezguard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.mirenix.ezguard.Constants;

import java.util.Locale;

public class LocaleUtils {

    public static Context onAttach(Context context) {
        // The fallback is the JVM default language, which updateResources overwrites. After the
        // first call, this default follows the last applied language.
        return onAttach(context, Locale.getDefault().getLanguage());
    }

    /**
     * Applies the stored language, or defaultLanguage when none is stored.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String lang = getPersistedLanguage(context, defaultLanguage);
        return updateResources(context, lang);
    }

    public static String getLanguage(Context context) {
        return getPersistedLanguage(context, Locale.getDefault().getLanguage());
    }

    public static Context setLocale(Context context, String language) {
        // Written before the caller recreates the activity, so attachBaseContext reads it.
        persist(context, language);
        return updateResources(context, language);
    }

    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_FILE, Context.MODE_PRIVATE);
        return preferences.getString(Constants.APP_LOCALE_KEY, defaultLanguage);
    }

    private static void persist(Context context, String language) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before this returns; apply would
        // write later.
        preferences.edit().putString(Constants.APP_LOCALE_KEY, language).commit();
    }

    private static Context updateResources(Context context, String language) {
        // Only a language code is used, so the Locale has no country or variant.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // A copy of the current configuration, so only the locale and layout direction differ from
        // it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // The layout direction follows the locale, so a right-to-left language mirrors layouts.
        configuration.setLayoutDirection(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        }

        // Before N the context's own resources are changed, since some callers ignore the result.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
