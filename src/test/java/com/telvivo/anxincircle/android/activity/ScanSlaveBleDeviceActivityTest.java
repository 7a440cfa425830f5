/*
 * Covers the rescan of a single slave, reached from its row on the home screen. DeviceAppTest's
 * helpers start the home screen, bind a slave under a nickname and find rows by that nickname. A
 * row's status view being selected is read as connected. The main test loses the slave, opens its
 * scan, brings it back and advertises, then links it and waits for home to show it connected.
 * Other tests cover the one-minute timeout with its error and rescan, an empty permission result,
 * and missing Bluetooth.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D8: a lost slave's row opens the scan for it; found again, it is connected through the service. */
public class ScanSlaveBleDeviceActivityTest extends DeviceAppTest {

    /**
     * A missing row counts as not connected. Otherwise the selected state of tv_status is the
     * connected flag.
     */
    private boolean connected(String name) {
        View row = homeRow(name);
        return row != null && row.findViewById(R.id.tv_status).isSelected();
    }

    @Test
    public void theLostSlaveIsFoundAndConnectedAgain() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        startHome("13900006001");
        // Binds slave 0 under a nickname, a phone number and a value of "20". The nickname is how
        // its home row is found later.
        bindSlave(slave, "小明", "13800000000", "20");
        slave.setLost(true);
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !connected("小明");
            }
        }));

        // Clicking the row opens the slave scan, which shows the nickname as its device name.
        homeRow("小明").performClick();
        waitTop(ScanSlaveBleDeviceActivity.class, 5000);
        assertEquals("小明", ((TextView) find(R.id.tv_device_name)).getText().toString());
        // Gives the scan time to start before the slave comes back.
        host.pump(1000);

        // back in range: its next advertisement reaches the running scan
        slave.setLost(false);
        devices.advertise();
        // The link view is expected right after the advertisement, with no wait, and the "found"
        // message marks the failure if it is absent.
        View link = find(R.id.btn_link);
        assertNotNull("found", link);
        link.performClick();
        // Linking returns to navigation. The service then has up to 15000 ms to reconnect before
        // the row reads as selected.
        waitTop(NavigationActivity.class, 5000);
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return connected("小明");
            }
        }));
    }

    @Test
    public void interruptedPermissionRequestKeepsTheScreenOpen() {
        Activity page = host.launch(new Intent(application, ScanSlaveBleDeviceActivity.class)
                .putExtra("mac", devices.slaves.get(0).mac));
        // an interrupted request comes back with empty arrays; the screen made anew asks again
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertFalse(page.isFinishing());
    }

    /** D8 as the home row opens it for this slave. */
    private Activity openScan(BleDeviceStandIn.Device slave) {
        // Passes the extras the home row passes: the nickname under name and the slave's MAC under
        // mac.
        return host.launch(new Intent(application, ScanSlaveBleDeviceActivity.class)
                .putExtra("name", "小明").putExtra("mac", slave.mac));
    }

    @Test
    public void aSlaveNotFoundInAMinuteIsToldAndCanBeScannedForAgain() {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        slave.setLost(true);
        Activity page = openScan(slave);
        // The 1000 ms pump starts the scan. Idling the main looper for 61 seconds then runs the
        // timeout past its one-minute mark without any real waiting.
        host.pump(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_info_error).getVisibility());
        // On timeout the error text shows and the scanning indicator hides.
        assertEquals(View.GONE, page.findViewById(R.id.tv_scaning).getVisibility());

        slave.setLost(false);
        // A rescan with the slave back in range shows the link button within 1500 ms.
        page.findViewById(R.id.btn_scan).performClick();
        host.pump(1500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_link).getVisibility());
    }

    @Test
    public void withoutBluetoothThePageCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity page = openScan(devices.slaves.get(0));
        // With Bluetooth unsupported, the page finishes during launch and shows the toast.
        assertTrue(page.isFinishing());
        assertEquals("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙", ShadowToast.getTextOfLatestToast());
    }
}
