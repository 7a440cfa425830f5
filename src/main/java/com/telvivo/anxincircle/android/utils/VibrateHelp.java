/*
 * Wraps the system Vibrator. vSimple vibrates for time milliseconds, and vComplicated plays an
 * on/off pattern that repeats from index repeat, or plays once when repeat is -1. stop cancels
 * whichever Vibrator the last call stored in the shared static field.
 */
package com.telvivo.anxincircle.android.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {

    private static Vibrator vibrator;
    public static void vSimple(Context context,int time){
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    public static void vComplicated(Context context,long[] pattern,int repeat){
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeat);
    }

    public static void stop(){

        if (vibrator!=null){
            vibrator.cancel();
        }
    }
}
