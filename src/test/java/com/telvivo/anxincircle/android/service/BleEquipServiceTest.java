/*
 * Starts BleEquipService through AppPageDispatch against the devices in devices, then polls the
 * service's static device registry with Host.Condition checks until connections or readings
 * appear. Each test first shapes the devices (battery, steps, bindings, lost state) and saves what
 * the app would have stored, because the service reads the saved master MAC and the scanned
 * devices when it starts. The last test checks that a service stopping at once leaves no new Timer
 * thread behind.
 */
package com.telvivo.anxincircle.android.service;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionReadBaseInfo;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the foreground BLE service connects the master and its slaves and carries their commands. */
public class BleEquipServiceTest extends AppTest {

    /**
     * Looks the device up anew on each poll, since it may not be registered yet; an absent device
     * fails the condition for both states.
     */
    private static Host.Condition connected(final String id, final boolean connected) {
        return new Host.Condition() {
            @Override
            public boolean holds() {
                BleEquipDevice device = BleEquipService.getBleEquipDeviceById(id);
                return device != null && device.isConnect() == connected;
            }
        };
    }

    @Test
    public void readsTheMasterThenConnectsItsBoundSlaves() {
        devices.master.battery = 77;
        devices.master.steps = 4321;
        devices.slaves.get(0).battery = 42;
        devices.master.bind(devices.slaves.get(0), 10);
        devices.master.bind(devices.slaves.get(1), 20);
        // as adding the master leaves it: its MAC saved and found
        AccountUtil.getInstance().setMasterDeviceMac(devices.master.mac);
        // Saving the MAC and adding it to the scanned devices set up the state the service reads
        // at start.
        BleEquipService.addScanDevice(devices.master.mac);
        AppPageDispatch.beginBleDeviceService(application);
        assertTrue(host.waitFor(15000, connected(devices.master.id, true)));
        // The service runs in the foreground, so it must have posted a notification.
        assertNotNull(shadowOf(host.service(BleEquipService.class)).getLastForegroundNotification());

        // A one-element array lets the anonymous listener set a flag the polling condition reads.
        final boolean[] ended = new boolean[1];
        // Reading base info runs as a transaction; onEnd marks completion, after which the values
        // are checked on the master object.
        new ActionReadBaseInfo(BleEquipService.getBleEquipDeviceMaster(), new OnTransactionListener() {
            @Override
            public void onResponse(int orderResp, Object obj) {
            }

            @Override
            public void onBegin() {
            }

            @Override
            public void onError(String orderResp, String errorState) {
            }

            @Override
            public void onEnd() {
                ended[0] = true;
            }
        }).start();
        assertTrue(host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                return ended[0];
            }
        }));
        BleEquipDevice master = BleEquipService.getBleEquipDeviceMaster();
        assertEquals(77, master.battery);
        assertEquals(4321, master.stepNum);
        // The slave's battery is read through the master, before the slave itself is connected.
        assertEquals(42, BleEquipService.getBleEquipDeviceById(devices.slaves.get(0).id).battery);

        // the slaves read from the master, each asked to connect as its home row does
        assertEquals(3, BleEquipService.getBleEquipList().size());
        // The list holds three entries, the master and both bound slaves, and each is asked to
        // connect, the master included.
        for (BleEquipDevice device : BleEquipService.getBleEquipList()) {
            device.startConnecting();
        }
        assertTrue(host.waitFor(20000, connected(devices.slaves.get(0).id, true)));
        assertTrue(host.waitFor(20000, connected(devices.slaves.get(1).id, true)));
    }

    @Test
    public void slaveOutOfRangeIsReportedAndReconnectedWhenBack() {
        // as the device scan leaves things: master saved, slave known and both found
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        devices.master.bind(slave, 10);
        AccountUtil.getInstance().setMasterDeviceMac(devices.master.mac);
        // The slave is registered by its id in lowercase.
        BleEquipService.addSlaveBleEquipDevices(Collections.singletonList(slave.id.toLowerCase()));
        BleEquipService.addScanDevice(devices.master.mac);
        BleEquipService.addScanDevice(slave.mac);
        AppPageDispatch.beginBleDeviceService(application);
        assertTrue(host.waitFor(15000, connected(devices.master.id, true)));
        assertTrue(host.waitFor(15000, connected(slave.id, true)));

        slave.setLost(true);
        // Losing the slave must drop only its connection; the master stays connected.
        assertTrue(host.waitFor(5000, connected(slave.id, false)));
        assertTrue(BleEquipService.getBleEquipDeviceMaster().isConnect());
        slave.setLost(false);
        // Reconnection gets a longer wait, 30 seconds, than the 5 given to notice the loss.
        assertTrue(host.waitFor(30000, connected(slave.id, true)));
    }

    @Test
    public void aServiceThatStopsLeavesNoTimerThreadRunning() {
        // no master saved: the service stops itself at its start
        AccountUtil.getInstance().setMasterDeviceMac(null);
        // Snapshot of live threads before the start, so threads that already existed are ignored.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AppPageDispatch.beginBleDeviceService(application);
        // Pumps for 500 ms so the service can start and stop itself.
        host.pump(500);
        assertNull(host.service(BleEquipService.class));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Fails on any new thread whose name starts with "Timer-", the default name
            // java.util.Timer gives its thread, using the name as the message.
            assertTrue(thread.getName(), before.contains(thread) || !thread.getName().startsWith("Timer-"));
        }
    }
}
