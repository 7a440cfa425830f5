/*
 * Tests the message centre's two lists. The push list comes from the server. A second user sends
 * me a friend request, and the list must show it, mark it read on the server, open the request on
 * a tap and delete it on long press and confirm. The hardware list comes from the local store. A
 * battery alert written through MessageUtil must be listed once after a pull to refresh and
 * deleted on tap and confirm. storedMessages reads that store through its callback to check it
 * from outside the screen.
 */
package com.telvivo.anxincircle.android.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.db.dbhelp.SqliteManager;
import com.telvivo.anxincircle.android.db.model.Message;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.MessageUtil;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** F1: the message centre, its push list (server messages) and its hardware list (local). */
public class MessageListParentFragmentTest extends UsersAppTest {

    /**
     * Set by friendRequestToMe and read by the server checks in the tests.
     */
    private String me;

    /**
     * key_type selects which list GeneralTitleBackActivity shows.
     */
    private void openMessages(int type) {
        host.launch(new Intent(application, GeneralTitleBackActivity.class).putExtra("key_type", type));
    }

    private void await(final String text) {
        // The awaited text also labels the assertion.
        assertTrue("shows " + text, host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows(text);
            }
        }));
    }

    /**
     * The request goes from the other user to me; the app token is set to me only afterwards so
     * the app acts as the receiver.
     */
    private String friendRequestToMe() throws IOException {
        me = newUser();
        String other = newUser();
        result("user_applyFriend", "token", other, "otherUserId", "" + userId(me));
        AccountUtil.getInstance().setToken(me);
        return other;
    }

    @Test
    public void pushListMarksUnreadAsReadAndATapOpensTheRequest() throws IOException {
        friendRequestToMe();
        openMessages(GeneralTitleBackActivity.TYPE_MESSAGE_LIST_PARENT);
        await("申请添加你为好友");
        // statue reaching 0 is taken as every message read; an IO error fails the test at once
        // instead of polling on.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                try {
                    return result("user_checkMsg", "token", me).get("statue").getAsInt() == 0;
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }));

        Screens.click("申请添加你为好友");
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                // The tap must open the friend-request manager page, checked by the key_type of
                // the new top activity.
                return host.top().getIntent().getIntExtra("key_type", 0)
                        == GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_REQUEST_FRIEND_MANAGER;
            }
        }));
        assertTrue(Screens.shows("请求添加您为她的好友"));
    }

    @Test
    public void longPressAndOkDeletesThePushMessage() throws IOException {
        friendRequestToMe();
        openMessages(GeneralTitleBackActivity.TYPE_MESSAGE_LIST_PARENT);
        await("申请添加你为好友");
        Screens.longClick("申请添加你为好友");
        host.pump(300);
        Screens.view(R.id.ok_btn).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !Screens.shows("申请添加你为好友");
            }
        }));
        // messages reads from the server, so the delete went beyond the screen.
        assertEquals(0, messages(me).size());
    }

    @Test
    public void hardwareMessageIsListedOnceAfterAPullAndATapDeletesIt() throws ReflectiveOperationException {
        // the local store outlives the application between tests
        for (Message message : storedMessages()) {
            // Empties the store so the count of 1 below counts only this test's alert.
            MessageUtil.getInstance().deleteMessage(message.getId());
        }
        // A 30% battery alert for the master, listed as 主机电量还剩30%.
        MessageUtil.getInstance().alertBattery("主机", 30);
        openMessages(GeneralTitleBackActivity.TYPE_MESSAGE_LIST_HARDWARE);
        await("主机电量还剩30%");
        // the user pulls the list down
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(Screens.view(R.id.rrv_refresh_recycleview))).onRefresh();
        host.pump(300);
        // One item after the refresh: the reload must not list the alert twice.
        assertEquals(1, Screens.list().getAdapter().getItemCount());
        Screens.click("主机电量还剩30%");
        host.pump(300);
        // The tap asks for delete confirmation.
        Screens.view(R.id.ok_btn).performClick();
        host.pump(300);
        assertFalse(Screens.shows("主机电量还剩30%"));
        assertEquals(0, storedMessages().size());
    }

    /**
     * Collects through the callback and pumps 100 ms so it has run; returning before that could
     * give an empty list.
     */
    private List<Message> storedMessages() {
        final List<Message> stored = new ArrayList<>();
        MessageUtil.getInstance().getAllMessage(new SqliteManager.OnMessageListListener() {
            @Override
            public void callBack(List<Message> messageList) {
                stored.addAll(messageList);
            }
        });
        host.pump(100);
        return stored;
    }
}
