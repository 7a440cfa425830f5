/*
 * Tests the slave modify page reached from device information. Nickname and emergency phone go to
 * the slave first, and only then go to the server together with any newly picked photo. openModify
 * binds a slave with fixed values and opens the page. submit types new values and fires the
 * toolbar's confirm action. assertSaved waits for the page to finish and checks the server record.
 * Further cases cover a slave out of reach, a phone with a non-digit, and leaving the page before
 * the slave returns.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** D7: a slave's nickname and emergency phone go to the slave, then with a new photo to the server. */
public class DeviceModifyDataFragmentTest extends DeviceAppTest {

    /** Home → settings → bound devices → the slave's information → modify, with the slave bound. */
    private Activity openModify(BleDeviceStandIn.Device slave) throws IOException {
        // These initial values are what later tests compare against to show nothing changed.
        bindSlave(slave, "小明", "13800000000", "20");
        openDeviceInfo("小明");
        click(R.id.ll_modify_data);
        // et_tel appearing marks the modify page as loaded.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return find(R.id.et_tel) != null;
            }
        }));
        return host.top();
    }

    /**
     * Confirm is a toolbar menu action rather than a button, so it is triggered through the menu.
     */
    private void submit(final Activity modify) throws IOException {
        ((EditText) find(R.id.et_nickname)).setText("小红");
        ((EditText) find(R.id.et_tel)).setText("13700000000");
        ((BaseActivity) modify).getToolbar().getMenu().performIdentifierAction(R.id.action_sure, 0);
    }

    private void assertSaved(final Activity modify) throws IOException {
        // 40 s leaves room for an unreachable slave to come back and answer before the page
        // finishes.
        assertTrue(host.waitFor(40000, new Host.Condition() {
            @Override
            public boolean holds() {
                return modify.isFinishing();
            }
        }));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject slave = slaveOnServer();
        assertEquals("小红", slave.get("equNickname").getAsString());
        assertEquals("13700000000", slave.get("criticalTel").getAsString());
    }

    @Test
    public void newPhotoNameAndPhoneAreSavedOnTheServer() throws IOException {
        startHome("13900005001");
        Activity modify = openModify(devices.slaves.get(0));
        // The current head id is kept so the upload is proven by a changed id, not just a present
        // one.
        String head = slaveOnServer().get("equHead").getAsString();
        pickPhoto();
        submit(modify);
        assertSaved(modify);
        String newHead = slaveOnServer().get("equHead").getAsString();
        assertNotEquals(head, newHead);
        // Checks the stored image's leading bytes, so the picked photo's content reached the
        // server.
        assertEquals((byte) 0xFF, backend.image(Integer.parseInt(newHead))[0]);
        assertEquals((byte) 0xD8, backend.image(Integer.parseInt(newHead))[1]);
    }

    /** The modify page of the first slave, submitted while that slave is out of reach. */
    private Activity submitOutOfReach(String phone) throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        startHome(phone);
        Activity modify = openModify(slave);
        slave.setLost(true);
        waitConnected(slave, false);
        submit(modify);
        // Gives the submit time to start while the slave cannot answer.
        host.pump(2000);
        return modify;
    }

    @Test
    public void aSlaveOutOfReachIsRenamedOnceItIsBack() throws IOException {
        Activity modify = submitOutOfReach("13900005002");
        // Bringing the slave back lets the pending write finish, after which assertSaved expects
        // the normal success.
        devices.slaves.get(0).setLost(false);
        assertSaved(modify);
    }

    @Test
    public void aPhoneWithANonDigitIsNotSentToTheSlaveShortened() throws IOException {
        startHome("13900005003");
        Activity modify = openModify(devices.slaves.get(0));
        ((EditText) find(R.id.et_tel)).setText("137-0000000");
        ((BaseActivity) modify).getToolbar().getMenu().performIdentifierAction(R.id.action_sure, 0);
        // no phone frame goes out, so the slave gives no answer and nothing is saved
        assertTrue(host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                // The failure toast comes from the name step, the one step that still went out.
                return "设置子机名称设备无响应，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The server keeps the original phone, so the dashed number was neither sent shortened nor
        // saved.
        assertEquals("13800000000", slaveOnServer().get("criticalTel").getAsString());
    }

    @Test
    public void aSlaveOutOfReachKeepsItsNameWhenThePageIsLeftBeforeItIsBack() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        Activity modify = submitOutOfReach("13900005004");
        // Leaves the page while the slave is still unreachable.
        modify.onBackPressed();
        host.pump(500);
        slave.setLost(false);
        waitConnected(slave, true);
        // With the slave back for 5 s, the server name must still be the original, so the pending
        // write ended with the page.
        host.pump(5000);
        assertEquals("小明", slaveOnServer().get("equNickname").getAsString());
    }
}
