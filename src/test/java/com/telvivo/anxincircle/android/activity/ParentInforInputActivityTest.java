/*
 * Follows onboarding from MainActivity with the token of a freshly registered user. Routing
 * reaches ScanBluetoothDeviceActivity opened with type 2, the master picker. Binding the listed
 * master moves on to AddBleDeviceMasterActivity. That page receives a PerfectDataBean carrying
 * type 2, identity "1", the master's MAC and lower-cased id, and the MAC is also saved in
 * AccountUtil. Backing out of the picker leaves neither the picker nor the info input on screen.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.content.Intent;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.model.PerfectDataBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C3: onboarding (from MainActivity with a saved token) opens the master picker; the master bound there goes on to the add-master page. */
public class ParentInforInputActivityTest extends AppTest {

    /**
     * Registers the user, saves the token and launches MainActivity, then waits up to 5000 ms for
     * the picker. The type extra defaults to 0, so a missing extra fails the check against 2.
     */
    private Activity openOnboarding(String phone) throws IOException {
        AccountUtil.getInstance().setToken(registerUser(phone));
        host.launch(new Intent(application, MainActivity.class));
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof ScanBluetoothDeviceActivity;
            }
        }));
        assertEquals(2, host.top().getIntent().getIntExtra("type", 0));
        return host.top();
    }

    @Test
    public void boundMasterOpensTheAddMasterPage() throws IOException {
        final Activity picker = openOnboarding("13700000101");
        // The bind button exists only once a scanned row has been laid out, so the poll waits up
        // to 10000 ms before clicking.
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return picker.findViewById(R.id.btn_binding) != null;
            }
        }));
        // findViewById returns the first bind button in the picker's view tree, and that is the
        // one clicked.
        picker.findViewById(R.id.btn_binding).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof AddBleDeviceMasterActivity;
            }
        }));
        PerfectDataBean bean = (PerfectDataBean) host.top().getIntent().getSerializableExtra("key_bean");
        assertEquals(2, bean.type);
        assertEquals("1", bean.identityId);
        assertEquals(devices.master.mac, bean.mac);
        assertEquals(devices.master.id.toLowerCase(), bean.communication);
        assertEquals(devices.master.mac, AccountUtil.getInstance().getMasterDeviceMac());
    }

    @Test
    public void leavingThePickerEndsOnboarding() throws IOException {
        Activity picker = openOnboarding("13700000102");
        // Back from the picker must also take away the info input screen beneath it, so both are
        // checked gone within 3000 ms.
        picker.onBackPressed();
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !host.shows(ParentInforInputActivity.class) && !host.shows(ScanBluetoothDeviceActivity.class);
            }
        }));
    }
}
