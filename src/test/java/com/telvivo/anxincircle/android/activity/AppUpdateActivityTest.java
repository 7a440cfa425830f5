/*
 * Covers the update prompt shown after the welcome page: the test backend's offered version,
 * forced version and download URL are set through anxincircle.backend.* system properties, which
 * clearVersion removes after each test because they are process-wide. updateDialog launches
 * WelcomeActivity, accepts the protocol dialog with its positive button, and waits for the next
 * dialog, the update prompt. Each test then presses one button and checks the intent that leaves
 * the app through host.outside(), or which pages remain.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A2: the update dialog's buttons, and AppUpdateActivity's download handed to the installer. */
public class AppUpdateActivityTest extends AppTest {

    @After
    public void clearVersion() {
        System.clearProperty("anxincircle.backend.version");
        System.clearProperty("anxincircle.backend.forceVersion");
        System.clearProperty("anxincircle.backend.url");
    }

    /** The server offers version 23 at url; the user agrees to the protocol; the update dialog. */
    private AlertDialog updateDialog(String url) {
        System.setProperty("anxincircle.backend.version", "23");
        System.setProperty("anxincircle.backend.updateInfo", "修复问题");
        System.setProperty("anxincircle.backend.url", url);
        host.launch(new Intent(application, WelcomeActivity.class));
        final AlertDialog protocol = (AlertDialog) ShadowDialog.getLatestDialog();
        protocol.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Dialogs are compared by identity: any dialog newer than the protocol one is
                // taken as the update prompt.
                return ShadowDialog.getLatestDialog() != protocol;
            }
        }));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void updateNowDownloadsTheFileAndHandsItToTheInstaller() throws IOException {
        // 20000 bytes all set to 7 serve as the package body; uploading them as the user's headimg
        // makes the server serve these exact bytes at BASE_IMAGE_URL plus the returned image id.
        byte[] apk = new byte[20000];
        Arrays.fill(apk, (byte) 7);
        String token = registerUser(newPhone());
        callMultipart("user_editUserInfo", "headimg", apk, "token", token);
        String id = call("user_getUserInfo", "token", token).getAsJsonObject("result").get("headimg").getAsString();

        // The negative button starts the in-app download through AppUpdateActivity.
        updateDialog(F.BASE_IMAGE_URL + id).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Waits up to 10 s for the first intent to leave the app, the one handed to the
                // installer.
                return !host.outside().isEmpty();
            }
        }));
        Intent install = host.outside().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package must be saved as APP_NAME.apk in the app's external Downloads directory and
        // given out through the FileProvider authority as a content URI.
        File file = new File(application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Keys.APP_NAME + ".apk");
        assertEquals(FileProvider.getUriForFile(application, "com.telvivo.anxincircle.android.fileprovider", file),
                install.getData());
        // Byte-for-byte equal to the upload, so the whole body was downloaded and written.
        assertArrayEquals(apk, read(new FileInputStream(file)));
        // Both pages are gone once the installer has been handed the file.
        assertFalse(host.shows(AppUpdateActivity.class));
        assertFalse(host.shows(WelcomeActivity.class));
    }

    @Test
    public void localDownloadOpensTheUrlInTheBrowser() {
        // The neutral button, local download, hands the URL itself out of the app instead of
        // downloading it.
        updateDialog("http://example.invalid/app.apk").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.pump(300);
        assertEquals(Uri.parse("http://example.invalid/app.apk"), host.outside().get(0).getData());
        assertFalse(host.shows(WelcomeActivity.class));
    }

    @Test
    public void laterGoesOnToTheMainPage() {
        AlertDialog update = updateDialog("http://example.invalid/app.apk");
        assertEquals("更新提示", title(update));
        // In the normal prompt the positive button is the later choice and moves on to
        // MainActivity.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof MainActivity;
            }
        }));
    }

    @Test
    public void forcedUpdateOnlyLetsTheUserCloseTheApp() {
        // With forceVersion set to 22 the prompt takes the forced title, and its positive button
        // closes the app: neither WelcomeActivity nor MainActivity remains.
        System.setProperty("anxincircle.backend.forceVersion", "22");
        AlertDialog update = updateDialog("http://example.invalid/app.apk");
        assertEquals("您的版本过低，请更新后再使用", title(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(500);
        assertFalse(host.shows(WelcomeActivity.class));
        assertFalse(host.shows(MainActivity.class));
    }

    /**
     * Reads the stream to its end into a byte array and closes it; the loop stops at -1, the
     * end-of-stream value, as 0 cannot come back for a non-empty buffer.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
