/*
 * Collects phone, code and new password, checks them locally, and passes valid input to
 * LoginForgetPwdAppointer, which is built with this fragment. A code request checks only the
 * phone. The submit button checks all three fields before calling requestForgetPwd.
 * showVerification starts a 60-second countdown on the send button. updatePwdSuccess ends the
 * Activity with RESULT_OK and the phone as the result extra.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.fragment.appointer.LoginForgetPwdAppointer;

/**
 * 忘记密码: phone, code and new password → app_findPassword. On success the phone goes back to
 * the login page as the "phone" result extra.
 */
public class LoginForgetPwdFragment extends BaseFragment {

    private EditText registerAccountEditText;
    private EditText verificationEditText;
    private EditText registerPwdEditText;
    private Button sendVerfiBtn;

    /**
     * Created at field initialization, so the appointer gets this fragment before any of its views
     * exist.
     */
    private LoginForgetPwdAppointer appointer = new LoginForgetPwdAppointer(this);

    public static LoginForgetPwdFragment newInstance() {
        return new LoginForgetPwdFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.fragment_login_forget_pwd, container, false), savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        getBaseActivity().setBackNavigationIcon();
        registerAccountEditText = (EditText) view.findViewById(R.id.register_phone);
        verificationEditText = (EditText) view.findViewById(R.id.verification);
        sendVerfiBtn = (Button) view.findViewById(R.id.send_verification);
        registerPwdEditText = (EditText) view.findViewById(R.id.register_pwd);

        sendVerfiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = registerAccountEditText.getText().toString();
                // Only the phone is checked before requesting a code; the code and password fields
                // may still be empty at this point.
                if (registerCheckPhone(phone)) {
                    appointer.sendVerification(phone);
                }
            }
        });

        view.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = registerAccountEditText.getText().toString();
                String yzm = verificationEditText.getText().toString();
                String pwd = registerPwdEditText.getText().toString();

                // Checks run in the order phone, code, password, length, and stop at the first
                // failure. Only one toast shows, and focus moves to the field that failed.
                if (registerCheckEmpty(phone, yzm, pwd)) {
                    appointer.requestForgetPwd(phone, yzm, pwd);
                }
            }
        });
    }

    /**
     * 密码修改成功，返回登录页并带回手机号
     */
    public void updatePwdSuccess(String phone, String pwd) {
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        // getActivity() is used directly here, so this must be called while the fragment is
        // attached.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private boolean registerCheckPhone(String phone) {
        // TextUtils.isEmpty treats null and "" alike. A phone made of spaces passes, because no
        // format is checked.
        if (TextUtils.isEmpty(phone)) {
            getBaseActivity().showToast("手机号不能为空!", Toast.LENGTH_LONG);
            registerAccountEditText.requestFocus();
            return false;
        }
        return true;
    }

    private boolean registerCheckEmpty(String phone, String yzm, String pwd) {
        if (!registerCheckPhone(phone))
            return false;
        if (TextUtils.isEmpty(yzm)) {
            getBaseActivity().showToast("验证码不能为空!", Toast.LENGTH_LONG);
            verificationEditText.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            getBaseActivity().showToast("请输入新密码!", Toast.LENGTH_LONG);
            registerPwdEditText.requestFocus();
            return false;
        }
        // A 5-character password such as 12345 stops here, while 123456 passes. There is no upper
        // limit and no character rule.
        if (pwd.length() < 6) {
            getBaseActivity().showToast("密码长度不能小于6位!", Toast.LENGTH_LONG);
            registerPwdEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Nothing is fetched when the page is shown; all requests come from the two button clicks.
     */
    @Override
    public void loadData() {

    }

    // 倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The button is clickable again only when the countdown ends, so no new code can be
            // requested before then.
            sendVerfiBtn.setText("重新发送");
            sendVerfiBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick, including the first one that CountDownTimer
            // sends at start. The label is whole seconds: with about 60000 ms left, integer
            // division shows 59秒 or 60秒.
            sendVerfiBtn.setClickable(false);
            sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 验证码发送成功后开始倒计时
    public void showVerification() {
        getBaseActivity().showToast("验证码发送成功，请注意查收~", Toast.LENGTH_LONG);
        // 60000 ms in total with 1000 ms ticks, so the label counts down once per second until
        // onFinish.
        new TimeCount(60000, 1000).start();
    }
}
