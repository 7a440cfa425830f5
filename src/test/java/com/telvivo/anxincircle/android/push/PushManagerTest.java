/*
 * Exercises PushManager through the push library's agent. Registration must yield a push token,
 * delivering a message must post a notification and an EventBus event, and clicking one must open
 * the screen for its message. Messages are built by push with the msgId, token and type extras the
 * app reads, pointing at real backend messages created through UsersAppTest so the app can load
 * them. NewMessageFlag is registered only around the deliver call, so it records only events
 * posted during delivery.
 */
package com.telvivo.anxincircle.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.event.EventNavigationParentFragment;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.io.IOException;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F2: push registration, a message arriving while the message centre is open, a notification click. */
public class PushManagerTest extends UsersAppTest {

    /**
     * Keeps the Boolean from the last "message_new_state" event. It stays null if none arrives,
     * which the assertions tell apart from false.
     */
    public static class NewMessageFlag {
        Boolean state;

        @Subscribe
        public void onEvent(EventNavigationParentFragment event) {
            if (event.getType().equals("message_new_state")) {
                state = (Boolean) event.getObject();
            }
        }
    }

    /**
     * All extras are strings, so numbers go as decimal text; for example, msgId 17 and type 1
     * become "17" and "1".
     */
    private static UMessage push(String token, int msgId, int type) {
        UMessage message = new UMessage();
        message.title = "安心圈";
        message.text = "您有一条新消息";
        message.extra = new HashMap<>();
        message.extra.put("msgId", "" + msgId);
        message.extra.put("token", token);
        message.extra.put("type", "" + type);
        return message;
    }

    @Test
    public void arrivalPostsTheNotificationFlagsNewMessagesAndReloadsTheList() throws IOException {
        PushManager.getInstance().initPush(application);
        // After initPush the saved push token must be 32 lowercase hex characters.
        assertTrue(AccountUtil.getInstance().getPushToken().matches("[0-9a-f]{32}"));

        String me = newUser();
        AccountUtil.getInstance().setToken(me);
        host.launch(new Intent(application, GeneralTitleBackActivity.class)
                .putExtra("key_type", GeneralTitleBackActivity.TYPE_MESSAGE_LIST_PARENT));
        final android.support.v4.widget.SwipeRefreshLayout list = Screens.view(com.telvivo.anxincircle.android.R.id.rrv_refresh_recycleview);
        // Waits for the list's first load to end, so the text checked at the end comes from the
        // reload the push causes.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !list.isRefreshing();
            }
        }));
        String other = newUser();
        // The friend application creates a message for me on the server; its id is read so the
        // push refers to a real message.
        result("user_applyFriend", "token", other, "otherUserId", "" + userId(me));
        int msgId = messages(me).get(0).getAsJsonObject().get("msgId").getAsInt();

        NewMessageFlag flag = new NewMessageFlag();
        EventBus.getDefault().register(flag);
        try {
            // The finally block unregisters the flag even if delivery throws, so it never receives
            // events from later tests.
            PushAgent.getInstance(application).deliver(push(me, msgId, 1));
        } finally {
            EventBus.getDefault().unregister(flag);
        }
        assertEquals(Boolean.TRUE, flag.state);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, since nothing else in this test posts one.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The list reloads after delivery; the wait passes once the new request's text appears.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("申请添加你为好友");
            }
        }));
    }

    @Test
    public void arrivalWithoutExtrasStillNotifiesAndFlagsNewMessages() {
        PushManager.getInstance().initPush(application);
        UMessage message = new UMessage();
        message.title = "安心圈";
        message.text = "系统通知";
        NewMessageFlag flag = new NewMessageFlag();
        EventBus.getDefault().register(flag);
        try {
            // A message with no extras map must still notify and set the flag.
            PushAgent.getInstance(application).deliver(message);
        } finally {
            EventBus.getDefault().unregister(flag);
        }
        assertEquals(Boolean.TRUE, flag.state);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void clickOnAnEntrustRequestOpensItsScreen() throws IOException {
        String owner = newUser();
        perfect(owner, "王芳", newDeviceId());
        int equId = addChild(owner, newDeviceId(), "小宝");
        String me = newUser();
        // The request below is sent to a friend, using the equId of a child bound under the
        // owner's completed profile.
        befriend(owner, me);
        result("user_applyEntrust", "token", owner, "otherUserId", "" + userId(me), "equId", "" + equId,
                "authorizeType", "2");
        int msgId = messages(me).get(0).getAsJsonObject().get("msgId").getAsInt();
        AccountUtil.getInstance().setToken(me);

        // Uses the click path rather than deliver; the wait passes once the opened screen shows
        // the names set up above.
        PushAgent.getInstance(application).click(push(me, msgId, 5));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("王芳已将子机小宝永久委托给您");
            }
        }));
    }
}
