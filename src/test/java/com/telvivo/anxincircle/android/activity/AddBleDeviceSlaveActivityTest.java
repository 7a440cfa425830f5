/*
 * Drives the add-slave form through DeviceAppTest's helpers: startHome signs in with a phone
 * number distinct per test, openSlaveForm and fillSlaveForm prepare one of devices.slaves, and the
 * result is checked on the master, on the slave and in devicesOnServer(). That list holds only the
 * master before any binding, as the refused-phone test asserts with a size of 1, so a newly bound
 * slave is read at index 1.
 */
package com.telvivo.anxincircle.android.activity;

import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** D5: the add-slave form binds the slave on master and slave, then on the server. */
public class AddBleDeviceSlaveActivityTest extends DeviceAppTest {

    @Test
    public void submitBindsTheSlaveOnTheDevicesAndTheServer() throws IOException {
        final BleDeviceStandIn.Device slave = devices.slaves.get(1);
        startHome("13900002001");
        openSlaveForm(slave);
        fillSlaveForm("小明", "13800000000", "25");
        submitSlaveForm();

        // The form's distance text "25" must have reached the master as the safe distance it
        // stores for this slave.
        assertEquals(25, devices.master.safeDistanceOf(slave));
        assertEquals(devices.master.id, slave.masterId());
        JsonObject child = devicesOnServer().get(1).getAsJsonObject();
        // Both ids are lower-cased, so the check holds whatever case the server stores the
        // communication id in.
        assertEquals(slave.id.toLowerCase(), child.get("communication").getAsString().toLowerCase());
        assertEquals("小明", child.get("equNickname").getAsString());
        assertEquals("13800000000", child.get("criticalTel").getAsString());
        assertEquals(25, child.get("safeDistance").getAsInt());

        // done: back on the bound-device list, which shows the new slave
        click(R.id.btn_complete);
        waitTop(DeviceListBindingActivity.class, 5000);
        // The row is polled for up to 5000 ms, since it need not be there the moment the list page
        // is on top.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return row("小明") != null;
            }
        }));
    }

    @Test
    public void aShortEmergencyPhoneIsRefusedAndNothingIsBound() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(1);
        startHome("13900002002");
        openSlaveForm(slave);
        // Seven digits, short of the eleven the form requires, so the submit is refused before any
        // binding.
        fillSlaveForm("小明", "1380000", "25");
        click(R.id.btn_submit);
        // The pump gives any binding time to run, so the checks below that nothing changed are
        // meaningful.
        host.pump(2000);

        assertEquals("紧急电话必须为11位", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(R.id.btn_submit));
        // -1 from safeDistanceOf means the master holds no safe distance for this slave.
        assertEquals(-1, devices.master.safeDistanceOf(slave));
        assertEquals(1, devicesOnServer().size());
    }

    @Test
    public void aMasterGoneFromTheServerIsToldAndEndsTheProgress() throws IOException {
        startHome("13900002003");
        openSlaveForm(devices.slaves.get(1));
        fillSlaveForm("小明", "13800000000", "25");
        // the master was removed on the server meanwhile (another phone of the account)
        unbindMasterOnServer();
        submitUntil("获取主机设备失败");
        // The progress dialog opened by the submit must be closed once the failure toast has
        // shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Submits until the form has read the slave's versions, then waits for this toast. */
    private void submitUntil(final String toast) {
        // At most ten clicks, each waiting up to 2000 ms for the toast, so the helper gives up
        // after about 20 s; the loop stops as soon as the toast matches, and calling equals on the
        // expected text keeps a null latest toast harmless.
        for (int tries = 0; tries < 10 && !toast.equals(ShadowToast.getTextOfLatestToast()); tries++) {
            click(R.id.btn_submit);
            host.waitFor(2000, new Host.Condition() {
                @Override
                public boolean holds() {
                    return toast.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoundSlaveOutOfReachIsLeftToTheService() throws IOException {
        final BleDeviceStandIn.Device slave = devices.slaves.get(1);
        startHome("13900002004");
        openSlaveForm(slave);
        fillSlaveForm("小明", "13800000000", "25");
        submitSlaveForm();
        slave.setLost(true);
        waitConnected(slave, false);
        // An extra second lets any reaction of the page to the lost slave show before the panel is
        // checked.
        host.pump(1000);
        // the success panel stays: no reconnect offered by the page (whose slave is the service's now)
        assertNull(find(R.id.ok_btn));
        assertNotNull(find(R.id.btn_complete));
    }
}
