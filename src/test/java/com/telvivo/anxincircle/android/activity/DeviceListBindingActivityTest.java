/*
 * Tests the bound-device list, reached by opening a device's info page from home and pressing
 * back: the master's row, the add menu that leads through ScanBluetoothDeviceActivity to
 * AddBleDeviceSlaveActivity with the chosen slave's MAC, and a pull-to-refresh that drops a master
 * removed on the server.
 */
package com.telvivo.anxincircle.android.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** D4: the bound-device list from settings; a row opens the device info, the menu adds a slave. */
public class DeviceListBindingActivityTest extends DeviceAppTest {

    @Test
    public void listsTheMasterOpensItsInfoAndAddsASlaveFromTheMenu() throws IOException {
        startHome("13900003001");
        // a row opens the device information
        openDeviceInfo("主机");
        // The info page is opened with KEY_TYPE 6; -1 is only the default for a missing extra.
        assertEquals(6, host.top().getIntent().getIntExtra(Keys.ParamKey.KEY_TYPE, -1));
        host.top().onBackPressed();
        waitTop(DeviceListBindingActivity.class, 5000);
        // The master's row shows the account's phone, the one signed in with.
        assertEquals("13900003001", ((TextView) row("主机").findViewById(R.id.tv_phone)).getText().toString());

        // the add menu opens the slave picker; the slave picked there goes to the add-slave form
        ((BaseActivity) host.top()).getToolbar().getMenu().performIdentifierAction(R.id.action_add, 0);
        waitTop(ScanBluetoothDeviceActivity.class, 5000);
        // The scan list names a slave "HTS" plus its id from the ninth character on; for a
        // 12-character id that is HTS followed by its last four characters.
        final String advertised = "HTS" + devices.slaves.get(2).id.substring(8);
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return row(advertised) != null;
            }
        }));
        row(advertised).findViewById(R.id.btn_binding).performClick();
        waitTop(AddBleDeviceSlaveActivity.class, 10000);
        // The intent's MAC is upper-cased before comparing it with the slave's MAC.
        assertEquals(devices.slaves.get(2).mac, host.top().getIntent().getStringExtra(Keys.ParamKey.KEY_MAC).toUpperCase());
    }

    @Test
    public void aListEmptiedOnTheServerIsEmptiedByAPull() throws Exception {
        startHome("13900003002");
        openDeviceInfo("主机");
        host.top().onBackPressed();
        waitTop(DeviceListBindingActivity.class, 5000);
        // the account's other phone unbinds the master; this one pulls the list down
        unbindMasterOnServer();
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh as a pull-down would, and the test breaks if the
        // support library renames that field.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(find(R.id.rrv_refresh_recycleview))).onRefresh();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return row("主机") == null;
            }
        }));
    }
}
