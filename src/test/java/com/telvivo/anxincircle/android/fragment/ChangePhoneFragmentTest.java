/*
 * Walks the change-phone flow from the settings tab of navigation through to the server. A user
 * registered with one phone asks for a code for a second phone and reads it back from the backend.
 * The user then confirms with the password. The new number is proven by logging in with each
 * phone. The old phone's login must fail, so a flow that only added a number would not pass.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.MsgDigests;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B6: settings home → change phone: a code to the new phone, then user_modifyPhone. */
public class ChangePhoneFragmentTest extends AppTest {

    /**
     * Looks the field up on the given activity, so it keeps working on the page captured earlier
     * even if another is on top.
     */
    private void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void theNewPhoneReplacesTheOldOneForLogin() throws IOException {
        String oldPhone = newPhone();
        String newPhone = newPhone();
        AccountUtil.getInstance().setToken(registerUser(oldPhone, "secret1"));
        Activity navigation = host.launch(new Intent(application, NavigationActivity.class));
        ((RadioGroup) navigation.findViewById(R.id.group)).getChildAt(2).performClick();
        host.pump(300);
        navigation.findViewById(R.id.ll_change_phone).performClick();
        host.pump(300);
        final Activity change = host.top();
        // The change-phone page is hosted in GeneralTitleBackActivity.
        assertTrue(change instanceof GeneralTitleBackActivity);
        type(change, R.id.register_phone, newPhone);
        change.findViewById(R.id.send_verification).performClick();
        // The success toast shows the code request returned; only then does the backend hold a
        // code for the new phone.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return "验证码发送成功，请注意查收~".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // lastCode reads the code the backend issued to the new phone, so no SMS is needed.
        type(change, R.id.verification, backend.lastCode(newPhone));
        type(change, R.id.register_pwd, "secret1");
        change.findViewById(R.id.register_btn).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return change.isFinishing();
            }
        }));
        // app_login takes the password as an MD5 hash; key is 1 for the new phone and 0 for the
        // old one, so the old number no longer logs in.
        assertEquals(1, call("app_login", "phone", newPhone, "password", MsgDigests.md5("secret1")).get("key").getAsInt());
        assertEquals(0, call("app_login", "phone", oldPhone, "password", MsgDigests.md5("secret1")).get("key").getAsInt());
    }
}
