/*
 * Loses the master after the slave form is filled, so that submitting opens
 * DialogBleMasterAlertActivity; with the master back, its OK button closes the alert, the service
 * reconnects the master and the slave is then bound as usual.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.service.BleEquipService;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertTrue;

/**
 * I2: submitting a slave while the master is out of reach asks to reconnect the master; once it
 * is back the slave is bound.
 */
public class DialogBleMasterAlertActivityTest extends DeviceAppTest {

    @Test
    public void reconnectBringsTheMasterBack() throws IOException {
        startHome("13900008001");
        openSlaveForm(devices.slaves.get(0));
        fillSlaveForm("小明", "13800000000", "20");
        devices.master.setLost(true);
        // The submit is made only after BleEquipService reports the master disconnected, so the
        // form sees it out of reach.
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !BleEquipService.getBleEquipDeviceMaster().isConnect();
            }
        }));
        click(R.id.btn_submit);
        waitTop(DialogBleMasterAlertActivity.class, 5000);
        final Activity alert = host.top();

        // The master returns before OK is pressed, so the reconnect can succeed; it is given up to
        // 30 s.
        devices.master.setLost(false);
        click(R.id.ok_btn);
        assertTrue(alert.isFinishing());
        waitTop(AddBleDeviceSlaveActivity.class, 5000);
        assertTrue(host.waitFor(30000, new Host.Condition() {
            @Override
            public boolean holds() {
                return BleEquipService.getBleEquipDeviceMaster().isConnect();
            }
        }));
        submitSlaveForm();
    }
}
