/*
 * Drives the login page and its register and forgot-password variants, all LoginModuleActivity,
 * from MainActivity started without a token. Login and register count as a success when the
 * server's user_getInfo answers the token stored in AccountUtil with key 1 and
 * ParentInforInputActivity has opened; register and forgot password fill in the verification code
 * the test backend recorded for the phone, via backend.lastCode.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.MsgDigests;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** B2 login, B3 register (also from the login page's link), B4 forgot password: from the session hub's buttons. */
public class LoginModuleActivityTest extends AppTest {

    /** The session hub without a token, then one of its buttons. */
    private Activity open(int button) {
        // The pump lets the clicked button's activity start before the top activity is checked.
        host.launch(new Intent(application, MainActivity.class)).findViewById(button).performClick();
        host.pump(300);
        assertTrue(host.top() instanceof LoginModuleActivity);
        return host.top();
    }

    private void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private void await(final Host.Condition condition) {
        assertTrue(host.waitFor(5000, condition));
    }

    /** The profile input page opens (it opens the device picker over itself at once). */
    private void awaitInfoInput() {
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                return host.shows(ParentInforInputActivity.class);
            }
        });
    }

    @Test
    public void loginStoresTheTokenAndRoutesToTheInfoInput() throws IOException {
        String phone = newPhone();
        // The account exists on the server before the page logs in with the same password.
        registerUser(phone, "secret1");
        Activity login = open(R.id.tv_login);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, "secret1");
        login.findViewById(R.id.btn_submit_login).performClick();
        awaitInfoInput();
        String token = AccountUtil.getInstance().getToken();
        assertEquals(1, call("user_getInfo", "token", token).get("key").getAsInt());
    }

    @Test
    public void emptyPhoneOrShortPasswordIsRefusedWithAToast() {
        Activity login = open(R.id.tv_login);
        // The phone is left empty, the first check made; the next submit fills the phone and gives
        // a 5-character password, one under the 6 the page requires.
        type(login, R.id.login_pwd, "secret1");
        login.findViewById(R.id.btn_submit_login).performClick();
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, newPhone());
        type(login, R.id.login_pwd, "12345");
        login.findViewById(R.id.btn_submit_login).performClick();
        assertEquals("密码长度不能小于6位!", ShadowToast.getTextOfLatestToast());
        host.pump(500);
        // Neither refusal stores a token or leaves the login page, even after 500 ms.
        assertNull(AccountUtil.getInstance().getToken());
        assertTrue(host.top() == login);
    }

    /** Registers a new phone on this register page, which then routes with the new token. */
    private void registerAndRoute(Activity register) throws IOException {
        String phone = newPhone();
        type(register, R.id.register_phone, phone);
        final Button send = (Button) register.findViewById(R.id.send_verification);
        send.performClick();
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                // The send button's text turns into a countdown ending in 秒 once the code is sent,
                // and while it runs the button is not clickable.
                return send.getText().toString().endsWith("秒");
            }
        });
        assertFalse(send.isClickable());
        // The code the test backend recorded for this phone.
        type(register, R.id.verification, backend.lastCode(phone));
        type(register, R.id.register_pwd, "secret1");
        register.findViewById(R.id.register_btn).performClick();
        awaitInfoInput();
        // The register page finishes itself once it routes to the input page.
        assertTrue(register.isFinishing());
        // app_login takes the password as its MD5, so succeeding with md5 of "secret1" shows the
        // typed password was registered.
        assertEquals(1, call("app_login", "phone", phone, "password", MsgDigests.md5("secret1"))
                .get("key").getAsInt());
        assertEquals(1, call("user_getInfo", "token", AccountUtil.getInstance().getToken()).get("key").getAsInt());
    }

    @Test
    public void registerSendsACodeCountsDownAndRoutesWithTheNewToken() throws IOException {
        registerAndRoute(open(R.id.tv_register));
    }

    @Test
    public void theLoginPagesRegisterLinkOpensTheRegisterPage() throws IOException {
        Activity login = open(R.id.tv_login);
        login.findViewById(R.id.tv_register).performClick();
        host.pump(300);
        // The register link opens a second LoginModuleActivity over the login page, not the same
        // instance.
        assertTrue(host.top() instanceof LoginModuleActivity && host.top() != login);
        registerAndRoute(host.top());
    }

    @Test
    public void forgotPasswordSetsTheNewOneAndFillsThePhoneOnTheLoginPage() throws IOException {
        String phone = newPhone();
        registerUser(phone, "secret1");
        final Activity login = open(R.id.tv_login);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() != login;
            }
        });
        Activity forget = host.top();
        type(forget, R.id.register_phone, phone);
        forget.findViewById(R.id.send_verification).performClick();
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                // Here the success toast, not a countdown, marks the code as sent.
                return "验证码发送成功，请注意查收~".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        type(forget, R.id.verification, backend.lastCode(phone));
        type(forget, R.id.register_pwd, "secret2");
        forget.findViewById(R.id.register_btn).performClick();
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                // Resetting returns to the same login instance, which must show the phone used.
                return host.top() == login;
            }
        });
        assertEquals(phone, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
        // Logging in with the MD5 of "secret2" succeeds, so the new password is in place.
        assertEquals(1, call("app_login", "phone", phone, "password", MsgDigests.md5("secret2"))
                .get("key").getAsInt());
    }
}
