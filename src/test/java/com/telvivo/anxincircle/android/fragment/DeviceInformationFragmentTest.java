package com.telvivo.anxincircle.android.fragment;

import android.widget.TextView;

import com.cncoderx.wheelview.Wheel3DView;
import com.google.gson.JsonArray;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.DeviceListBindingActivity;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D6: device information from the bound-device list: safe distance, wheel, unbind rules. */
public class DeviceInformationFragmentTest extends DeviceAppTest {

    private JsonArray devicesOnServer() throws IOException {
        return call("user_findOwerEquList", "token", token, "pageNum", "1", "pageSize", "30")
                .getAsJsonObject("result").getAsJsonArray("list");
    }

    private void openInfo(final String name) {
        tab(2);
        click(R.id.ll_link_device);
        waitTop(DeviceListBindingActivity.class, 10000);
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return row(name) != null;
            }
        }));
        row(name).performClick();
        waitTop(GeneralTitleBackActivity.class, 5000);
    }

    private String distance() {
        return ((TextView) find(R.id.tv_distance)).getText().toString();
    }

    @Test
    public void showsTheSlaveAndUnbindsItFromDevicesAndServer() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        startHome("13900004001");
        bindSlave(slave, "小明", "13800000000", "20");
        openInfo("小明");
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return "20m".equals(distance());
            }
        }));

        // the wheel picks another safe distance for the page
        click(R.id.ll_distance);
        ((Wheel3DView) find(R.id.wheel3d)).setCurrentIndex(50);
        click(R.id.submit);
        assertEquals("50m", distance());

        click(R.id.ll_unbinding);
        click(R.id.ok_btn);
        // a device answer lost on the way is asked again after 15 s
        waitTop(DeviceListBindingActivity.class, 40000);
        assertEquals("已成功解绑", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, devices.master.safeDistanceOf(slave));
        assertEquals(1, devicesOnServer().size());
    }

    @Test
    public void theMasterIsNotUnboundWhileItHasSlaves() throws IOException {
        startHome("13900004002");
        bindSlave(devices.slaves.get(0), "小明", "13800000000", "20");
        openInfo("主机");
        click(R.id.ll_unbinding);
        click(R.id.ok_btn);
        host.pump(2000);

        assertEquals("请先解绑子机！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof GeneralTitleBackActivity);
        assertEquals(2, devicesOnServer().size());
    }
}
