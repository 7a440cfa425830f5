/*
 * Tests the older add-device wizard, whose progress lives in static fields of F: F.perfectDataBean
 * collects the profile, the chosen device's identifier and the firmware and hardware versions read
 * after connecting, and clearWizardState resets these fields after every test so none carries into
 * the next. A test waits for a device by its Bluetooth name in the AddBlueToothDeviceActivity
 * list, pick moves to that device's GeneralTitleBackActivity page, and there the photo, nickname
 * and, for a slave, safe distance are filled and submitted. Success is the match step's text plus
 * the server's copy of the profile or device.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D9: the legacy add wizard, opened by the teacher's first profile (C5): the scanned list, the chosen
 * master connected, read and set over MasterDeviceServer, the profile on the server, and the match step.
 */
public class AddBlueToothDeviceActivityTest extends UsersAppTest {

    @After
    public void clearWizardState() {
        F.addMainBluetoothDevice = false;
        F.perfectDataBean = null;
        F.bluetoothDevice = null;
    }

    @Test
    public void theTeachersProfileAndChosenMasterAreAdded() throws IOException {
        String me = newUser();
        AccountUtil.getInstance().setToken(me);
        // C5's first-time submit opens the wizard with the profile
        host.launch(new Intent(application, TeacherInforInputActivity.class));
        pickPhoto(Screens.view(R.id.ll_avatarPart));
        ((EditText) Screens.view(R.id.et_name)).setText("王老师");
        ((EditText) Screens.view(R.id.et_phone)).setText("13712345678");
        ((EditText) Screens.view(R.id.et_address)).setText("阳光幼儿园");
        Screens.view(R.id.btn_submit).performClick();
        Activity wizard = pick(devices.master);
        assertEquals("王老师", F.perfectDataBean.realname);
        assertEquals("阳光幼儿园", F.perfectDataBean.kindergarten);
        assertTrue(new File(F.perfectDataBean.headimg).isFile());
        assertEquals("主机", ((TextView) wizard.findViewById(R.id.tv_device_type)).getText().toString());
        // The identifier is derived from the master's MAC by DeviceUtil.macToIdentify, not typed
        // by the user.
        assertEquals(DeviceUtil.macToIdentify(devices.master.mac), F.perfectDataBean.identifier);
        // The versions arrive only after the page has connected to the master and read it, hence
        // the 15 s poll; hVersion comes in with them and is checked right after.
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return F.perfectDataBean.fVersion == 3;
            }
        }));
        assertEquals(1, F.perfectDataBean.hVersion);

        pickPhoto(wizard.findViewById(R.id.ll_head_img));
        ((EditText) wizard.findViewById(R.id.et_nickname)).setText("老师的主机");
        wizard.findViewById(R.id.btn_submit).performClick();
        // the vibration order goes to the master, whose answer sends the profile to the server
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Both parts are needed: the success text must appear on an
                // AddBlueToothDeviceActivity, the match step, not on the device page.
                return host.top() instanceof AddBlueToothDeviceActivity && Screens.shows("设备加入成功");
            }
        }));

        assertTrue(host.shows(NavigationActivity.class));
        // Adding the master records its MAC on the account, and the profile typed on the teacher
        // page is then readable from the server.
        assertEquals(devices.master.mac, AccountUtil.getInstance().getMasterDeviceMac());
        JsonObject user = result("user_getUserInfo", "token", me);
        assertEquals("王老师", user.get("realname").getAsString());
        assertEquals("阳光幼儿园", user.get("kindergarten").getAsString());
    }

    @Test
    public void theMatchStepShowsTheSuccessAndCompleteCloses() {
        // With addMainBluetoothDevice set and key_matching_bluetooth true, the activity opens
        // straight on the match step, with no device scanned or picked.
        F.addMainBluetoothDevice = true;
        final Activity match = host.launch(new Intent(application, AddBlueToothDeviceActivity.class)
                .putExtra("key_matching_bluetooth", true));
        assertTrue(Screens.shows("设备加入成功"));
        assertTrue(Screens.shows("继续添加子机"));
        Screens.click("完成");
        host.pump(200);
        assertTrue(match.isFinishing());
    }

    @Test
    public void withoutBluetoothTheListCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity list = host.launch(new Intent(application, AddBlueToothDeviceActivity.class));
        // Without Bluetooth support the list is already finishing when launch returns.
        assertTrue(list.isFinishing());
        assertEquals("该设备不支持 蓝牙/BLE 功能,无法扫描蓝牙", ShadowToast.getTextOfLatestToast());
    }

    /** The wizard's list for a slave, as its start leaves it. */
    private void openList() {
        // A fresh, empty PerfectDataBean is set because the wizard keeps its data there;
        // F.addMainBluetoothDevice stays false, as clearWizardState left it.
        F.perfectDataBean = new PerfectDataBean();
        host.launch(new Intent(application, AddBlueToothDeviceActivity.class));
    }

    /** Picks this device in the wizard's list; returns its page. */
    private Activity pick(BleDeviceStandIn.Device device) {
        final String name = device.bluetoothDevice.getName();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Polled for up to 5000 ms, since the device shows only once a scan has found it,
                // and only while the list is still on top.
                return host.top() instanceof AddBlueToothDeviceActivity && Screens.shows(name);
            }
        }));
        Screens.click(name);
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                // The device page is recognised by its class, GeneralTitleBackActivity, becoming
                // the top activity after the click.
                return host.top() instanceof GeneralTitleBackActivity;
            }
        }));
        return host.top();
    }

    @Test
    public void theListScansAMinuteAfterItIsBackFromADevicesPage() {
        BleDeviceStandIn.Device late = devices.slaves.get(2);
        // Timeline: the list opens and scans at 0 s, the device page is opened and left at about
        // 40 s, and the late slave reappears at about 65 s; its row after 1.5 s more shows a scan
        // still running past the first minute, started by the return from the device page.
        late.setLost(true);
        openList();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        pick(devices.slaves.get(0)).onBackPressed();
        host.pump(500);
        // 65 s after the first scan began, 25 s after the second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        late.setLost(false);
        host.pump(1500);
        assertTrue(Screens.shows(late.bluetoothDevice.getName()));
    }

    @Test
    public void aSlaveIsAddedWithItsSafeDistanceOnTheServer() throws IOException {
        String token = registerOwner(newPhone());
        AccountUtil.getInstance().setToken(token);
        // A master MAC on the account lets the wizard connect that master; the poll below waits
        // for F.isConnectMasterDevice and the slave's fVersion before the form is filled.
        AccountUtil.getInstance().setMasterDeviceMac(devices.master.mac);
        openList();
        Activity wizard = pick(devices.slaves.get(0));
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return F.isConnectMasterDevice && F.perfectDataBean.fVersion == 3;
            }
        }));
        pickPhoto(wizard.findViewById(R.id.ll_head_img));
        ((EditText) wizard.findViewById(R.id.et_nickname)).setText("小明");
        ((EditText) wizard.findViewById(R.id.et_distance)).setText("30");
        wizard.findViewById(R.id.btn_submit).performClick();
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("设备加入成功");
            }
        }));
        // The slave is expected as the second entry of the owner's device list on the server, with
        // the "30" typed into et_distance as its safe distance.
        JsonObject child = result("user_findOwerEquList", "token", token, "pageNum", "1", "pageSize", "10")
                .getAsJsonArray("list").get(1).getAsJsonObject();
        assertEquals(devices.slaves.get(0).id.toLowerCase(), child.get("communication").getAsString().toLowerCase());
        assertEquals(30, child.get("safeDistance").getAsInt());
    }
}
