package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.model.ScanBleDevice;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.widget.RefreshRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D2: the picker lists the scanned devices of its type and hands back the one bound. */
public class ScanBluetoothDeviceActivityTest extends AppTest {

    /** Opens the slave picker (type 1, as the bound-device list does) and waits for its rows. */
    private Activity openSlavePicker(String phone) throws IOException {
        // The token is stored before launch so the picker runs for this user.
        AccountUtil.getInstance().setToken(registerUser(phone));
        final Activity picker = host.launch(new Intent(application, ScanBluetoothDeviceActivity.class).putExtra("type", 1));
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return rows(picker).getChildCount() == devices.slaves.size();
            }
        }));
        return picker;
    }

    /**
     * The list sits inside the RefreshRecyclerView wrapper, and its inner RecyclerView holds the
     * rows.
     */
    private static RecyclerView rows(Activity picker) {
        return ((RefreshRecyclerView) picker.findViewById(R.id.rrv_refresh_recycleview)).getRecyclerView();
    }

    /**
     * Walks every row rather than stopping at the match, so each row's type label is asserted. A
     * name that matches no row clicks nothing, and the caller's later check fails.
     */
    private static void bind(Activity picker, BleDeviceStandIn.Device device) {
        RecyclerView rows = rows(picker);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            assertEquals("类型：子机", ((TextView) row.findViewById(R.id.tv_device_type)).getText().toString());
            if (((TextView) row.findViewById(R.id.tv_device_name)).getText().toString()
                    .equals(device.bluetoothDevice.getName())) {
                row.findViewById(R.id.btn_binding).performClick();
            }
        }
    }

    @Test
    public void boundSlaveIsHandedBack() throws IOException {
        final Activity picker = openSlavePicker("13700000201");
        // Binding the second slave shows the handed-back bean comes from the clicked row, not just
        // the first one listed.
        bind(picker, devices.slaves.get(1));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return picker.isFinishing();
            }
        }));
        // Result code and intent are read from the activity's shadow after it finishes. The
        // key_bean extra holds the ScanBleDevice.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ScanBleDevice chosen = (ScanBleDevice) shadowOf(picker).getResultIntent().getSerializableExtra("key_bean");
        assertEquals(devices.slaves.get(1).mac, chosen.mac);
        assertEquals(devices.slaves.get(1).id.toLowerCase(), chosen.commId);
        assertEquals(1, chosen.type);
    }

    @Test
    public void slaveBoundToAnotherAccountIsRefused() throws IOException {
        // Another owner registers slave 0 first, so the server already has it bound when this user
        // tries.
        registerOwner("13700000202", devices.slaves.get(0));
        Activity picker = openSlavePicker("13700000203");
        bind(picker, devices.slaves.get(0));
        // A refusal has no state to poll for, so a fixed 1000 ms pump lets the server reply and
        // the toast appear.
        host.pump(1000);
        assertEquals("该子机已被绑定!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void interruptedPermissionRequestKeepsTheScreenOpen() {
        Activity page = host.launch(new Intent(application, ScanBluetoothDeviceActivity.class).putExtra("type", 1));
        // an interrupted request comes back with empty arrays; the screen made anew asks again
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // An interrupted request comes back with an empty grant array, and the screen must survive
        // it.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertFalse(page.isFinishing());
    }

    @Test
    public void withoutBluetoothThePickerCloses() {
        // With Bluetooth reported unsupported, the picker finishes during launch itself, so
        // isFinishing is checked with no wait.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity picker = host.launch(new Intent(application, ScanBluetoothDeviceActivity.class).putExtra("type", 1));
        assertTrue(picker.isFinishing());
        assertEquals("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙", ShadowToast.getTextOfLatestToast());
    }
}
