/*
 * Runs phone registration with an SMS verification code. The send button checks the phone and asks
 * the appointer to send a code. When sending succeeds, showVerification shows a toast and starts a
 * 60-second countdown that locks the button. The register button checks phone, code and password
 * before calling requestRegister. A successful registration stores the token and asks whether the
 * profile is complete, and respPerfect opens the next page and finishes the activity.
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

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.fragment.appointer.LoginRegisterAppointer;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;

public class LoginRegisterFragment extends BaseFragment {


    /**
     * Built with this fragment, so its callbacks reach registerPhoneSuccess, respPerfect and
     * showVerification.
     */
    private LoginRegisterAppointer appointer = new LoginRegisterAppointer(this);

    public static LoginRegisterFragment newInstance(){
        return new LoginRegisterFragment();
    }

    private EditText registerAccountEditText;
    private EditText verificationEditText;
    /**
     * Kept as a field because TimeCount changes its label and clickability on every tick and when
     * it finishes.
     */
    private Button sendVerfiBtn;
    private EditText registerPwdEditText;

    private LinearLayout ll_register_doing;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, ((ViewGroup) inflater.inflate(R.layout.fragment_login_register, container, false)), savedInstanceState);
    }

    @Override
    protected void initView(View view) {

        getBaseActivity().setBackNavigationIcon();

        //注册
        Button registerBtn=((Button)view.findViewById(R.id.register_btn));
        registerAccountEditText = ((EditText) view.findViewById(R.id.register_phone));
        verificationEditText = ((EditText) view.findViewById(R.id.verification));
        sendVerfiBtn = ((Button) view.findViewById(R.id.send_verification));
        registerPwdEditText = ((EditText) view.findViewById(R.id.register_pwd));
        // This empty listener is replaced by the one set on the same view further down, and
        // Android keeps only the last click listener set.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //发送验证码
        sendVerfiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = registerAccountEditText.getText().toString();
                // An empty phone shows a toast and focuses the field, and no code is requested.
                if (!registerCheckPhone(phone)) {
                    return;
                }
                //发送验证码
                appointer.sendVerification(phone);
            }
        });

        // This is the same view as registerBtn, and this listener replaces the empty one above, so
        // it is the one that runs on a tap.
        view.findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone=registerAccountEditText.getText().toString();
                String verification=verificationEditText.getText().toString();
                String pwd=registerPwdEditText.getText().toString();

                // Stops at the first bad field, so requestRegister only gets a non-empty phone and
                // code and a password of at least 6 characters.
                if (registerCheckEmpty(phone,verification,pwd)) {
                    appointer.requestRegister(phone,verification,pwd);
                }
            }
        });

    }

    /**
     * 手机注册成功
     */
    public void registerPhoneSuccess(String phone,String pwd,String token) {
        // The token goes into AccountUtil and is then used for the completeness check, which
        // answers through respPerfect.
        AccountUtil.getInstance().setToken(token);
        appointer.user_hasPerfect(token);
    }

    public void respPerfect(HasPerfectBean bean) {
        // A hasPerfect of exactly 1 goes to device scanning, and anything else goes to parent info
        // input with "1". Either way the hosting activity is then finished, so the registration
        // screen is closed.
        if (bean.hasPerfect != 1) {
            AppPageDispatch.beginParentInforInput(getContext(), "1");
        } else {
            AppPageDispatch.beginScanMineBleDeviceActivity(getBaseActivity());
        }

        getBaseActivity().finish();
    }


    /**
     * 手机号码为空
     *
     * @param phone
     * @return
     */
    private boolean registerCheckPhone(String phone) {
        // Only emptiness is tested; on empty it shows a toast, focuses the phone field and returns
        // false.
        if (TextUtils.isEmpty(phone)) {
            getBaseActivity().showToast("手机号不能为空!", Toast.LENGTH_LONG);
            registerAccountEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 注册检入参数
     *
     * @param phone
     * @param verification
     * @param pwd
     */
    private boolean registerCheckEmpty(String phone, String verification, String pwd) {
        // Order is phone, code, empty password, then short password, and the first failing rule
        // shows a toast and focuses its field. For example, a filled phone and code with the
        // password "abc12" fails only the length rule.
        if (!registerCheckPhone(phone))
            return false;

        if (TextUtils.isEmpty(verification)) {
            getBaseActivity().showToast("验证码不能为空!", Toast.LENGTH_LONG);
            verificationEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(pwd)) {
            getBaseActivity().showToast("请输入密码!", Toast.LENGTH_LONG);
            registerPwdEditText.requestFocus();
            return false;
        } else if (pwd.length() < 6) {
            getBaseActivity().showToast("密码长度不能小于6位!", Toast.LENGTH_LONG);
            registerPwdEditText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Counts down on the send button. Each tick disables the button and shows the whole seconds
     * left, and the finish callback relabels it and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendVerfiBtn.setText("重新发送");
            sendVerfiBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendVerfiBtn.setClickable(false);
            // Integer division drops the remainder, so 45800 ms left shows "45秒".
            sendVerfiBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Called after the appointer reports the code was sent. A 60000 ms timer ticking every 1000 ms
     * keeps the send button locked for about a minute.
     */
    public void showVerification() {
        getBaseActivity().showToast("验证码发送成功，请注意查收~", Toast.LENGTH_LONG);
        TimeCount time = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
        time.start();// 开始计时
    }

    @Override
    public void loadData() {

    }
}
