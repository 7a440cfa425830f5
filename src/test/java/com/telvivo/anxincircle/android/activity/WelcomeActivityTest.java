/*
 * Exercises the welcome screen's consent dialog and what follows it. Agreeing stores the flag and,
 * after the version check, either opens the main screen or shows an update dialog when the backend
 * reports a newer version. Refusing finishes the activity. The backend version is passed through a
 * system property, which the @After hook clears so one test's value cannot leak into the next.
 * launchAndAgree is the shared agree path; it returns the consent dialog so a caller can tell a
 * later dialog apart from it.
 */
package com.telvivo.anxincircle.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: the launch screen's protocol consent, version check and update prompt. */
public class WelcomeActivityTest extends AppTest {

    @After
    public void clearVersion() {
        System.clearProperty("anxincircle.backend.version");
    }

    /**
     * Relies on the consent dialog being the latest dialog right after launch; the positive button
     * agrees, and the 500 ms pump lets the steps after consent start.
     */
    private AlertDialog launchAndAgree() {
        Activity welcome = host.launch(new android.content.Intent(application, WelcomeActivity.class));
        AlertDialog protocol = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(protocol.isShowing());
        protocol.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(500);
        assertNotNull(welcome);
        return protocol;
    }

    @Test
    public void agreeStoresConsentAndGoesToMainAfterTheVersionCheck() {
        launchAndAgree();
        assertTrue(AccountUtil.getInstance().isProtocolAgree());
        assertTrue(host.waitFor(3000, new com.telvivo.anxincircle.android.host.Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof MainActivity;
            }
        }));
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        // The property makes the backend report version 23, which this test expects to trigger the
        // update prompt.
        System.setProperty("anxincircle.backend.version", "23");
        final AlertDialog protocol = launchAndAgree();
        // Waits by identity: any latest dialog other than the consent one is taken as the update
        // dialog.
        assertTrue(host.waitFor(3000, new com.telvivo.anxincircle.android.host.Host.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != protocol;
            }
        }));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read from appcompat's alertTitle view inside the dialog.
        assertEquals("更新提示", ((TextView) update.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The update dialog must keep the user on the welcome screen rather than moving on to
        // main.
        assertFalse(host.top() instanceof MainActivity);
    }

    @Test
    public void exitFinishesWithoutStoringConsent() {
        Activity welcome = host.launch(new android.content.Intent(application, WelcomeActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump(200);
        // The negative button exits: the activity finishes and the consent flag stays false.
        assertTrue(welcome.isFinishing());
        assertFalse(AccountUtil.getInstance().isProtocolAgree());
    }

    @Test
    public void cancelledPermissionRequestShowsTheFailureToast() {
        // Denying coarse location means the app has to request it after consent, which leaves a
        // request to answer below.
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity welcome = host.launch(new android.content.Intent(application, WelcomeActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the request queued by the agree click is actually made before
        // it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // a cancelled or interrupted request comes back with empty arrays
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // Answers with the request's own code and permissions but empty results; the app must
        // treat this as failure and show the Bluetooth toast.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertEquals("App权限获取失败，无法正常启动蓝牙使用。", ShadowToast.getTextOfLatestToast());
    }
}
