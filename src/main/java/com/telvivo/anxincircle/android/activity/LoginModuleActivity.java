/*
 * Shows the login, register or forgot-password page chosen by the "type" intent extra. getFragment
 * and getToolbarTitle each read that extra on their own and map it the same way, so page and title
 * always agree.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.app.Fragment;

import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.LoginForgetPwdFragment;
import com.telvivo.anxincircle.android.fragment.LoginLoginFragment;
import com.telvivo.anxincircle.android.fragment.LoginRegisterFragment;
import com.telvivo.anxincircle.android.utils.LogUtil;

public class LoginModuleActivity extends BaseActivity {

    /**constant*/

    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGET_PWD = 2;

    /**logic*/

    @Override
    protected Fragment getFragment() {
        // A missing extra reads as 0, which is the login page.
        int type = getIntent().getIntExtra("type",0);
        if (type == TYPE_LOGIN) {
            return LoginLoginFragment.newInstance();
        } else if (type == TYPE_REGISTER) {
            return LoginRegisterFragment.newInstance();
        } else if (type == TYPE_FORGET_PWD) {
            return LoginForgetPwdFragment.newInstance();
        }

        // Any other value also falls back to login, matching the title chosen for unknown types.
        return LoginLoginFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        int type = getIntent().getIntExtra("type",0);
        // Logs the raw type read from the intent, as a decimal string.
        LogUtil.LogD(""+type);
        if (type == TYPE_LOGIN) {
            return "登录";
        } else if (type == TYPE_REGISTER) {
            return "注册";
        } else if (type == TYPE_FORGET_PWD) {
            return "忘记密码";
        }
        return "登录";
    }
}
