/*
 * Drives the system settings page, each time for a newly registered user. It covers the contact
 * and about pages with the app version, and feedback with its character counter, refusal of empty
 * text and delivery to the backend. It covers the push switch mirroring and changing the server's
 * is_push, the cache size display and clearing, and logout from the navigation's settings tab.
 * Each test keeps its user's token in the token field so the server can be queried after the UI
 * acts.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** H1-H4 from the system settings page, and B5 logout from it. */
public class SystemSettingActivityTest extends AppTest {

    /**
     * Set by openSettings or by a test itself. It is used to build unique feedback text and to
     * query the server after the UI acts.
     */
    private String token;

    /**
     * Saves the token before launching, so the page opens for this user.
     */
    private Activity openSettings() throws IOException {
        token = registerUser(newPhone());
        AccountUtil.getInstance().setToken(token);
        return host.launch(new Intent(application, SystemSettingActivity.class));
    }

    /**
     * Clicks a row, pumps 300 ms so the opened page can start, and returns whatever activity is
     * then on top.
     */
    private Activity openRow(Activity settings, int row) {
        settings.findViewById(row).performClick();
        host.pump(300);
        return host.top();
    }

    /**
     * Reads the title from the support action bar, so the page must be an AppCompatActivity with
     * one.
     */
    private String title(Activity page) {
        return ((AppCompatActivity) page).getSupportActionBar().getTitle().toString();
    }

    private void await(Host.Condition condition) {
        assertTrue(host.waitFor(5000, condition));
    }

    @Test
    public void contactAndAboutUsShowTheirPagesWithTheAppVersion() throws IOException {
        Activity settings = openSettings();
        Activity contact = openRow(settings, R.id.ll_contract_us);
        assertEquals("联系我们", title(contact));
        assertTrue(contact.findViewById(R.id.ll_qq).isShown());
        // The contact page is finished so the settings page is on top again for the next row
        // click.
        contact.finish();
        host.pump(300);
        Activity about = openRow(settings, R.id.ll_about_us);
        assertEquals("关于我们", title(about));
        // "1.2" is the version name the about page must show.
        assertEquals("1.2", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void feedbackCountsCharactersRefusesEmptyTextAndSendsIt() throws IOException {
        final Activity feedback = openRow(openSettings(), R.id.ll_feedback);
        assertEquals("意见反馈", title(feedback));
        // Submitting empty text only raises a toast, and the page must stay open.
        feedback.findViewById(R.id.btn_submit_login).performClick();
        assertEquals("请描述您的问题", ShadowToast.getTextOfLatestToast());
        host.pump(300);
        assertFalse(feedback.isFinishing());
        // The first 8 characters of the token make the content unique to this run, so the backend
        // check matches this very submission.
        String content = "反馈内容 " + token.substring(0, 8);
        ((EditText) feedback.findViewById(R.id.et_subject)).setText(content);
        // The counter shows the typed length over 200. For example, the 5-character prefix plus 8
        // token characters gives 13 characters and "13/200".
        assertEquals(content.length() + "/200", ((TextView) feedback.findViewById(R.id.extra_num)).getText().toString());
        feedback.findViewById(R.id.btn_submit_login).performClick();
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                return feedback.isFinishing();
            }
        });
        // The backend's record of feedback must contain the sent text once the page has closed.
        assertTrue(backend.feedback().toString().contains(content));
    }

    @Test
    public void pushSwitchShowsAndChangesTheServerSetting() throws IOException {
        String phone = newPhone();
        token = registerUser(phone);
        // Sets is_push to 2 on the server before opening, so the switch is expected to start
        // unchecked.
        call("user_editData", "token", token, "is_push", "2");
        AccountUtil.getInstance().setToken(token);
        Activity settings = host.launch(new Intent(application, SystemSettingActivity.class));
        final Switch notice = (Switch) settings.findViewById(R.id.notice);
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                return !notice.isChecked();
            }
        });
        // Clicking the row, not the switch itself, toggles the setting. Once the switch is
        // checked, the server's is_push must read 1.
        settings.findViewById(R.id.ll_push_enable).performClick();
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                return notice.isChecked();
            }
        });
        assertEquals(1, call("user_getInfo", "token", token).getAsJsonObject("result").get("is_push").getAsInt());
    }

    @Test
    public void clearCacheShowsTheSizeAndEmptiesTheCache() throws IOException {
        // Writes 10 * 1024 = 10240 bytes into the cache directory before opening, which the page
        // shows as "10.00KB".
        File cached = new File(application.getCacheDir(), "img.cache");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[10 * 1024]);
        out.close();
        Activity settings = openSettings();
        TextView size = (TextView) settings.findViewById(R.id.tv_cache_size);
        assertEquals("10.00KB", size.getText().toString());
        settings.findViewById(R.id.ll_clear_cache).performClick();
        host.pump(300);
        // Clearing needs the confirmation dialog's ok button. Afterwards the label reads "0KB" and
        // the file is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        host.pump(300);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void logoutEndsTheSessionAndGoesBackToTheStart() throws IOException {
        // Marks the protocol as agreed before WelcomeActivity is launched as the bottom of the
        // stack.
        AccountUtil.getInstance().setProtocolAgree(true);
        host.launch(new Intent(application, WelcomeActivity.class));
        token = registerUser(newPhone());
        AccountUtil.getInstance().setToken(token);
        Activity navigation = host.launch(new Intent(application, NavigationActivity.class));
        ((RadioGroup) navigation.findViewById(R.id.group)).getChildAt(2).performClick();
        // The settings row lives on the page of the third tab, index 2, so the pump lets that page
        // come up first.
        host.pump(500);
        Activity settings = openRow(navigation, R.id.ll_system_setting);
        assertTrue(settings instanceof SystemSettingActivity);
        settings.findViewById(R.id.btn_submit_loginout).performClick();
        host.pump(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout asks for confirmation first, and the dialog's title is checked before ok is
        // clicked.
        assertEquals("确定注销登录！", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        confirm.findViewById(R.id.ok_btn).performClick();
        // After confirming, MainActivity must be on top with navigation gone, then settings must
        // be gone and the saved token null.
        await(new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof MainActivity && !host.shows(NavigationActivity.class);
            }
        });
        assertFalse(host.shows(SystemSettingActivity.class));
        assertNull(AccountUtil.getInstance().getToken());
        // Querying the server with the old token is expected to return 7 in key.
        assertEquals(7, call("user_getInfo", "token", token).get("key").getAsInt());
    }
}
