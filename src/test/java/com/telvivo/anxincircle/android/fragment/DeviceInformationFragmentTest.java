/*
 * Covers the device information page opened from the bound-device list: showing and changing a
 * slave's safe distance, and unbinding. Each distance change has to reach the master, the server
 * record and the page, and the waits check all three together. The distance can be set with a
 * wheel or through a text dialog that refuses values above 300 m. Unbinding removes the slave from
 * the master and the server and returns to the list. A master with slaves refuses to unbind, and
 * an unbind left pending while the slave is out of reach does not happen once the page is closed.
 */
package com.telvivo.anxincircle.android.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cncoderx.wheelview.Wheel3DView;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.DeviceListBindingActivity;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** D6: device information from the bound-device list: safe distance to the device and the server, unbind rules. */
public class DeviceInformationFragmentTest extends DeviceAppTest {

    private String distance() {
        return ((TextView) find(R.id.tv_distance)).getText().toString();
    }

    /**
     * Polls up to 15 s; a server read that throws counts as not yet, so a later successful read is
     * enough.
     */
    private void waitSafeDistance(final BleDeviceStandIn.Device slave, final int metres) {
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                try {
                    // the page shows it once the server's answer has reached the app
                    return devices.master.safeDistanceOf(slave) == metres
                            && slaveOnServer().get("safeDistance").getAsInt() == metres
                            && (metres + "m").equals(distance());
                } catch (IOException e) {
                    return false;
                }
            }
        }));
    }

    /** Opens the page's text dialog for the distance (no row of the page opens it) and submits this. */
    private void submitInTextDialog(String metres) {
        // Searches the top activity's fragments for the information page, since the dialog is
        // reached only through its method.
        for (Fragment page : ((GeneralTitleBackActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (page instanceof DeviceInformationFragment) {
                ((DeviceInformationFragment) page).showDisanceDialog();
            }
        }
        // Lets the dialog show before its field is filled.
        host.pump(300);
        ((EditText) find(R.id.et_distance)).setText(metres);
        click(R.id.ok_btn);
    }

    @Test
    public void showsTheSlaveAndUnbindsItFromDevicesAndServer() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        startHome("13900004001");
        bindSlave(slave, "小明", "13800000000", "20");
        openDeviceInfo("小明");
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return "20m".equals(distance());
            }
        }));

        // the wheel's distance goes to the master, then to the server; the page and the home row show it
        click(R.id.ll_distance);
        ((Wheel3DView) find(R.id.wheel3d)).setCurrentIndex(33);
        click(R.id.submit);
        waitSafeDistance(slave, 33);
        assertEquals("33m", distance());
        // the home row is bound anew at its list's next layout
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                View row = homeRow("小明");
                return row != null && "33".equals(((TextView) row.findViewById(R.id.tv_dis)).getText().toString());
            }
        }));

        // the text dialog refuses more than 300 m and sends the same way
        submitInTextDialog("301");
        // 301 is one past the limit, so the refusal toast plus the master still holding 33 shows
        // nothing was sent.
        assertEquals("您输入安全距离超过300M！", ShadowToast.getTextOfLatestToast());
        assertEquals(33, devices.master.safeDistanceOf(slave));
        // 40 passes the limit check and goes through the same path as the wheel value.
        submitInTextDialog("40");
        waitSafeDistance(slave, 40);
        assertEquals("40m", distance());

        // Unbind asks for confirmation, which ok_btn gives.
        click(R.id.ll_unbinding);
        click(R.id.ok_btn);
        // a device answer lost on the way is asked again after 15 s
        waitTop(DeviceListBindingActivity.class, 40000);
        assertEquals("已成功解绑", ShadowToast.getTextOfLatestToast());
        // The master reports -1 for a slave it no longer holds.
        assertEquals(-1, devices.master.safeDistanceOf(slave));
        // Only the master remains on the server.
        assertEquals(1, devicesOnServer().size());
    }

    @Test
    public void theMasterIsNotUnboundWhileItHasSlaves() throws IOException {
        startHome("13900004002");
        bindSlave(devices.slaves.get(0), "小明", "13800000000", "20");
        openDeviceInfo("主机");
        // A master's page has no distance row.
        assertNull(find(R.id.ll_distance));
        click(R.id.ll_unbinding);
        click(R.id.ok_btn);
        // A fixed pause is enough because the refusal comes without a device round-trip; two
        // devices on the server show no unbind reached it.
        host.pump(2000);

        assertEquals("请先解绑子机！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof GeneralTitleBackActivity);
        assertEquals(2, devicesOnServer().size());
    }

    @Test
    public void aSlaveOutOfReachStaysBoundWhenThePageIsLeftBeforeItIsBack() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        startHome("13900004003");
        bindSlave(slave, "小明", "13800000000", "20");
        openDeviceInfo("小明");
        // Cutting the slave off keeps the unbind from completing while the page is still open.
        slave.setLost(true);
        waitConnected(slave, false);
        click(R.id.ll_unbinding);
        click(R.id.ok_btn);
        host.pump(2000);
        host.top().onBackPressed();
        waitTop(DeviceListBindingActivity.class, 5000);
        // the closed page is destroyed before the slave is back
        host.pump(500);
        slave.setLost(false);
        waitConnected(slave, true);
        // 20 s is longer than the 15 s re-ask, so an unbind kept alive past the page would have
        // had time to run.
        host.pump(20000);
        // The distance still 20 and two devices on the server show the slave stayed bound.
        assertEquals(20, devices.master.safeDistanceOf(slave));
        assertEquals(2, devicesOnServer().size());
    }
}
