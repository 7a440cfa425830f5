/*
 * Sets up an accepted entrust through backend calls, opens the holder list for the child and
 * checks that cancelling removes the holder both on screen and on the server. The owner asks a
 * friend to take the child with authorizeType 2. The friend then reads the message to get its
 * userApplyId and accepts with staute 2 and a safe distance. Only after that does the list have a
 * holder to cancel.
 */
package com.telvivo.anxincircle.android.fragment;

import android.content.Intent;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G3: the holders of an own child, and ending an entrust. */
public class ParentEntrustMotherListFragmentTest extends UsersAppTest {

    @Test
    public void cancelEndsTheEntrust() throws IOException {
        final String me = newUser();
        perfect(me, "张三", newDeviceId());
        // addChild returns the server's equId, which the entrust calls and the list screen take as
        // a string.
        final int equId = addChild(me, newDeviceId(), "大宝");
        String friend = newUser();
        perfect(friend, "李四", newDeviceId());
        befriend(me, friend);
        result("user_applyEntrust", "token", me, "otherUserId", "" + userId(friend), "equId", "" + equId,
                "authorizeType", "2");
        // The friend's newest message is the entrust request, and its detail holds the userApplyId
        // that the reply needs.
        int applyId = result("user_getMsgInfo", "token", friend, "msgId",
                "" + messages(friend).get(0).getAsJsonObject().get("msgId").getAsInt()).get("userApplyId").getAsInt();
        result("user_replyEntrustApply", "token", friend, "userApplyId", "" + applyId, "staute", "2", "safeDistance", "20");
        AccountUtil.getInstance().setToken(me);

        // The list is a GeneralTitleBackActivity chosen by key_type, and key_equ_id names the
        // child whose holders it shows.
        host.launch(new Intent(application, GeneralTitleBackActivity.class)
                .putExtra("key_type", GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_MOTHER_LIST)
                .putExtra("key_equ_id", "" + equId));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("李四");
            }
        }));
        // The cancel button opens a confirm dialog, and the pump lets it show before ok_btn is
        // looked up.
        Screens.click("取消委托");
        host.pump(300);
        Screens.view(R.id.ok_btn).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !Screens.shows("李四");
            }
        }));
        // After the cancel the child has no holders on the server, and the friend's own device
        // list holds one entry.
        assertEquals(0, result("user_findMotherEquList", "token", me, "equId", "" + equId, "pageNum", "1",
                "pageSize", "10").getAsJsonArray("list").size());
        assertEquals(1, result("user_findOwerEquList", "token", friend, "pageNum", "1", "pageSize", "10")
                .getAsJsonArray("list").size());
    }
}
