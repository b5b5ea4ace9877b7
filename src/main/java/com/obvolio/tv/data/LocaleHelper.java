/*
 * Reads the saved language code, makes it the JVM default locale and pushes it into the context's
 * resources. setLanguage stores a new code first, so its own setLocale call already picks that
 * code up.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The chosen language is kept in the app prefs (AppController.TAG) under "language_key", which
 * PermissionActivity also reads; without one the device language is used.
 */
public class LocaleHelper {
    private static final String LANGUAGE_KEY = "language_key";

    public static Context setLocale(Context context) {
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // The given context's resources are changed in place, and a new context built from the
        // same configuration is returned as well.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }

    public static void setLanguage(Context context, String language) {
        // commit() writes synchronously, so getLanguage inside setLocale below already sees the
        // new code.
        context.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, language).commit();
        AppController.getInstance().setLanguage(language);
        setLocale(context);
    }

    public static String getLanguage(Context context) {
        // The fallback is read on each call, so once setLocale has run it is the last locale set
        // rather than the device's.
        return context.getSharedPreferences(AppController.TAG, Context.MODE_PRIVATE).getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }
}
