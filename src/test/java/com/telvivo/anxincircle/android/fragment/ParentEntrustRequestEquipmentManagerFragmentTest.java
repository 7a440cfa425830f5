/*
 * Exercises the entrust request screen on both sides. The owner sends a permanent entrust, the
 * friend accepts it through the master device or declines it, and the owner sees a failure panel
 * that offers a retry. ownerWithChildAndFriend fills the four fields and must run first in every
 * test. Each screen is a GeneralTitleBackActivity with a MsgInfoBean extra: built by hand for the
 * send case, and otherwise read from user_getMsgInfo by openNewestMessage, so the screen gets the
 * same data that tapping the message would give. Results are checked through message types and
 * device lists on the server and through the simulated master's stored safe distance.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.model.MsgInfoBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F4: an entrust request, its acceptance over the master device or refusal, the result panels. */
public class ParentEntrustRequestEquipmentManagerFragmentTest extends UsersAppTest {

    /**
     * Token of the user who owns the child.
     */
    private String owner;
    /**
     * Token of the user who receives the entrust.
     */
    private String friend;
    /**
     * Device id of the child, checked later as the communication value of the entrusted device.
     */
    private String childId;
    /**
     * Server id of the child device, as returned by addChild.
     */
    private int equId;

    /**
     * Creates the owner with a master device and one child, then a second user with a master, and
     * makes the two friends so that the entrust runs between friends.
     */
    private void ownerWithChildAndFriend() throws IOException {
        owner = newUser();
        perfect(owner, "王芳", newDeviceId());
        childId = newDeviceId();
        equId = addChild(owner, childId, "小宝");
        friend = newUser();
        perfect(friend, "李四", newDeviceId());
        befriend(owner, friend);
    }

    /** The screen of the newest message of this user, as a tap on it opens it. */
    private Activity openNewestMessage(String token) throws IOException {
        // Index 0 is the newest message, and the detail call turns it into the full bean.
        int msgId = messages(token).get(0).getAsJsonObject().get("msgId").getAsInt();
        MsgInfoBean bean = new Gson().fromJson(result("user_getMsgInfo", "token", token, "msgId", "" + msgId), MsgInfoBean.class);
        // The token switches to the reader of the message before launch, so the screen acts as
        // that user.
        AccountUtil.getInstance().setToken(token);
        return host.launch(new Intent(application, GeneralTitleBackActivity.class)
                .putExtra("key_type", GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_REQUEST_EQUIPMENT_MANAGER)
                .putExtra("key_msginfobean", bean));
    }

    /**
     * Sends the owner's request straight to the server with authorizeType 2, matching the
     * permanent wording that the friend's screen shows.
     */
    private void requestEntrust() throws IOException {
        result("user_applyEntrust", "token", owner, "otherUserId", "" + userId(friend), "equId", "" + equId,
                "authorizeType", "2");
    }

    /**
     * Fails the test if the condition does not hold within the given number of milliseconds.
     */
    private void await(long millis, Host.Condition condition) {
        assertTrue(host.waitFor(millis, condition));
    }

    /**
     * Sets the distance field before tapping submit, because submit reads that field.
     */
    private void submitDistance(String distance) {
        ((EditText) Screens.view(R.id.et_distance)).setText(distance);
        Screens.view(R.id.btn_submit_distance).performClick();
    }

    @Test
    public void requestSendsTheApplicationToTheFriend() throws IOException {
        ownerWithChildAndFriend();
        // No message exists yet, so the bean is filled by hand with the child, the entrust kind
        // and the friend.
        MsgInfoBean bean = new MsgInfoBean();
        bean.equId = equId;
        bean.nickname = "小宝";
        bean.authorizeType = 2;
        bean.otherUserId = userId(friend);
        bean.otherUserName = "李四";
        AccountUtil.getInstance().setToken(owner);
        final Activity screen = host.launch(new Intent(application, GeneralTitleBackActivity.class)
                .putExtra("key_type", GeneralTitleBackActivity.TYPE_DEVICE_PARENT_ENTRUST_REQUEST_EQUIPMENT_MANAGER)
                .putExtra("key_msginfobean", bean));
        assertTrue(Screens.shows("您是否要将子机小宝永久委托给李四吗？"));
        Screens.view(R.id.tv_sure).performClick();
        await(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        JsonObject request = messages(friend).get(0).getAsJsonObject();
        // Type 5 marks an entrust request in the friend's messages, and the decline test expects
        // the same type for the retry.
        assertEquals(5, request.get("type").getAsInt());
    }

    @Test
    public void acceptBindsTheChildOnTheMasterAndTakesItOn() throws IOException {
        ownerWithChildAndFriend();
        requestEntrust();
        // The master MAC is set to the simulated master's so that the accept flow connects to it.
        AccountUtil.getInstance().setMasterDeviceMac(devices.master.mac);
        openNewestMessage(friend);
        assertTrue(Screens.shows("王芳已将子机小宝永久委托给您"));
        Screens.view(R.id.btn_accept_right).performClick();

        // This first submit comes before the master is connected and is refused with a toast; the
        // second comes after F.isConnectMasterDevice turns true.
        submitDistance("30");
        assertEquals("主机连接中，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Connecting to the simulated master is given up to fifteen seconds.
        await(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return F.isConnectMasterDevice;
            }
        });
        submitDistance("30");
        // Binding on the master and the server replies are given up to twenty seconds before the
        // result panel must appear.
        await(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("您已将子机小宝委托给王芳");
            }
        });
        // The simulated master now holds the child with the submitted 30 m.
        assertEquals(30, devices.master.safeDistanceOf(childId));
        JsonArray mine = result("user_findOwerEquList", "token", friend, "pageNum", "1", "pageSize", "10")
                .getAsJsonArray("list");
        // The child is the last entry of the friend's own devices, with its device id as
        // communication and the same safe distance.
        JsonObject entrusted = mine.get(mine.size() - 1).getAsJsonObject();
        assertEquals(childId, entrusted.get("communication").getAsString());
        assertEquals(30, entrusted.get("safeDistance").getAsInt());
        // The owner's newest message has type 6, not the 5 of a request.
        assertEquals(6, messages(owner).get(0).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void distanceOverFiftyIsRefused() throws IOException {
        ownerWithChildAndFriend();
        requestEntrust();
        openNewestMessage(friend);
        Screens.view(R.id.btn_accept_right).performClick();
        // 51 is one over the 50 m limit, so the screen refuses it with a toast, and after a pause
        // the request is still effective (isEffective 1).
        submitDistance("51");
        assertEquals("安全距离不能大于50m", ShadowToast.getTextOfLatestToast());
        host.pump(500);
        assertEquals(1, messages(friend).get(0).getAsJsonObject().get("isEffective").getAsInt());
    }

    @Test
    public void declineRepliesAndTheOwnerSeesTheFailurePanelAndCanRetry() throws IOException {
        ownerWithChildAndFriend();
        requestEntrust();
        final Activity request = openNewestMessage(friend);
        // The left button declines, and the screen closes once the reply has been sent.
        Screens.view(R.id.btn_accept_left).performClick();
        await(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return request.isFinishing();
            }
        });
        // All screens are closed so that the owner's failure screen opens on an empty stack.
        host.finishAll();

        final Activity failure = openNewestMessage(owner);
        assertTrue(Screens.shows("您的子机小宝委托给李四失败"));
        // The retry button leads to a confirm prompt, and tv_sure sends a new request.
        Screens.view(R.id.btn_requre_right).performClick();
        Screens.view(R.id.tv_sure).performClick();
        await(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return failure.isFinishing();
            }
        });
        // The friend's newest message is a new request of type 5 that is effective.
        JsonObject again = messages(friend).get(0).getAsJsonObject();
        assertEquals(5, again.get("type").getAsInt());
        assertEquals(1, again.get("isEffective").getAsInt());
    }
}
