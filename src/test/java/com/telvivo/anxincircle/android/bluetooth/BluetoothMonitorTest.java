/*
 * Checks how the app reacts to the Bluetooth adapter going off and then on again. An owner is
 * registered and the scan screen is left to connect the master and move on to navigation. State
 * broadcasts are then sent in system order. Off must disconnect the master and stop
 * BleEquipService. On must bring the scan screen back and finish navigation.
 */
package com.telvivo.anxincircle.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.activity.ScanMineBleDeviceActivity;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: switching Bluetooth off drops the devices and the service; switching it on scans again. */
public class BluetoothMonitorTest extends AppTest {

    /**
     * Sets the adapter's enabled flag before broadcasting so code that queries the adapter agrees
     * with the broadcast; a 100 ms pump after each state handles them one at a time, e.g.
     * TURNING_OFF before OFF.
     */
    private void adapter(boolean on, int... states) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        for (int state : states) {
            application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            host.pump(100);
        }
    }

    @Test
    public void offDisconnectsAndStopsTheServiceOnScansForTheDevicesAgain() throws IOException {
        AccountUtil.getInstance().setToken(registerOwner("13700000701"));
        host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        // Up to 30 s, because scanning, connecting and the screen change all have to finish.
        assertTrue(host.waitFor(30000, new Host.Condition() {
            @Override
            public boolean holds() {
                BleEquipDevice master = BleEquipService.getBleEquipDeviceMaster();
                return host.top() instanceof NavigationActivity && master != null && master.isConnect();
            }
        }));
        final Activity navigation = host.top();
        // Held so the later check looks at this same device object after the service has gone.
        final BleEquipDevice master = BleEquipService.getBleEquipDeviceMaster();

        adapter(false, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF);
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Both must hold together; a disconnected master with the service still running
                // keeps the wait polling.
                return !master.isConnect() && host.service(BleEquipService.class) == null;
            }
        }));

        adapter(true, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Back on the scan screen with navigation finishing shows the app scans for the
                // devices again.
                return host.top() instanceof ScanMineBleDeviceActivity && navigation.isFinishing();
            }
        }));
    }
}
