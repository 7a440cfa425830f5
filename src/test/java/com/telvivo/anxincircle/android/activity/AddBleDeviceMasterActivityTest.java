/*
 * Drives AddBleDeviceMasterActivity in a Robolectric-hosted app and checks the server-side results
 * with direct API calls. Each test registers a fresh account under its own phone number, stores
 * the token in AccountUtil, launches the page and waits, with a timeout, for the toast that
 * follows reading the master. The token field lets the later server calls act as that account.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D3: the master is connected and read, then photo and nickname register it (user_perfectData). */
public class AddBleDeviceMasterActivityTest extends AppTest {

    private String token;

    /** Opens the page as onboarding does for the scanned master, and waits for its base info. */
    private Activity openForScannedMaster(String phone) throws IOException {
        token = registerUser(phone);
        AccountUtil.getInstance().setToken(token);
        PerfectDataBean bean = new PerfectDataBean();
        bean.type = 2;
        bean.identityId = "1";
        // Identifier and communication both carry the master's id in lower case, the form later
        // compared with the server's list.
        bean.identifier = bean.communication = devices.master.id.toLowerCase();
        bean.nickname = devices.master.bluetoothDevice.getName();
        bean.mac = devices.master.mac;
        bean.sex = 2;
        AccountUtil.getInstance().setMasterDeviceMac(bean.mac);
        Activity page = host.launch(new Intent(application, AddBleDeviceMasterActivity.class).putExtra("key_bean", bean));
        assertTrue(host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                return "主机已初始化信息".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        return page;
    }

    private JsonObject ownDevices() throws IOException {
        // First page, of up to 10 devices, owned by the test account.
        return call("user_findOwerEquList", "token", token, "pageNum", "1", "pageSize", "10").getAsJsonObject("result");
    }

    @Test
    public void photoAndNicknameRegisterTheMasterThenNavigationOpens() throws IOException {
        final Activity page = openForScannedMaster("13700000301");
        // A photo is picked before submitting, as the second test shows the page sends nothing
        // without one.
        pickPhoto(page.findViewById(R.id.ll_head_img));
        ((EditText) page.findViewById(R.id.et_nickname)).setText("大宝的主机");
        page.findViewById(R.id.btn_submit).performClick();
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return page.findViewById(R.id.ll_device_success).getVisibility() == View.VISIBLE;
            }
        }));

        // The first listed device must be the master just registered.
        JsonObject master = ownDevices().getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(devices.master.id.toLowerCase(), master.get("communication").getAsString());
        assertEquals("大宝的主机", master.get("equNickname").getAsString());
        // equHead holds an image id, and the image stored under it must have content.
        assertTrue(backend.image(master.get("equHead").getAsInt()).length > 0);
        // hasPerfect becomes 1 once the data is registered, against 3 in the no-photo test.
        assertEquals(1, call("user_hasPerfect", "token", token).getAsJsonObject("result").get("hasPerfect").getAsInt());

        page.findViewById(R.id.btn_complete).performClick();
        assertTrue(host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Both must hold: navigation on top and this page finishing.
                return host.top() instanceof NavigationActivity && page.isFinishing();
            }
        }));
    }

    @Test
    public void withoutPhotoNothingIsSent() throws IOException {
        Activity page = openForScannedMaster("13700000302");
        ((EditText) page.findViewById(R.id.et_nickname)).setText("大宝的主机");
        page.findViewById(R.id.btn_submit).performClick();
        // A fixed pump rather than a wait, since the expected outcome is that nothing is sent and
        // there is no condition to wait for.
        host.pump(500);
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
        // Still 3, the value the account has before its data is sent, while the successful case
        // turns it to 1.
        assertEquals(3, call("user_hasPerfect", "token", token).getAsJsonObject("result").get("hasPerfect").getAsInt());
        assertEquals(View.GONE, page.findViewById(R.id.ll_device_success).getVisibility());
    }

    @Test
    public void withoutTheBeanTheMasterIsStillRead() throws IOException {
        // the master as the device scan (D1) leaves it
        AccountUtil.getInstance().setToken(registerUser("13700000303"));
        AccountUtil.getInstance().setMasterDeviceMac(devices.master.mac);
        // With no bean extra, the master is known only through the scanned-device record and the
        // stored MAC; the test requires only that it is still read.
        BleEquipService.addScanDevice(devices.master.mac);
        host.launch(new Intent(application, AddBleDeviceMasterActivity.class));
        assertTrue(host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                return "主机已初始化信息".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }
}
