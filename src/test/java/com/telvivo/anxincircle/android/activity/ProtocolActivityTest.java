/*
 * Checks that both agreement pages open as ProtocolActivity with the right title and local asset
 * URL. One is reached through the clickable link in the first-run protocol dialog on
 * WelcomeActivity, the other through the privacy row of SystemSettingActivity. assertShows checks
 * the top activity, its action bar title and the WebView's last loaded URL. It also checks that
 * the URL names a file that exists among the app's assets.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A3: the agreements, opened from the first-run protocol dialog and from the system settings. */
public class ProtocolActivityTest extends AppTest {

    /**
     * Called after a pump, so the newly opened page is already the top activity.
     */
    private void assertShows(String title, String url) throws IOException {
        Activity page = host.top();
        assertTrue(page instanceof ProtocolActivity);
        assertEquals(title, ((ProtocolActivity) page).getSupportActionBar().getTitle());
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page is one of the app's assets
        page.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void theProtocolDialogLinkOpensTheUserAgreement() throws IOException {
        host.launch(new Intent(application, WelcomeActivity.class));
        // The dialog is the latest one shown, which the welcome screen opens on launch. Its
        // message view is the first child of the appcompat custom panel.
        AlertDialog protocol = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = (TextView) ((ViewGroup) protocol.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        Spanned spanned = (Spanned) text.getText();
        // Walks every clickable span and clicks only the one whose covered text equals the user
        // agreement's link text, so the other links in the message are not followed.
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals("《用户服务协议》")) {
                link.onClick(text);
            }
        }
        host.pump(500);
        assertShows("用户协议", "file:///android_asset/user_agree.html");
    }

    @Test
    public void theSettingsRowOpensThePrivacyAgreement() throws IOException {
        // Clicks the privacy row straight after launching the settings page. The 500 ms pump lets
        // the protocol page open.
        host.launch(new Intent(application, SystemSettingActivity.class)).findViewById(R.id.ll_protocol_2).performClick();
        host.pump(500);
        assertShows("隐私协议", "file:///android_asset/secret_agree.html");
    }
}
