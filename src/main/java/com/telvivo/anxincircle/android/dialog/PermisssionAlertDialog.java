/*
 * Gives BaseDialog its permission layout and two clickable ids, ok_btn and cancel_btn. The caller
 * decides what each click does.
 */
package com.telvivo.anxincircle.android.dialog;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;

/**
 * Permission hint; cancel_btn (去设置) is the one the caller answers with the app settings page.
 */
public class PermisssionAlertDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission_alert;
    }

    @Override
    protected int[] getClickIds() {
        return new int[]{R.id.ok_btn, R.id.cancel_btn};
    }
}
