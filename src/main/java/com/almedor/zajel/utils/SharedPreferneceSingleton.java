/*
 * Holds one SharedPreferences file and one shared editor in static fields, with static helpers to
 * read and write strings, integers and booleans. getInstance must run once with a Context before
 * any helper, because the helpers use those fields directly. Each save commits immediately. The
 * class also holds the language codes and the current appLanguage, which UIUtils reads.
 */
package com.almedor.zajel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferneceSingleton {
    /**
     * Not assigned in this class; UIUtils compares it with ARABIC_LANGUAGE to choose a dialog's
     * direction.
     */
    public static String appLanguage ;
    public static final String ENGLISH_LANGUAGE = "en" ;
    public static final String ARABIC_LANGUAGE = "ar" ;
    public static final String APP_LANGUAGE = "APP_LANGUAGE" ;
    public static final int GREEN_COLOR = 47 ;
    public static final int RED_COLOR = 42 ;
    public static final int BLUE_COLOR = 58 ;
    public static final int ALPHA = 1 ;
    private static SharedPreferneceSingleton instance ;
    private static SharedPreferences sharedPreferences ;
    private static SharedPreferences.Editor sharedPreferencesEditor ;
    private static final String SHARED_PREFERENCE_NAME = "com.almedor.zajel.database";

    private SharedPreferneceSingleton() {
    }

    public static SharedPreferneceSingleton getInstance(Context context){

        // Only the first call creates the instance and opens the file; the Context passed on later
        // calls is ignored.
        if(instance == null) {
            instance = new SharedPreferneceSingleton();
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            sharedPreferencesEditor = sharedPreferences.edit();
        }
        return instance;
    }
    public static void saveString(String key, String value){
        sharedPreferencesEditor.putString(key ,value);
        // commit writes synchronously and returns a success flag, which is dropped here, as in the
        // other save methods.
        sharedPreferencesEditor.commit();
    }
    public static String getString(String key, String value){
        // The second argument is the default returned when the key is absent; getInt and
        // getBoolean work the same way.
        return sharedPreferences.getString(key , value);
    }
    public static void saveInteger(String key, int value){
        sharedPreferencesEditor.putInt(key ,value);
        sharedPreferencesEditor.commit();
    }
    public static int getInt(String key, int value){
        return sharedPreferences.getInt(key , value);
    }
    public static void saveBoolean(String key, boolean value){
        sharedPreferencesEditor.putBoolean(key ,value);
        sharedPreferencesEditor.commit();
    }
    public static boolean getBoolean(String key, boolean value){
        return sharedPreferences.getBoolean(key , value);
    }


}
