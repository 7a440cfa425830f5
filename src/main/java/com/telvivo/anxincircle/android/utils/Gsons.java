/*
 * Shares one Gson instance; Gson objects are thread-safe, so every caller may reuse it.
 */
package com.telvivo.anxincircle.android.utils;

import com.google.gson.Gson;

public class Gsons {

    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
