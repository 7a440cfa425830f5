/*
 * Walks a limited entrust from the child list to a user who is not yet a friend. It passes through
 * the time setting screen, the friend search in the toolbar and the friend request, then makes the
 * entrust offer once the friend agrees. Screens are told apart by their key_type extra through
 * awaitScreen, and menu actions are fired by id on the top BaseActivity. Agreements reach the app
 * as UMessage pushes built by agreement and delivered through PushAgent. An earlier friend's
 * agreement is replayed first and must not start the offer; only the searched friend's agreement
 * leads to the entrust prompt.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.host.FragmentHostActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.widget.SearchEditText;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * G2: a limited entrust started from the child list: the time set, the friend search, the friend
 * request, and once it is agreed the entrust request to the new friend.
 */
public class SearchParentFriendListFragmentTest extends UsersAppTest {

    /**
     * Waits up to five seconds for the text anywhere on screen, and the failure message names the
     * missing text.
     */
    private void await(final String text) {
        assertTrue("shows " + text, host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows(text);
            }
        }));
    }

    /**
     * Waits for the top screen's key_type to match, then pumps for 300 ms so its views settle
     * before use.
     */
    private void awaitScreen(final int type) {
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top().getIntent().getIntExtra("key_type", 0) == type;
            }
        }));
        host.pump(300);
    }

    /**
     * Runs a toolbar menu action of the top screen by id, as tapping it would.
     */
    private void menu(int id) {
        ((BaseActivity) host.top()).getToolbar().getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Builds the push for an agreed friend request, whose extra carries the message id, the token
     * and type 2, the type the requester receives in the friend request test.
     */
    private static UMessage agreement(String token, String msgId) {
        UMessage agreed = new UMessage();
        agreed.title = "安心圈";
        agreed.text = "同意了你的好友申请";
        agreed.extra = new HashMap<>();
        agreed.extra.put("msgId", msgId);
        agreed.extra.put("token", token);
        agreed.extra.put("type", "2");
        return agreed;
    }

    @Test
    public void limitedEntrustToANewFriend() throws IOException {
        String me = newUser();
        perfect(me, "张三", newDeviceId());
        addChild(me, newDeviceId(), "大宝");
        String friendPhone = newPhone();
        String friend = registerUser(friendPhone);
        perfect(friend, "李四", newDeviceId());
        // an earlier friend request of mine that 王五 agreed to
        String other = newUser();
        perfect(other, "王五", newDeviceId());
        befriend(me, other);
        // After befriend, my newest message is the earlier agreement, and it is kept to be
        // replayed later.
        String otherAgreed = "" + messages(me).get(0).getAsJsonObject().get("msgId").getAsInt();
        AccountUtil.getInstance().setToken(me);

        host.launch(FragmentHostActivity.intent(application, NaviParentChildEquListFragment.class));
        await("大宝");
        Screens.click("限时委托");
        // key_type 10 is the time setting screen, and its confirm leads to key_type 11, the friend
        // search.
        awaitScreen(10);
        menu(R.id.action_sure);
        awaitScreen(11);

        android.support.v7.widget.Toolbar toolbar = ((BaseActivity) host.top()).getToolbar();
        // The search field is a SearchEditText inside the toolbar, and each one found gets the
        // friend's phone.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof SearchEditText) {
                ((EditText) toolbar.getChildAt(i)).setText(friendPhone);
            }
        }
        menu(R.id.action_search);
        await("李四");
        // Tapping the result opens a confirm dialog; ok_btn sends the friend request, and a second
        // ok_btn closes the success dialog.
        Screens.click("李四");
        host.pump(300);
        Screens.view(R.id.ok_btn).performClick();
        await("好友申请成功！");
        Screens.view(R.id.ok_btn).performClick();

        // 王五's agreement arrives again while the request to 李四 waits: the flow waits for 李四
        PushAgent.getInstance(application).deliver(agreement(me, otherAgreed));
        // One second of pumping gives the replayed agreement time to act, and the added-friend
        // prompt must not appear.
        host.pump(1000);
        assertFalse(Screens.shows("您已添加"));

        JsonObject request = messages(friend).get(0).getAsJsonObject();
        // Type 1 marks the friend request at the top of the friend's messages.
        assertEquals(1, request.get("type").getAsInt());
        int applyId = result("user_getMsgInfo", "token", friend, "msgId", "" + request.get("msgId").getAsInt())
                .get("userApplyId").getAsInt();
        // The friend accepts on the server with staute 2, and only then is the agreement push for
        // my newest message delivered.
        result("user_replyFriendApply", "token", friend, "userApplyId", "" + applyId, "staute", "2");
        PushAgent.getInstance(application).deliver(agreement(me, "" + messages(me).get(0).getAsJsonObject().get("msgId").getAsInt()));

        // The prompt names both the new friend and the child, so it comes from the searched
        // friend's agreement.
        await("您已添加李四为好友，您是否要将子机大宝限时委托给李四吗？");
        final Activity entrust = host.top();
        Screens.view(R.id.tv_sure).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return entrust.isFinishing();
            }
        }));
        JsonObject offer = messages(friend).get(0).getAsJsonObject();
        JsonObject info = result("user_getMsgInfo", "token", friend, "msgId", "" + offer.get("msgId").getAsInt());
        // The offer is an entrust request of type 5 with authorizeType 1, the limited kind, where
        // permanent entrusts use 2.
        assertEquals(5, info.get("type").getAsInt());
        assertEquals(1, info.get("authorizeType").getAsInt());
        // Start and end come as year-month-day hour:minute, with one or two digits for every part
        // except the four-digit year.
        assertTrue(info.get("startTime").getAsString().matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}"));
        assertTrue(info.get("endTime").getAsString().matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}"));
    }
}
