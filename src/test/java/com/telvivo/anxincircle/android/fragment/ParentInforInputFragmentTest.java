/*
 * Checks editing the parent profile from the settings tab. It reuses
 * NaviSettingHomeFragmentTest.openSettingsTab, opens ParentInforInputActivity from the head row
 * and waits for the fields loaded from the server. It then changes the name, picks a photo and
 * submits. Success means the navigation screen is back on top with the new name, the toast reads
 * success, and the server holds both the new realname and a JPEG head image.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.activity.ParentInforInputActivity;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C4: the settings head opens the profile in edit mode; a new name and photo go to user_editUserInfo. */
public class ParentInforInputFragmentTest extends AppTest {

    @Test
    public void editedNameAndPickedPhotoAreSavedAndShownOnSettings() throws IOException {
        final Activity navigation = NaviSettingHomeFragmentTest.openSettingsTab(host, "13900000421", "A0000000C421");
        navigation.findViewById(R.id.ll_head_img).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof ParentInforInputActivity;
            }
        }));
        final Activity edit = host.top();
        // The birthday sent by openSettingsTab shows once the profile has loaded, and the name and
        // phone are read only after that.
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return ((TextView) edit.findViewById(R.id.tv_both_date)).getText().toString().equals("1990-01-01");
            }
        }));
        assertEquals("张三", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13900000421", ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_name)).setText("李四");
        // pickPhoto gives the avatar part an image before submit.
        pickPhoto(edit.findViewById(R.id.avatarPart));
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Both parts must hold: the edit screen has closed back to navigation, and the
                // navigation screen shows the new name.
                return host.top() instanceof NavigationActivity
                        && ((TextView) navigation.findViewById(R.id.tv_name)).getText().toString().equals("李四");
            }
        }));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        // The user is read again from the server by token, to confirm that the edit was saved and
        // not only shown.
        JsonObject user = call("user_getUserInfo", "token", AccountUtil.getInstance().getToken()).getAsJsonObject("result");
        assertEquals("李四", user.get("realname").getAsString());
        // headimg is an image id, and the stored bytes start with 0xFF 0xD8, the JPEG
        // start-of-image marker.
        byte[] head = backend.image(user.get("headimg").getAsInt());
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }
}
