/*
 * Casts findViewById results to the view type the caller expects, for views, activities and
 * dialogs.
 */
package com.telvivo.anxincircle.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

@SuppressWarnings("unchecked")
public class Views {

    public static <T extends View> T find(View view, int id) {
        // With erasure the cast does no checking here: a wrong type fails where the caller assigns
        // the result, and a missing id gives null.
        return (T) view.findViewById(id);
    }

    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static <T extends View> T find(Dialog dialog, int id) {
        return (T) dialog.findViewById(id);
    }
}
