/*
 * Extends AppTest with a walk through the device screens. Each test gets its own B0 device
 * addresses, registers a parent whose master is on the server, and opens the app at the scan
 * screen until the home tab shows the master connected. Helpers then bind slaves through settings,
 * bound devices, the picker and the add form, toggle the real-time switch, and read or change the
 * server's device list. Every wait goes through host.waitFor with a real-time limit, views are
 * found in the top activity's window and the dialog windows over it, and navigation, set by
 * openApp, is what home and homeRow read.
 */
package com.telvivo.anxincircle.android.host;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.AddBleDeviceSlaveActivity;
import com.telvivo.anxincircle.android.activity.DeviceListBindingActivity;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.activity.ScanBluetoothDeviceActivity;
import com.telvivo.anxincircle.android.activity.ScanMineBleDeviceActivity;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.fragment.NaviParentHome2Fragment;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The device screens' common path as a user walks it: a parent with a master on the server starts
 * the app at the device scan (D1) and lands on the home tab; slaves are bound through the app's own
 * screens (settings, bound devices, picker, add slave). Views are looked up in the top activity and
 * the dialogs over it.
 */
public abstract class DeviceAppTest extends AppTest {

    /**
     * Counts newDevices calls across the run, separately from AppTest's own counter.
     */
    private static int runs;

    protected String token;
    protected FragmentActivity navigation;

    /**
     * Devices of their own for each test: the backend, one for the whole run, refuses a device that
     * another user already holds.
     */
    @Before
    public void newDevices() {
        // JUnit runs this after AppTest.setUpHost, so it replaces the devices installed there;
        // application is already set.
        runs++;
        // The A0 addresses that setUpHost left are saved here and put back once install has run
        // with the B0 ones.
        String master = System.getProperty("ble.master");
        String slaves = System.getProperty("ble.slaves");
        // One hex field from this counter, e.g. run 5 gives master B0:00:00:00:05:01; past run 255
        // the field grows to three digits.
        String prefix = String.format("B0:00:00:00:%02X:", runs);
        System.setProperty("ble.master", prefix + "01");
        System.setProperty("ble.slaves", prefix + "11," + prefix + "12," + prefix + "13");
        devices = BleDeviceStandIn.install(application);
        restore("ble.master", master);
        restore("ble.slaves", slaves);
    }

    /**
     * A null value means the property was unset before, so it is cleared rather than passed to
     * System.setProperty, which refuses null.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Registers the parent with the stand-in's master, starts at D1 and waits for the connected master row. */
    protected void startHome(String phone) throws IOException {
        // The profile names the master as both communication and identifier, with fVersion 1 where
        // AppTest.registerOwner sends 3.
        token = registerUser(phone);
        callMultipart("user_perfectData", "token", token, "type", "2", "realname", "张三",
                "tel", phone, "identityId", "1", "sex", "1", "birthday", "1990-01-01",
                "address", "北京", "communication", devices.master.id, "identifier", devices.master.id,
                "hVersion", "1", "fVersion", "1", "nickname", "主机", "vibrationMode", "1");
        // Put into the account singleton so the app starts with this user's token, which openApp
        // relies on.
        AccountUtil.getInstance().setToken(token);
        openApp();
    }

    /** The app's start for a signed-in parent: D1 finds the devices, then the home tab with the master connected. */
    protected void openApp() {
        // Launched at the scan screen directly, not at the launcher; the app must move on to
        // NavigationActivity within 60 s.
        host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        waitTop(NavigationActivity.class, 60000);
        // Kept in navigation for home; a NavigationActivity started later is not picked up.
        navigation = (FragmentActivity) host.top();
        assertTrue("master connected", host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                View row = homeRow("主机");
                // The status view's selected state marks a connected row; bindSlave and
                // switchRealTime read the same view.
                return row != null && row.findViewById(R.id.tv_status).isSelected();
            }
        }));
    }

    /**
     * From the home screen: settings tab, bound devices, menu add, the slave's row in the picker,
     * the add form filled and submitted, then back to the home tab.
     */
    protected void bindSlave(BleDeviceStandIn.Device slave, final String name, String tel, String distance) throws IOException {
        openSlaveForm(slave);
        fillSlaveForm(name, tel, distance);
        submitSlaveForm();
        // btn_complete exists only on the success panel that submitSlaveForm has waited for.
        click(R.id.btn_complete);
        waitTop(DeviceListBindingActivity.class, 5000);
        // Back from the bound-devices list returns to the navigation screen below it.
        host.top().onBackPressed();
        waitTop(NavigationActivity.class, 5000);
        // Tab 0 is the home tab, whose rows the wait below reads.
        tab(0);
        // the slave's row is connected with its steps read, and the master's battery state (which
        // the real-time switch checks) has been read again
        assertTrue("home shows " + name + " connected", host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                View row = homeRow(name);
                return row != null && row.findViewById(R.id.tv_status).isSelected()
                        && row.findViewById(R.id.tv_step_num).getVisibility() == View.VISIBLE
                        && BleEquipService.getBleEquipDeviceMaster().batteryState == 0;
            }
        }));
    }

    /** Settings tab → bound devices → menu add → the slave's row in the picker → the add form, connected. */
    protected void openSlaveForm(BleDeviceStandIn.Device slave) {
        // Tab 2 is the settings tab, which holds the bound-devices entry.
        tab(2);
        click(R.id.ll_link_device);
        waitTop(DeviceListBindingActivity.class, 10000);
        ((BaseActivity) host.top()).getToolbar().getMenu().performIdentifierAction(R.id.action_add, 0);
        // The add action was invoked on the toolbar menu as a tap would invoke it; the picker must
        // open within 10 s.
        waitTop(ScanBluetoothDeviceActivity.class, 10000);
        // The picker row is matched by HTS plus the id from index 8, e.g. B0:00:00:00:01:11 gives
        // HTS:00:01:11.
        final String advertised = "HTS" + slave.id.substring(8);
        assertTrue("slave advertised", host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return row(advertised) != null;
            }
        }));
        row(advertised).findViewById(R.id.btn_binding).performClick();
        waitTop(AddBleDeviceSlaveActivity.class, 10000);
        // the form reads the slave's base info after it has connected
        host.pump(4000);
    }

    /**
     * Submits the add-slave form and waits for the success panel. Until the form has read the
     * slave's versions it refuses with a toast; the user then taps again.
     */
    protected void submitSlaveForm() {
        // At most 10 taps, one second apart; the loop stops at the first tap that did not raise a
        // new toast with the form's not-ready text.
        for (int tries = 0; tries < 10; tries++) {
            int toasts = ShadowToast.shownToastCount();
            click(R.id.btn_submit);
            // The toast count is compared with the one before the tap, so an older toast with the
            // same text is not taken for this tap's refusal.
            if (!(ShadowToast.shownToastCount() > toasts && "未获取设备信息".equals(ShadowToast.getTextOfLatestToast()))) {
                break;
            }
            host.pump(1000);
        }
        // After the last try the success panel gets 30 s more; if it never shows, the assertion
        // fails.
        assertTrue("slave bound", host.waitFor(30000, new Host.Condition() {
            @Override
            public boolean holds() {
                return find(R.id.btn_complete) != null;
            }
        }));
    }

    /**
     * Taps the slave row's real-time switch until its distance column shows this text. A switch
     * tapped while the home is still reading the master is refused by the devices (the app then
     * shows it off again), and the user taps once more.
     */
    protected void switchRealTime(final String name, final String shows) {
        // on holds for every expected text but the literal checked here, and is the selected state
        // the switch should end in.
        boolean on = !shows.equals("关闭");
        for (int tries = 0; tries < 3; tries++) {
            // The row is looked up again on every try, since the list may have rebuilt it
            // meanwhile.
            homeRow(name).findViewById(R.id.tv_open).performClick();
            // A try ends the loop when the expected text shows within 15 s, or when the switch's
            // selected state already matches on even though the text differs.
            if (host.waitFor(15000, new Host.Condition() {
                @Override
                public boolean holds() {
                    return shows.equals(((TextView) homeRow(name).findViewById(R.id.tv_dis2)).getText().toString());
                }
            }) || homeRow(name).findViewById(R.id.tv_open).isSelected() == on) {
                break;
            }
            // the switch ignores taps for 1.7 s after the last one
            host.pump(2000);
        }
        // After three tries the assertion reports the text actually shown.
        assertEquals(name + " distance", shows, ((TextView) homeRow(name).findViewById(R.id.tv_dis2)).getText().toString());
    }

    protected void fillSlaveForm(String name, String tel, String distance) throws IOException {
        // The photo is picked first; its result reaches the form through Host.answer before the
        // text fields are set.
        pickPhoto();
        ((EditText) find(R.id.et_nickname)).setText(name);
        ((EditText) find(R.id.et_distance)).setText(distance);
        ((EditText) find(R.id.et_tel)).setText(tel);
    }

    /** Taps the head image, chooses the gallery and picks a picture there. */
    protected void pickPhoto() throws IOException {
        pickPhoto(find(R.id.ll_head_img));
    }

    /** The user's devices as the server lists them, the master first. */
    protected JsonArray devicesOnServer() throws IOException {
        // Only page 1 with up to 30 entries is read.
        return call("user_findOwerEquList", "token", token, "pageNum", "1", "pageSize", "30")
                .getAsJsonObject("result").getAsJsonArray("list");
    }

    /** The user's first slave as the server lists it. */
    protected JsonObject slaveOnServer() throws IOException {
        // Index 1 is the first slave because the master is at index 0; with no slave listed,
        // get(1) throws IndexOutOfBoundsException.
        return devicesOnServer().get(1).getAsJsonObject();
    }

    /** The account's other phone unbinds the master on the server. */
    protected void unbindMasterOnServer() throws IOException {
        // Sent with this test's own token, as a second client of the same account would send it.
        JsonObject master = devicesOnServer().get(0).getAsJsonObject();
        call("user_clearOwerEqu", "token", token, "userEquId", master.get("userEquId").getAsString(),
                "communication", master.get("communication").getAsString());
    }

    /** Settings → bound devices → the information of the device listed under this name. */
    protected void openDeviceInfo(final String name) {
        tab(2);
        click(R.id.ll_link_device);
        waitTop(DeviceListBindingActivity.class, 10000);
        // The named row must show in the bound-devices list within 5 s before it is tapped.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return row(name) != null;
            }
        }));
        row(name).performClick();
        waitTop(GeneralTitleBackActivity.class, 5000);
    }

    /**
     * The group's children are the tabs in order; 0 is home and 2 is settings in the calls above.
     */
    protected void tab(int index) {
        ((ViewGroup) find(R.id.group)).getChildAt(index).performClick();
        host.pump(300);
    }

    protected void click(int id) {
        View view = find(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // Every tap is followed by 300 ms so the host serves whatever the tap started.
        host.pump(300);
    }

    protected void waitTop(final Class<? extends Activity> type, long millis) {
        // On failure the message gives the actual top activity and the latest toast text.
        assertTrue("expected " + type.getSimpleName() + ", top " + host.top() + ", toast "
                + ShadowToast.getTextOfLatestToast(), host.waitFor(millis, new Host.Condition() {
            @Override
            public boolean holds() {
                return type.isInstance(host.top());
            }
        }));
    }

    /** The top activity's window first, then the dialogs over it. */
    private List<View> screen() {
        List<View> roots = new ArrayList<>();
        // The top activity's decor view comes first even when another activity's window would also
        // match.
        roots.add(host.top().getWindow().getDecorView());
        for (View window : Host.windows()) {
            ViewGroup.LayoutParams params = window.getLayoutParams();
            // A window not sized MATCH_PARENT both ways is taken as a dialog; full-screen windows,
            // including the top activity's own already added, are skipped.
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                roots.add(window);
            }
        }
        return roots;
    }

    /** A shown view with this id, the topmost first. */
    protected View find(int id) {
        List<View> roots = screen();
        // Searched from the last root back, so a dialog's view wins over one with the same id
        // beneath it; hidden matches are passed over.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The row of the top screen's lists whose device name is this. */
    protected View row(String name) {
        // Unlike find, roots are searched in order, the activity's window first.
        for (View root : screen()) {
            View found = row(root, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected View homeRow(String name) {
        NaviParentHome2Fragment home = home();
        // Null while the fragment or its view does not exist yet, so waits can poll it before the
        // home tab is built.
        return home == null || home.getView() == null ? null : row(home.getView(), name);
    }

    private static View row(View view, String name) {
        // Rows are the direct children of a RecyclerView; lists nested inside a row are not
        // searched.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                // A row's name is read from tv_device_name, or from tv_name when the row has none.
                TextView text = (TextView) item.findViewById(R.id.tv_device_name);
                if (text == null) {
                    text = (TextView) item.findViewById(R.id.tv_name);
                }
                // a row whose list awaits its next layout drops taps, as on a device
                if (text != null && name.equals(text.getText().toString())
                        && list.getChildAdapterPosition(item) != RecyclerView.NO_POSITION) {
                    return item;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = row(group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The home tab's fragment of the navigation screen that startHome reached. */
    protected NaviParentHome2Fragment home() {
        // A destroyed navigation screen gives null, so waits keep polling instead of reading a
        // dead fragment manager.
        if (navigation == null || navigation.isDestroyed()) {
            return null;
        }
        // The home fragment is sought one level down, in a child manager of a top-level fragment;
        // deeper nesting is not searched.
        for (Fragment parent : navigation.getSupportFragmentManager().getFragments()) {
            for (Fragment child : parent.getChildFragmentManager().getFragments()) {
                if (child instanceof NaviParentHome2Fragment) {
                    return (NaviParentHome2Fragment) child;
                }
            }
        }
        return null;
    }

    /** Waits until the service's device for this stand-in is connected, or not. */
    protected void waitConnected(final BleDeviceStandIn.Device device, final boolean connected) {
        assertTrue(host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                // The service must already know this id when the wait starts, since the condition
                // dereferences its result.
                return BleEquipService.getBleEquipDeviceById(device.id).isConnect() == connected;
            }
        }));
    }
}
