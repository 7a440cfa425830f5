/*
 * Gives BaseDialog a layout and one clickable view id, ok_btn. What that click does is left to
 * BaseDialog and its caller.
 */
package com.telvivo.anxincircle.android.dialog;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;

/**
 * One-button alert: the caller sets tv_title in its show listener.
 */
public class MessageOneAlertDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_message_one_alert;
    }

    @Override
    protected int[] getClickIds() {
        return new int[]{R.id.ok_btn};
    }
}
