/*
 * Gives BaseDialog the distance-entry layout and two clickable ids, ok_btn and cancel_btn. Reading
 * the typed value is left to the caller.
 */
package com.telvivo.anxincircle.android.dialog;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;

/**
 * Safe distance typed into et_distance; the caller reads it on ok_btn.
 */
public class SecureDistanceEditTextDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_secure_distance_edit;
    }

    @Override
    protected int[] getClickIds() {
        return new int[]{R.id.ok_btn, R.id.cancel_btn};
    }
}
