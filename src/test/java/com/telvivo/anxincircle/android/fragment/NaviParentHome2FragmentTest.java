/*
 * Drives the home tab through DeviceAppTest's helpers and its master and slaves: rows are found by
 * name, their texts are read and awaited by view id, and server state is polled through
 * slaveOnServer. The tests set the devices' battery, steps and distance, then check the rows, the
 * real-time distance switch and the safe-distance wheel, and that a refused switch gives exactly
 * one toast. Fixed pumps give the app time where no condition can be waited on.
 */
package com.telvivo.anxincircle.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.cncoderx.wheelview.Wheel3DView;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E2: the home rows of master and slave, real-time distance and the safe-distance wheel. */
public class NaviParentHome2FragmentTest extends DeviceAppTest {

    private String text(String row, int id) {
        View view = homeRow(row);
        // Returns null while the row is not on screen, so a wait on it keeps polling instead of
        // throwing.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    private void waitText(final String row, final int id, final String expected) {
        // The failure message is built once before waiting, so it shows the text at the start of
        // the wait, not at its end.
        assertTrue(row + " shows " + expected + ", not " + text(row, id), host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return expected.equals(text(row, id));
            }
        }));
    }

    @Test
    public void rowsShowTheDevicesAndTheSlaveDistanceIsSetAndShown() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        startHome("13900001001");
        bindSlave(slave, "小明", "13800000000", "20");
        // These values are set after binding and reach the rows only on the next app start below.
        devices.master.battery = 66;
        devices.master.steps = 777;
        slave.battery = 55;
        slave.steps = 4321;
        slave.distance = 12;

        // the next start of the app pairs the server's rows with the devices found
        host.finishAll();
        openApp();
        waitText("主机", R.id.tv_battery, "66%");
        waitText("主机", R.id.tv_step_num, "777");
        waitText("小明", R.id.tv_battery, "55%");
        waitText("小明", R.id.tv_step_num, "4321");
        assertEquals("20", text("小明", R.id.tv_dis));
        assertEquals("关闭", text("小明", R.id.tv_dis2));

        // real-time distance on: the master streams it, the row shows it, the server keeps the switch
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                View row = homeRow("小明");
                // Before switching, the slave row must show connected and the master must report
                // battery state 0. The refusal test sets 2 to make the master refuse.
                return row.findViewById(R.id.tv_status).isSelected() && BleEquipService.getBleEquipDeviceMaster().batteryState == 0;
            }
        }));
        // The switch is set to 12, the slave's distance, and the server must then hold isRealTime
        // 1. Later, 2 is the off value.
        switchRealTime("小明", "12");
        waitOnServer("isRealTime", 1);

        // the safe-distance wheel: the master keeps the new distance, then the server
        homeRow("小明").findViewById(R.id.tv_set).performClick();
        host.pump(300);
        ((Wheel3DView) find(R.id.wheel3d)).setCurrentIndex(30);
        click(R.id.submit);
        waitText("小明", R.id.tv_dis, "30");
        assertEquals(30, devices.master.safeDistanceOf(slave));
        waitOnServer("safeDistance", 30);

        // real-time distance off again
        host.pump(2000);
        switchRealTime("小明", "关闭");
        waitOnServer("isRealTime", 2);
    }

    @Test
    @Config(qualifiers = "h1200dp") // a screen tall enough to show both slave rows
    public void turningOneSlaveOffThenAnotherOnKeepsTheMasterStreaming() throws IOException {
        BleDeviceStandIn.Device first = devices.slaves.get(0);
        final BleDeviceStandIn.Device second = devices.slaves.get(1);
        second.distance = 8;
        // registerOwner makes the account with both slaves. The second starts at distance 8, the
        // value picked when it is turned on.
        token = registerOwner(newPhone(), first, second);
        AccountUtil.getInstance().setToken(token);
        openApp();
        // Row names are the fixed prefix plus each id from index 10 on.
        final String one = "子机" + first.id.substring(10);
        final String two = "子机" + second.id.substring(10);
        // Allows sixty seconds for both rows to show connected while the master reports battery
        // state 0.
        assertTrue(host.waitFor(60000, new Host.Condition() {
            @Override
            public boolean holds() {
                return homeRow(one) != null && homeRow(one).findViewById(R.id.tv_status).isSelected()
                        && homeRow(two) != null && homeRow(two).findViewById(R.id.tv_status).isSelected()
                        && BleEquipService.getBleEquipDeviceMaster().batteryState == 0;
            }
        }));
        switchRealTime(one, "" + first.distance);
        host.pump(2000);
        switchRealTime(one, "关闭");
        host.pump(2000);
        switchRealTime(two, "8");
        // past the five seconds after the first slave went off, the second one's distance still comes
        host.pump(5000);
        // The distance changes only after the five-second pump, so the row can show 9 only if
        // streaming went on past it.
        second.distance = 9;
        waitText(two, R.id.tv_dis2, "9");
    }

    /**
     * The real-time switch, refused by the devices, reports it once (no resend after it, no later
     * answer taken as its own): a device that started charging after the app read its battery, and
     * turning off with the master out of reach.
     */
    @Test
    public void aRefusedRealTimeSwitchIsReportedOnce() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        startHome("13900001002");
        bindSlave(slave, "小明", "13800000000", "20");
        // past the devices' first battery polls (15 s after they connect; the next come 2 min on)
        host.pump(16000);
        devices.master.batteryState = 2;
        tapRealTimeOnce("主机正在充电");
        devices.master.batteryState = 0;
        slave.batteryState = 2;
        tapRealTimeOnce("子机正在充电");

        slave.batteryState = 0;
        slave.distance = 12;
        switchRealTime("小明", "12");
        // With the switch on, the master is made unreachable, and the app must see it disconnected
        // before the tap that turns the switch off.
        devices.master.setLost(true);
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !BleEquipService.getBleEquipDeviceMaster().isConnect();
            }
        }));
        tapRealTimeOnce("主机蓝牙设备未连接!");
    }

    private void tapRealTimeOnce(String refusal) {
        // Toasts are counted before the tap, so a second toast within the 12-second pump fails the
        // count, whether it comes from a resend or from a later answer.
        int toasts = ShadowToast.shownToastCount();
        homeRow("小明").findViewById(R.id.tv_open).performClick();
        host.pump(12000);
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private void waitOnServer(final String field, final int value) {
        assertTrue(field + " " + value, host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                try {
                    // Polls the slave's server record for five seconds. An IOException counts as
                    // not yet rather than as a failure.
                    return slaveOnServer().get(field).getAsInt() == value;
                } catch (IOException e) {
                    return false;
                }
            }
        }));
    }
}
