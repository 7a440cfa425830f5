/*
 * Collects free-text feedback and sends it through FeedbackAppointer. A text watcher keeps a
 * character counter in step with the input, and the submit button sends the text unless it is
 * empty.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.fragment.appointer.FeedbackAppointer;
import com.telvivo.anxincircle.android.utils.Views;

public class FeedbackFragment extends BaseFragment {

    private FeedbackAppointer appointer = new FeedbackAppointer(this);
    private EditText et_subject;
    private TextView extra_num;


    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        return super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        et_subject = (EditText) view.findViewById(R.id.et_subject);
        extra_num = (TextView) view.findViewById(R.id.extra_num);

        et_subject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over a fixed 200; for example, 35 typed
                // characters read '35/200'.
                int num = s.length();
                extra_num.setText(num+"/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Views.find(view,R.id.btn_submit_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_subject.getText().toString();
                // Only zero-length text is rejected; text made only of spaces is still sent.
                if (TextUtils.isEmpty(content)){
                    showToast("请描述您的问题");
                    return;
                }
                appointer.requestFeedback(content);
            }
        });
    }

    /**
     * There is nothing to load, so the page opens with an empty form.
     */
    @Override
    public void loadData() {
    }
}
