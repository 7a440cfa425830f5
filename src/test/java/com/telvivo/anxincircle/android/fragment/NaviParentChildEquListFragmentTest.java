/*
 * Drives the child-equipment list against accounts built through server calls. One test has the
 * user's own children plus a friend's child entrusted to the user, and checks the row order, the
 * reload after a child is added and where a tapped row leads. The other checks that a full first
 * page still pages on. Each test sets the user's token on AccountUtil before launching the
 * fragment in FragmentHostActivity, so the list loads for that user.
 */
package com.telvivo.anxincircle.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.host.FragmentHostActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** G1: the child-equipment list: own children, a divider, then children entrusted to the user. */
public class NaviParentChildEquListFragmentTest extends UsersAppTest {

    @Test
    public void listsOwnChildrenAboveEntrustedOnesAndARowOpensItsHolders() throws IOException {
        // The entrust steps below keep a fixed order: the two users become friends, the friend
        // applies, then the user reads the message for the application and replies to it.
        String me = newUser();
        perfect(me, "张三", newDeviceId());
        final int equId = addChild(me, newDeviceId(), "大宝");
        addChild(me, newDeviceId(), "二宝");
        String friend = newUser();
        perfect(friend, "李四", newDeviceId());
        int friendsChild = addChild(friend, newDeviceId(), "小虎");
        befriend(friend, me);
        result("user_applyEntrust", "token", friend, "otherUserId", "" + userId(me), "equId", "" + friendsChild,
                "authorizeType", "2");
        // The message at index 0 is read to get the application's userApplyId, because the reply
        // takes that id rather than the message id.
        int applyId = result("user_getMsgInfo", "token", me, "msgId",
                "" + messages(me).get(0).getAsJsonObject().get("msgId").getAsInt()).get("userApplyId").getAsInt();
        // The reply with staute 2 is what brings the friend's child into this user's list, as the
        // wait below expects.
        result("user_replyEntrustApply", "token", me, "userApplyId", "" + applyId, "staute", "2", "safeDistance", "20");
        AccountUtil.getInstance().setToken(me);

        host.launch(FragmentHostActivity.intent(application, NaviParentChildEquListFragment.class));
        // The wait is on the last expected row, the entrusted child, before any row is checked.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("小虎");
            }
        }));
        RecyclerView rows = Screens.list();
        // Four laid-out rows: two own children, the divider, which has no tv_title, and the
        // entrusted child.
        assertEquals(4, rows.getChildCount());
        assertEquals("大宝", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("二宝", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertNull(rows.getChildAt(2).findViewById(R.id.tv_title));
        assertEquals("小虎", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_title)).getText().toString());

        // a third own child, and the list refreshed as after adding it: the divider moves down one
        addChild(me, newDeviceId(), "三宝");
        // Without this event the open list has no cause to reload, and the count would stay at
        // four.
        DispatchEventBusUtils.sendMsg_refresh_deviceBindingList();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Five rows: three own children, the divider and the entrusted child. The checks
                // after this reuse the earlier rows reference, so they assume the same
                // RecyclerView is still shown.
                return Screens.list().getChildCount() == 5;
            }
        }));
        assertEquals("三宝", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
        assertNull(rows.getChildAt(3).findViewById(R.id.tv_title));

        // Tapping an own child must open GeneralTitleBackActivity with that child's id as a string
        // extra. equId is final so the condition can read it.
        Screens.click("大宝");
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof GeneralTitleBackActivity
                        && ("" + equId).equals(host.top().getIntent().getStringExtra("key_equ_id"));
            }
        }));
    }

    @Test
    public void aFullFirstPageWithTheDividerStillLoadsTheNextPage() throws IOException {
        // Nine own children, the divider and two entrusted children make twelve items: 9 + 1 + 2 =
        // 12.
        String me = newUser();
        perfect(me, "张三", newDeviceId());
        for (int i = 1; i <= 9; i++) {
            addChild(me, newDeviceId(), "宝" + i);
        }
        String friend = newUser();
        perfect(friend, "李四", newDeviceId());
        befriend(friend, me);
        // Each round adds a friend's child, applies to entrust it and accepts it. Reading index 0
        // in both rounds relies on the newest message coming first.
        for (String name : new String[]{"小虎", "小龙"}) {
            result("user_applyEntrust", "token", friend, "otherUserId", "" + userId(me), "equId",
                    "" + addChild(friend, newDeviceId(), name), "authorizeType", "2");
            int applyId = result("user_getMsgInfo", "token", me, "msgId",
                    "" + messages(me).get(0).getAsJsonObject().get("msgId").getAsInt()).get("userApplyId").getAsInt();
            result("user_replyEntrustApply", "token", me, "userApplyId", "" + applyId, "staute", "2", "safeDistance", "20");
        }
        AccountUtil.getInstance().setToken(me);

        host.launch(FragmentHostActivity.intent(application, NaviParentChildEquListFragment.class));
        // Adapter counts are checked here, not laid-out child counts, because twelve items need
        // not all be on screen.
        final RecyclerView rows = Screens.list();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                // At least eleven accepts the first page, divider included, whether or not the
                // last item has come yet.
                return rows.getAdapter().getItemCount() >= 11;
            }
        }));
        // Scrolling far past the end reaches the list's end. The next wait then needs exactly
        // twelve, so a missing or doubled item fails.
        rows.scrollBy(0, 100000);
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return rows.getAdapter().getItemCount() == 12;
            }
        }));
    }
}
