/*
 * Two tests drive the push-token upload service against the in-memory backend: each registers a
 * fresh phone number, starts the service through AppPageDispatch and advances the host clock with
 * pump. The first checks that nothing is sent while AccountUtil holds no account token, and that
 * once a token is set the upload reaches the backend and the service ends itself. The second
 * checks that a service stopped before any token exists uploads nothing later.
 */
package com.telvivo.anxincircle.android.service;

import android.content.Intent;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: the push token goes up with user_upUmeng, tick after tick, until the server takes it. */
public class PushTokenServiceTest extends AppTest {

    @Test
    public void tokenIsUploadedOnceTheAccountIsSignedInThenTheServiceStops() throws IOException {
        // Each test uses its own phone, so the pushToken lookups never see the other test's user.
        final String phone = "13700000601";
        String token = registerUser(phone);
        AppPageDispatch.beginPushDeviceTokenUpdateServer(application);
        host.pump(2500);
        // no account token yet: nothing is sent, the service keeps trying
        assertNotNull(host.service(PushTokenService.class));
        assertNull(backend.pushToken(phone));
        assertFalse(AccountUtil.getInstance().isPushTokenUpdate());

        AccountUtil.getInstance().setToken(token);
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.service(PushTokenService.class) == null;
            }
        }));
        // (a timer left by an earlier test in this JVM may have sent its own token for this user)
        assertNotNull(backend.pushToken(phone));
        assertTrue(AccountUtil.getInstance().isPushTokenUpdate());
    }

    @Test
    public void aServiceEndedBeforeTheUploadSendsNothingMore() throws IOException {
        final String phone = "13700000602";
        String token = registerUser(phone);
        AppPageDispatch.beginPushDeviceTokenUpdateServer(application);
        host.pump(500);
        application.stopService(new Intent(application, PushTokenService.class));
        // This short pump lets the stop take effect before the service is looked up.
        host.pump(100);
        assertNull(host.service(PushTokenService.class));

        AccountUtil.getInstance().setToken(token);
        // The account token now exists, so this pump gives any timer still running time to upload.
        host.pump(3000);
        assertNull(backend.pushToken(phone));
    }
}
