/*
 * Builds the consent text as a spannable string with two clickable links and puts it in a padded
 * TextView. That view is shown in an AlertDialog that cannot be cancelled, and its two buttons
 * report to the listener. appendLink reads the text length before each append, so each span covers
 * exactly the link's characters. The parts must therefore be appended in reading order.
 */
package com.telvivo.anxincircle.android.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;

/**
 * First-run consent: the text links open the user and privacy agreements; agree or exit.
 * Not cancelable.
 */
public class ProtocolAgreeDialog {

    /**
     * Receives the user's answer: onAgree comes from the positive button and onExit from the
     * negative one. Because the dialog cannot be cancelled, these buttons are the user's only way
     * to close it.
     */
    public interface OnProtocolListener {
        void onAgree();

        void onExit();
    }

    public static void showDialog(final Activity activity, final OnProtocolListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用！请您仔细阅读");
        appendLink(text, "《用户服务协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppPageDispatch.beginProtocolUser(activity);
            }
        });
        text.append("和");
        appendLink(text, "《隐私政策》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppPageDispatch.beginProtocolPrivacy(activity);
            }
        });
        text.append("，点击“同意”即表示您已阅读并同意上述协议的全部内容。");

        TextView content = new TextView(activity);
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.padding_left_16dp);
        // Horizontal padding is 1.5 times the dimen. For example, a 16px offset gives 24px left
        // and right, 16px at the top and none at the bottom.
        content.setPadding(padding + padding / 2, padding, padding + padding / 2, 0);
        content.setText(text);
        // Without LinkMovementMethod the ClickableSpans would still be drawn, but taps on them
        // would not reach onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle("用户协议和隐私政策")
                .setView(content)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAgree();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit();
                    }
                })
                .show();
    }

    private static void appendLink(SpannableStringBuilder text, String link, ClickableSpan span) {
        // The start is taken before the append. The opening text 欢迎使用！请您仔细阅读 is 11 characters
        // long, so the first link, 8 characters, spans positions 11 to 19.
        int start = text.length();
        text.append(link);
        // EXCLUSIVE_EXCLUSIVE keeps text appended right after the link, such as 和, out of the
        // clickable span.
        text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
