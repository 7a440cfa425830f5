/*
 * Gives BaseDialog a layout and two clickable ids, ok_btn and cancel_btn. Telling the two clicks
 * apart is left to the caller.
 */
package com.telvivo.anxincircle.android.dialog;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;

/**
 * Confirm / cancel alert: the caller sets tv_title in its show listener.
 */
public class MessageTwoAlertDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_message_two_alert;
    }

    @Override
    protected int[] getClickIds() {
        return new int[]{R.id.ok_btn, R.id.cancel_btn};
    }
}
