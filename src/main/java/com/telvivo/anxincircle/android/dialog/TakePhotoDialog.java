/*
 * Gives BaseDialog its layout and three clickable ids: take_photo, choice_photo and cancel_btn.
 * The caller handles each click.
 */
package com.telvivo.anxincircle.android.dialog;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseDialog;

/**
 * Choice between taking a photo and picking one from the gallery.
 */
public class TakePhotoDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_take_photo;
    }

    @Override
    protected int[] getClickIds() {
        return new int[]{R.id.take_photo, R.id.choice_photo, R.id.cancel_btn};
    }
}
