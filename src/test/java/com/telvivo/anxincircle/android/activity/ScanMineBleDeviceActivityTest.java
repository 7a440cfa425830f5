package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1: the account's devices are looked for; once found the BLE service and navigation start. */
public class ScanMineBleDeviceActivityTest extends AppTest {

    /**
     * Shared by the tests. The hand-over is complete once navigation is on top and the scan page
     * has left the stack.
     */
    private final Host.Condition navigation = new Host.Condition() {
        @Override
        public boolean holds() {
            return host.top() instanceof NavigationActivity && !host.shows(ScanMineBleDeviceActivity.class);
        }
    };

    @Test
    public void foundDevicesStartTheServiceAndNavigation() throws IOException {
        // This owner also has slave 0 bound, so the scan is expected to count two devices below.
        AccountUtil.getInstance().setToken(registerOwner("13700000401", devices.slaves.get(0)));
        host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        assertTrue(host.waitFor(30000, navigation));
        assertEquals(devices.master.mac, AccountUtil.getInstance().getMasterDeviceMac());
        // 2 is the master plus the one slave bound above, as counted by the service's static scan
        // size.
        assertEquals(2, BleEquipService.getScanDeviceSize());
        assertNotNull(host.service(BleEquipService.class));
    }

    /** Waits for the page to list what the scan did not find. */
    private void waitError(final Activity page) {
        // Holds once the error view exists and is visible. The 30000 ms allows a full scan to run
        // out without finding the device.
        assertTrue(host.waitFor(30000, new Host.Condition() {
            @Override
            public boolean holds() {
                View error = page.findViewById(R.id.tv_info_error);
                return error != null && error.getVisibility() == View.VISIBLE;
            }
        }));
    }

    @Test
    public void masterOutOfRangeIsShownUntilARescanFindsIt() throws IOException {
        AccountUtil.getInstance().setToken(registerOwner("13700000402"));
        devices.master.setLost(true);
        final Activity page = host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        waitError(page);
        // The error text names each missing device on its own line, so even a single entry ends
        // with a newline.
        assertEquals("主机\"主机\"不在连接范围\n", ((TextView) page.findViewById(R.id.tv_info_error)).getText().toString());
        // While the error is shown, navigation must not have opened.
        assertFalse(host.shows(NavigationActivity.class));

        devices.master.setLost(false);
        // The rescan button restarts the search. With the master back in range, it must now reach
        // navigation.
        page.findViewById(R.id.btn_scan).performClick();
        assertTrue(host.waitFor(30000, navigation));
    }

    @Test
    public void interruptedPermissionRequestKeepsTheScreenOpen() {
        Activity page = host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        // an interrupted request comes back with empty arrays; the screen made anew asks again
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // An interrupted request comes back with an empty grant array, and the page must stay
        // open.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aMissingSlaveIsShownAndTheUserContinuesWithoutIt() throws IOException {
        AccountUtil.getInstance().setToken(registerOwner("13700000403", devices.slaves.get(0)));
        devices.slaves.get(0).setLost(true);
        final Activity page = host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        waitError(page);
        // the page waits for the user's choice: rescan or continue
        host.pump(4000);
        // After 4000 ms with no user action, navigation still must not have opened.
        assertFalse(host.shows(NavigationActivity.class));
        // The link button continues with only the devices found, which is enough to reach
        // navigation.
        page.findViewById(R.id.btn_link).performClick();
        assertTrue(host.waitFor(10000, navigation));
    }

    @Test
    public void withoutBluetoothThePageCloses() throws IOException {
        AccountUtil.getInstance().setToken(registerOwner("13700000404"));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity page = host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        // With Bluetooth unsupported, the page finishes during launch and shows the toast.
        assertTrue(page.isFinishing());
        assertEquals("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙", ShadowToast.getTextOfLatestToast());
    }
}
