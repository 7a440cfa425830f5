/*
 * Gives BaseDialog the wheel layout and a single clickable id, submit. Filling the wheel and
 * reading the choice stay with the caller.
 */
package com.telvivo.anxincircle.android.dialog;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;

/**
 * Safe distance picked on the wheel3d wheel; the caller fills it on show and reads it on submit.
 */
public class Wheel3DviewDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_wheel3d;
    }

    @Override
    protected int[] getClickIds() {
        return new int[]{R.id.submit};
    }
}
