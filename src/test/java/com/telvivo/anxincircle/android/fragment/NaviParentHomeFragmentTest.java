package com.telvivo.anxincircle.android.fragment;

import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.FragmentHostActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E5: the old parent home shows the master and its children. */
public class NaviParentHomeFragmentTest extends UsersAppTest {

    @Test
    public void showsTheMasterAndItsChildren() throws IOException {
        String me = newUser();
        String masterId = newDeviceId();
        perfect(me, "张三", masterId);
        addChild(me, newDeviceId(), "大宝");
        addChild(me, newDeviceId(), "二宝");
        AccountUtil.getInstance().setToken(me);

        host.launch(FragmentHostActivity.intent(application, NaviParentHomeFragment.class));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("子机二宝");
            }
        }));
        assertEquals("主机张三的主机", ((TextView) Screens.view(R.id.tv_master_name)).getText().toString());
        assertEquals("子机大宝", ((TextView) Screens.view(R.id.tv_slave_name_one)).getText().toString());
        assertEquals("读取中...", ((TextView) Screens.view(R.id.tv_slave_battery_one)).getText().toString());
        assertEquals(DeviceUtil.identifyToMac(masterId), AccountUtil.getInstance().getMasterDeviceMac());
        assertEquals(2, ((android.view.ViewGroup) Screens.view(R.id.rl_add_slave_device)).getChildCount());
    }
}
