/*
 * Runs the phone-and-password login screen. The submit button reads both fields and checks them
 * locally with loginCheckParams, and only valid input goes to the appointer. The appointer answers
 * through setLoginSuccess or setLoginError. On success the token is stored, the appointer is asked
 * whether the profile is complete, and respPerfect opens the next page from that answer. Links
 * open registration and the forgot-password page, and onActivityResult reads the forgot-password
 * result to refill the phone field.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseFragment;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.fragment.appointer.LoginLoginAppointer;
import com.telvivo.anxincircle.android.model.HasPerfectBean;
import com.telvivo.anxincircle.android.model.LoginTokenBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;

public class LoginLoginFragment extends BaseFragment {
    /**
     * Built with this fragment, so its callbacks land on setLoginSuccess, setLoginError and
     * respPerfect below.
     */
    private LoginLoginAppointer appointer = new LoginLoginAppointer(this);

    public static LoginLoginFragment newInstance(){
        return new LoginLoginFragment();
    }

    private EditText loginAccountEditText;
    private EditText loginPwdEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, ((ViewGroup) inflater.inflate(R.layout.fragment_login_login, container, false)), savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        getBaseActivity().setBackNavigationIcon();

        TextView tv_register = ((TextView) view.findViewById(R.id.tv_register));
        loginAccountEditText = ((EditText) view.findViewById(R.id.login_phone));
        loginPwdEditText = ((EditText) view.findViewById(R.id.login_pwd));

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPageDispatch.beginRegister(getContext());
            }
        });

        // 忘记密码
        ((TextView) view.findViewById(R.id.tv_forget_pwd))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 2 is the value onActivityResult checks before it fills in
                        // the phone number returned by the forgot-password page.
                        AppPageDispatch.beginForgetPwd(LoginLoginFragment.this, 2);
                    }
                });

        ((TextView) view.findViewById(R.id.btn_submit_login))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //检入提交参数
                        String account = loginAccountEditText.getText().toString();
                        String pwd = loginPwdEditText.getText().toString();

                        // Invalid input stops here, after the check has shown a toast and focused
                        // the bad field, so no login request is sent.
                        if (loginCheckParams(account, pwd)) {
                            //正常登录
                            appointer.requestLogin(account, pwd);
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                final String phone = bundle.getString("phone");
                final String pwd = bundle.getString("pwd");
            }
        } else if (requestCode == 2) {
            // 忘记密码返回后填入手机号
            if (resultCode == Activity.RESULT_OK) {
                // Only an OK result is read for the phone extra; any other result code leaves the
                // account field as the user typed it.
                Bundle bundle = data.getExtras();
                String phone = bundle.getString("phone");
                loginAccountEditText.setText(phone);
            }
        }
    }

    /**
     * 登录时检入参数
     *
     * @param account
     * @param pwd
     */
    private boolean loginCheckParams(String account, String pwd) {
        if (!loginCheckPhone(account))
            return false;

        if (TextUtils.isEmpty(pwd)) {
            getBaseActivity().showToast("请输入密码!", Toast.LENGTH_LONG);
            loginPwdEditText.requestFocus();
            return false;
        } else if (pwd.length() < 6) {
            getBaseActivity().showToast("密码长度不能小于6位!", Toast.LENGTH_LONG);
            loginPwdEditText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * 手机号码为空
     *
     * @param phone
     * @return
     */
    private boolean loginCheckPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            getBaseActivity().showToast("手机号不能为空!", Toast.LENGTH_LONG);
            loginAccountEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 登录成功
     */
    public void setLoginSuccess(LoginTokenBean bean) {
        // The token is stored in AccountUtil first and then passed to the completeness check,
        // whose answer arrives in respPerfect. The login event is broadcast right after that
        // request is made.
        AccountUtil.getInstance().setToken(bean.token);
        appointer.user_hasPerfect(bean.token);
        DispatchEventBusUtils.sendMsgLogin();
    }

    public void setLoginError() {
        // A failed login closes the hosting activity instead of leaving the form open.
        getActivity().finish();
    }

    public void respPerfect(HasPerfectBean bean) {
        // Any hasPerfect other than exactly 1 (for example 0) opens the parent info input page
        // with argument "1", and 1 goes to the BLE device scan screen. Unlike the register flow,
        // this does not finish the activity.
        if (bean.hasPerfect != 1) {
            AppPageDispatch.beginParentInforInput(getBaseActivity(), "1");
        } else {
            AppPageDispatch.beginScanMineBleDeviceActivity(getBaseActivity());
        }

    }

    @Override
    public void loadData() {
    }
}
