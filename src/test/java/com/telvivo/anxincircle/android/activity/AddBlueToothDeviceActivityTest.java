package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * D9: the legacy add wizard: the scanned list, the chosen master connected and read over
 * MasterDeviceServer, and the match step.
 */
public class AddBlueToothDeviceActivityTest extends UsersAppTest {

    @After
    public void clearWizardState() {
        F.addMainBluetoothDevice = false;
        F.perfectDataBean = null;
        F.bluetoothDevice = null;
    }

    @Test
    public void theChosenMasterIsConnectedAndRead() {
        // as the teacher's info form leaves it
        F.perfectDataBean = new PerfectDataBean();
        F.perfectDataBean.type = 1;
        F.addMainBluetoothDevice = true;
        final String name = devices.master.bluetoothDevice.getName();
        host.launch(new android.content.Intent(application, AddBlueToothDeviceActivity.class)
                .putExtra("key_type", true));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows(name);
            }
        }));
        Screens.click(name);
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof GeneralTitleBackActivity;
            }
        }));
        assertEquals("主机", ((TextView) Screens.view(R.id.tv_device_type)).getText().toString());
        assertEquals(DeviceUtil.macToIdentify(devices.master.mac), F.perfectDataBean.identifier);
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return F.perfectDataBean.fVersion == 3;
            }
        }));
        assertEquals(1, F.perfectDataBean.hVersion);

        ((EditText) Screens.view(R.id.et_nickname)).setText("老师的主机");
        Screens.view(R.id.btn_submit).performClick();
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMatchStepShowsTheSuccessAndCompleteCloses() {
        F.addMainBluetoothDevice = true;
        final Activity match = host.launch(new android.content.Intent(application, AddBlueToothDeviceActivity.class)
                .putExtra("key_matching_bluetooth", true));
        assertTrue(Screens.shows("设备加入成功"));
        assertTrue(Screens.shows("继续添加子机"));
        Screens.click("完成");
        host.pump(200);
        assertTrue(match.isFinishing());
    }
}
