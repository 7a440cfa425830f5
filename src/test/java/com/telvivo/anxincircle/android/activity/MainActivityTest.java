/*
 * Checks where MainActivity sends a user who already has a saved token. A freshly registered
 * account lands on the info input page. An account whose profile was completed through
 * user_perfectData lands on the device scan. Each test registers a user, stores its token through
 * AccountUtil and only then launches, because the routing happens when the activity opens.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.Intent;

import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertTrue;

/** B1: with a saved token the session hub routes on user_hasPerfect. */
public class MainActivityTest extends AppTest {

    /**
     * Launches MainActivity and polls for up to 3000 ms until page is showing, so a slow redirect
     * still passes but a wrong screen fails.
     */
    private void assertRoutesTo(final Class<? extends android.app.Activity> page) {
        host.launch(new Intent(application, MainActivity.class));
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.shows(page);
            }
        }));
    }

    @Test
    public void incompleteProfileGoesToTheInfoInputPage() throws IOException {
        AccountUtil.getInstance().setToken(registerUser("13900000001"));
        assertRoutesTo(ParentInforInputActivity.class);
    }

    @Test
    public void completeProfileGoesToTheDeviceScan() throws IOException {
        String token = registerUser("13900000002");
        callMultipart("user_perfectData", "token", token, "type", "2", "realname", "张三",
                "tel", "13900000002", "identityId", "1", "sex", "1", "birthday", "1990-01-01",
                "address", "北京", "communication", devices.master.id, "identifier", devices.master.id,
                "hVersion", "1", "fVersion", "1", "nickname", "主机", "vibrationMode", "1");
        AccountUtil.getInstance().setToken(token);
        assertRoutesTo(ScanMineBleDeviceActivity.class);
    }
}
