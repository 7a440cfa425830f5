/*
 * Drives the teacher info screen through the host harness against the backend, checking results by
 * reading the server again. A user is created and given a profile over the API, then the activity
 * is launched. The edit test waits for the profile to load after launch before it touches any
 * field. The second test makes no server call of its own. It expects the client to refuse the
 * submit and keep the screen on top.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C5: the teacher's info form: edit mode loads the profile and saves a picked photo and a new name; a
 * form without a photo is refused. Its first-time submit is driven by D9's test.
 */
public class TeacherInforInputActivityTest extends UsersAppTest {

    @Test
    public void editModeShowsTheProfileAndSavesAPickedPhotoAndName() throws IOException {
        String me = newUser();
        // Seeds the profile on the server first so the edit screen has known values to load;
        // realname, tel and kindergarten are read back below from et_name, et_phone and
        // et_address.
        callMultipart("user_editUserInfo", "token", me, "realname", "王老师", "tel", "13712345678",
                "kindergarten", "阳光幼儿园");
        AccountUtil.getInstance().setToken(me);
        // The edit-mode extra set to true makes the screen load the existing profile and label its
        // button 保存, as asserted below.
        final Activity edit = host.launch(new Intent(application, TeacherInforInputActivity.class)
                .putExtra("key_user_info_edit_model", true));
        // Polls on the address field alone; once it shows the seeded kindergarten, the name and
        // phone are asserted directly.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return ((EditText) Screens.view(R.id.et_address)).getText().toString().equals("阳光幼儿园");
            }
        }));
        assertEquals("王老师", ((EditText) Screens.view(R.id.et_name)).getText().toString());
        assertEquals("13712345678", ((EditText) Screens.view(R.id.et_phone)).getText().toString());
        assertEquals("保存", ((TextView) Screens.view(R.id.btn_submit)).getText().toString());

        // The photo is picked before the rename so one submit carries both changes.
        pickPhoto(Screens.view(R.id.ll_avatarPart));
        ((EditText) Screens.view(R.id.et_name)).setText("李老师");
        Screens.view(R.id.btn_submit).performClick();
        // The activity finishing is the only signal taken that the save round-trip completed.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return edit.isFinishing();
            }
        }));
        JsonObject user = result("user_getUserInfo", "token", me);
        assertEquals("李老师", user.get("realname").getAsString());
        // headimg holds an image id; the stored bytes are fetched and their first two checked, so
        // the picked file's content was uploaded and not only an id set.
        byte[] head = backend.image(user.get("headimg").getAsInt());
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void aFormWithoutPhotoIsRefused() {
        host.launch(new Intent(application, TeacherInforInputActivity.class));
        ((EditText) Screens.view(R.id.et_name)).setText("王老师");
        ((EditText) Screens.view(R.id.et_phone)).setText("13712345678");
        ((EditText) Screens.view(R.id.et_address)).setText("阳光幼儿园");
        Screens.view(R.id.btn_submit).performClick();
        // A fixed pump rather than a wait, since a refusal leaves no state change to poll for; the
        // toast asks for a photo and the screen stays on top.
        host.pump(300);
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof TeacherInforInputActivity);
    }
}
