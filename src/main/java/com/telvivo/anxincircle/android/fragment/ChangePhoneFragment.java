/*
 * Form for changing the user's phone number with phone, verification code and password fields. The
 * send-code button checks only that the phone is non-empty and asks ChangePhoneAppointer to send a
 * code. The submit button checks all three fields and calls requestChange. The appointer is built
 * with this fragment, and its public callbacks are showVerification, which toasts and starts a
 * 60-second countdown on the send button, and changePhoneSuccess, which closes the activity.
 */
package com.telvivo.anxincircle.android.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.fragment.appointer.ChangePhoneAppointer;

/**
 * 用户修改手机号
 */
public class ChangePhoneFragment extends BaseFragment {

    private EditText registerAccountEditText;
    private EditText verificationEditText;
    private EditText registerPwdEditText;
    private Button sendVerfiBtn;

    /**
     * Created as a field initializer with this fragment, so it exists before any view does.
     */
    private ChangePhoneAppointer appointer = new ChangePhoneAppointer(this);
    private LinearLayout ll_register_doing;


    public static ChangePhoneFragment newInstance() {
        return new ChangePhoneFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.fragment_change_phone, container, false), savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        getBaseActivity().setBackNavigationIcon();
        // This empty listener is replaced below, since setOnClickListener keeps only the last
        // listener set on a view.
        Button registerBtn = (Button) view.findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        registerAccountEditText = (EditText) view.findViewById(R.id.register_phone);
        verificationEditText = (EditText) view.findViewById(R.id.verification);
        sendVerfiBtn = (Button) view.findViewById(R.id.send_verification);
        registerPwdEditText = (EditText) view.findViewById(R.id.register_pwd);

        sendVerfiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the phone field is checked before asking for a code.
                String phone = registerAccountEditText.getText().toString();
                if (registerCheckPhone(phone)) {
                    appointer.sendVerification(phone);
                }
            }
        });

        // Replaces the empty listener set above on the same button, so this is the one that runs
        // on submit.
        view.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String phone = registerAccountEditText.getText().toString();
                String yzm = verificationEditText.getText().toString();
                String pwd = registerPwdEditText.getText().toString();

                // Checking stops at the first bad field, which gets a toast and focus;
                // requestChange runs only when all pass.
                if (registerCheckEmpty(phone, yzm, pwd)) {
                    appointer.requestChange(phone, yzm, pwd);
                }
            }
        });
    }

    /**
     * Closes the hosting activity once the change succeeds.
     */
    public void changePhoneSuccess(String phone,String yzm) {
        getActivity().finish();
    }

    /**
     * An empty or null phone number shows a toast, moves focus to the phone field and returns
     * false.
     */
    private boolean registerCheckPhone(String phone) {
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
            getBaseActivity().showToast("请输入密码!", Toast.LENGTH_LONG);
            registerPwdEditText.requestFocus();
            return false;
        }
        // Passwords need at least six characters: "12345" is rejected, "123456" passes.
        if (pwd.length() < 6) {
            getBaseActivity().showToast("密码长度不能小于6位!", Toast.LENGTH_LONG);
            registerPwdEditText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void loadData() {

    }

    // 倒计时
    class TimeCount extends CountDownTimer {
        /**
         * Counts down on the send button so a new code cannot be requested until the time runs
         * out.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again and changes its label to resend.
            sendVerfiBtn.setText("重新发送");
            sendVerfiBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated by integer division: 59000 ms shows 59, 58999 ms
            // shows 58.
            sendVerfiBtn.setClickable(false);
            sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 验证码发送成功后开始倒计时
    public void showVerification() {
        getBaseActivity().showToast(
                "验证码发送成功，请注意查收~", Toast.LENGTH_LONG);
        // 60000 ms total with a tick each 1000 ms gives about a minute of countdown.
        new TimeCount(60000, 1000).start();// 构造CountDownTimer对象
    }
}
