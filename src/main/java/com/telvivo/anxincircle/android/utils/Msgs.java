/*
 * Shows short and long toasts; Toast.makeText needs a thread with a Looper, normally the main
 * thread.
 */
package com.telvivo.anxincircle.android.utils;

import android.content.Context;
import android.widget.Toast;

public class Msgs {

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
