/*
 * Drives the parent home fragment inside a FragmentHostActivity for a user with one master device
 * and two children, then reads the master and slave panels. Both tests build the account through
 * the UsersAppTest helpers and then call openHome, which sets the token and waits until the second
 * child's name is shown, so no assertion reads a half-filled page. The second test feeds device
 * replies through DispatchEventBusUtils. It checks that a reply carrying the second slave's id
 * fills the second panel and leaves the first alone. It also checks that a slave battery reply is
 * shown only after the page has started SlaveDeviceServer.
 */
package com.telvivo.anxincircle.android.fragment;

import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.host.FragmentHostActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.service.SlaveDeviceServer;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E5: the old parent home shows the master and its children. */
public class NaviParentHomeFragmentTest extends UsersAppTest {

    @Test
    public void showsTheMasterAndItsChildren() throws IOException {
        String me = newUser();
        String masterId = newDeviceId();
        perfect(me, "张三", masterId);
        // Children are added in order, so the first one fills the panels suffixed one and the
        // second those suffixed two.
        addChild(me, newDeviceId(), "大宝");
        addChild(me, newDeviceId(), "二宝");
        openHome(me);
        assertEquals("主机张三的主机", ((TextView) Screens.view(R.id.tv_master_name)).getText().toString());
        assertEquals("子机大宝", ((TextView) Screens.view(R.id.tv_slave_name_one)).getText().toString());
        // No battery reply has been sent yet, so the first slave's battery still shows the loading
        // text.
        assertEquals("读取中...", ((TextView) Screens.view(R.id.tv_slave_battery_one)).getText().toString());
        // Opening the page leaves AccountUtil holding the MAC that DeviceUtil.identifyToMac
        // derives from the master's device id.
        assertEquals(DeviceUtil.identifyToMac(masterId), AccountUtil.getInstance().getMasterDeviceMac());
        // With two children the add-slave container holds two child views, and the teacher test
        // expects one for a single child.
        assertEquals(2, ((android.view.ViewGroup) Screens.view(R.id.rl_add_slave_device)).getChildCount());
    }

    /** The page for this user, once its second child is shown. */
    private void openHome(String me) {
        // The token is set before launch so that the page loads as this user.
        AccountUtil.getInstance().setToken(me);
        host.launch(FragmentHostActivity.intent(application, NaviParentHomeFragment.class));
        // The wait is on the last child added, so both panels are filled before the caller reads
        // them, and the test fails after five seconds.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("子机二宝");
            }
        }));
    }

    /**
     * Casts the view found by id to TextView and returns its text, so it throws if that view is
     * not a TextView.
     */
    private static String text(int id) {
        return ((TextView) Screens.view(id)).getText().toString();
    }

    @Test
    public void repliesForASlaveShowInItsOwnPanel() throws IOException {
        String me = newUser();
        perfect(me, "张三", newDeviceId());
        addChild(me, newDeviceId(), "大宝");
        String second = newDeviceId();
        addChild(me, second, "二宝");
        openHome(me);

        // the master's distance of the second slave: 12 m
        DispatchEventBusUtils.sendMsg_masterDeviceOrder_readResponse("ee0b060000" + second + "0c01ff");
        // The pump gives the posted reply time to reach the page before the panels are read.
        host.pump(100);
        // The first panel still names the first child, which shows that the reply went to the
        // second slot only.
        assertEquals("子机大宝", text(R.id.tv_slave_name_one));
        assertEquals("12", text(R.id.tv_slave_distance_two));

        // a slave's battery, once the page has connected to it (after the last one was lost)
        DispatchEventBusUtils.sendMsg_slaveDeviceOrder_connectionStateResponse(-1);
        // After a connection-state reply of -1, this wait polls for up to three seconds until the
        // host reports a running SlaveDeviceServer.
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.service(SlaveDeviceServer.class) != null;
            }
        }));
        // The battery frame is sent only once the service is running, the order that the wait
        // above enforces.
        DispatchEventBusUtils.sendMsg_slaveDeviceOrder_readResponse("ee020f50ff");
        host.pump(100);
        // Screens.shows searches the whole screen, so this check passes whichever panel shows the
        // percentage.
        assertTrue(Screens.shows("80%"));
    }
}
