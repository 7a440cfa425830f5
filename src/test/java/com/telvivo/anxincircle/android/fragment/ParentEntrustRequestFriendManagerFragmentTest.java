/*
 * Checks answering a friend request from its message screen. Another user applies through
 * user_applyFriend. The test reads the request's detail with user_getMsgInfo into a MsgInfoBean
 * and launches GeneralTitleBackActivity with it under the asked user's token. Agreeing must close
 * the screen, show the success toast, leave one friend on the server and put a message of type 2
 * at the top of the requester's list.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F3: answering a friend request from its message. */
public class ParentEntrustRequestFriendManagerFragmentTest extends UsersAppTest {

    @Test
    public void agreeMakesFriendsTellsTheRequesterAndCloses() throws IOException {
        final String me = newUser();
        String other = newUser();
        result("user_applyFriend", "token", other, "otherUserId", "" + userId(me));
        // The request is the newest message of the user being asked.
        int msgId = messages(me).get(0).getAsJsonObject().get("msgId").getAsInt();
        MsgInfoBean bean = new Gson().fromJson(result("user_getMsgInfo", "token", me, "msgId", "" + msgId), MsgInfoBean.class);
        // The token is set after all backend calls and before the launch, so the screen acts as
        // the user being asked.
        AccountUtil.getInstance().setToken(me);

        final Activity screen = host.launch(new Intent(application, GeneralTitleBackActivity.class)
                .putExtra("key_type", GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_REQUEST_FRIEND_MANAGER)
                .putExtra("key_msginfobean", bean));
        // The prompt text is shown only when the bean has reached the screen.
        assertTrue(Screens.shows("请求添加您为她的好友"));
        Screens.view(R.id.tv_sure).performClick();
        assertTrue(host.waitFor(5000, new com.telvivo.anxincircle.android.host.Host.Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        }));
        // The success toast is read after the screen closes, as it is the latest toast shown.
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, result("user_findFriendList", "token", me, "pageNum", "1", "pageSize", "10")
                .getAsJsonArray("list").size());
        // Type 2 is the notice the requester gets, and the search test builds its agreement push
        // with the same type.
        assertEquals(2, messages(other).get(0).getAsJsonObject().get("type").getAsInt());
    }
}
