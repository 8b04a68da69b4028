/*
 * Applies and switches the app language. Activities wrap their base context through onAttach, and
 * setLocale saves a new choice and broadcasts it so that open screens rebuild.
 */
package com.almedor.zajel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almedor.zajel.ZajelApp;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Gives the activity a context in the saved language.
     */
    public static Context onAttach(Context context) {
        Locale locale = new Locale(ZajelApp.getCurrentAppLanguage(context));
        // Works on a copy, so the context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The layout direction follows the locale, so Arabic lays screens out right to left.
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Saves the language and tells every open screen, through ParentActivity's receiver, to
     * recreate itself.
     */
    public static void setLocale(Context context, String language) {
        SharedPreferneceSingleton.getInstance(context);
        SharedPreferneceSingleton.saveString(SharedPreferneceSingleton.APP_LANGUAGE, language);
        // The language is saved and set before the broadcast, so recreated screens and
        // Contact.toString already see it.
        SharedPreferneceSingleton.appLanguage = language;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.almedor.zajel.changelanguage.event"));
    }
}
