/*
 * Every getter and setter opens the same private file named by BuildConfig.PREFERENCE_NAME, so
 * keys from all callers share one namespace and must not collide.
 */
package com.telvivo.anxincircle.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvivo.anxincircle.android.BuildConfig;

/**
 * Reads and writes the app's one SharedPreferences file.
 */
public class PreferencesUtils {

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(BuildConfig.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Null when the key was never stored.
        return get(context).getString(key, null);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value; the same holds for the other setters.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // The default comes back only when the key is absent.
        return get(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
