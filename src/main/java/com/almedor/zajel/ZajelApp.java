/*
 * Prepares process-wide state when the app starts: the saved language goes into
 * SharedPreferneceSingleton.appLanguage, and one Volley queue is created that every screen adds
 * its requests to.
 */
package com.almedor.zajel;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.almedor.zajel.utils.SharedPreferneceSingleton;

public class ZajelApp extends Application {
    /**
     * Null until onCreate runs, so requests can only be queued once the Application has started;
     * all screens share it, and tests stop it after each run.
     */
    public static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // The saved language is set before any screen reads appLanguage.
        SharedPreferneceSingleton.appLanguage = getCurrentAppLanguage(this);
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Returns the saved language, "en" or "ar", English until the user switches.
     */
    public static String getCurrentAppLanguage(Context context) {
        // getInstance is called with the context first, and the static read follows it;
        // LocaleHelper.setLocale does the same before it saves.
        SharedPreferneceSingleton.getInstance(context);
        return SharedPreferneceSingleton.getString(SharedPreferneceSingleton.APP_LANGUAGE, SharedPreferneceSingleton.ENGLISH_LANGUAGE);
    }
}
