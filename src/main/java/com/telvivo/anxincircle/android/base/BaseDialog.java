/*
 * Builds its dialog from the subclass's layout, points every id in getClickIds at this fragment's
 * onClick, and passes show, click and dismiss on to the listeners that are set. A click is turned
 * into its index in getClickIds before the dialog is dismissed.
 */
package com.telvivo.anxincircle.android.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import com.telvivo.anxincircle.android.R;

/**
 * Dialog page over a layout of its own. The listeners get the real Dialog as DialogInterface:
 * onShow once it is shown (look its views up there), onClick for each button named by
 * getClickIds (the dialog closes after it), onDismiss when it is gone.
 */
public abstract class BaseDialog extends DialogFragment implements View.OnClickListener {

    public interface OnClickListener {
        void onClick(DialogInterface dialog, View v, int which);
    }

    public interface OnShowListener {
        void onShow(DialogInterface dialog);
    }

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog);
    }

    private OnClickListener mOnClickListener;
    private OnShowListener mOnShowListener;
    private OnDismissListener mOnDismissListener;

    protected abstract int getLayoutId();

    protected abstract int[] getClickIds();

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.AlertDialogCustom);
        dialog.setContentView(getLayoutId());
        int[] ids = getClickIds();
        for (int id : ids) {
            // Every id in getClickIds must exist in the layout, because a null from findViewById
            // would throw here.
            dialog.findViewById(id).setOnClickListener(this);
        }
        // The show listener is read when the dialog appears, so it may be set after
        // onCreateDialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mOnShowListener != null) {
                    mOnShowListener.onShow(dialog);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // which is the button's place in getClickIds.
            int which = 0;
            int[] ids = getClickIds();
            for (int i = 0; i < ids.length; i++) {
                // An id not in the list leaves which at 0, and a repeated id gives the last index;
                // example: ids {cancel, ok} with ok clicked gives which 1.
                if (ids[i] == v.getId()) which = i;
            }
            mOnClickListener.onClick(getDialog(), v, which);
        }
        // Runs even when no listener is set; allowing state loss keeps a click after
        // onSaveInstanceState from throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // DialogFragment calls this whenever the dialog closes, whether by a button, back or
        // cancel.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
