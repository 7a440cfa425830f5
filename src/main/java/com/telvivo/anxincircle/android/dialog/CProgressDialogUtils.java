/*
 * Keeps at most one ProgressDialog in a static field. Showing a new one first dismisses the old
 * one, then builds a dialog on the given Activity that a tap outside cannot close.
 */
package com.telvivo.anxincircle.android.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog of the app: showing it again replaces the one on screen.
 */
public class CProgressDialogUtils {

    private static ProgressDialog sProgressDialog;

    public static void showProgressDialog(Activity activity) {
        cancelProgressDialog();
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage("加载中...");
        sProgressDialog.setCanceledOnTouchOutside(false);
        sProgressDialog.show();
    }

    public static void cancelProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so a second cancel does
        // nothing and the Activity is no longer held.
        sProgressDialog = null;
    }
}
