/*
 * Routes the app's logging through android.util.Log at debug, error, info and warn levels, gated
 * by one build flag.
 */
package com.telvivo.anxincircle.android.utils;

import android.util.Log;

import com.telvivo.anxincircle.android.BuildConfig;

/**
 * Logs only when BuildConfig.LOG_DEBUG is on; null tags and messages are printed as "null".
 */
public class LogUtil {

    /**
     * The one-argument forms supply BuildConfig.TAG and delegate, so the flag check sits in the
     * tag-taking overloads.
     */
    public static void LogD(String msg) {
        LogD(BuildConfig.TAG, msg);
    }

    public static void LogE(String msg) {
        LogE(BuildConfig.TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void LogI(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void LogW(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.w(String.valueOf(tag), String.valueOf(msg));
    }
}
