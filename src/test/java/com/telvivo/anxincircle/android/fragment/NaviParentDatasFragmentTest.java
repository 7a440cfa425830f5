/*
 * Runs the data tab inside the full navigation screen, with its own master and two slaves, so the
 * sync button has stored days to read over BLE and upload. openDataTab sets up the devices, the
 * account and the bindings, passes through the scan screen and waits for all three devices to
 * connect before opening the tab. The tests then press sync, poll the server until every stored
 * day is flagged, pick yesterday's cell and compare the page's texts with the device's stored
 * record. page, markedDay, find and waitForText reach into the nested fragments, and
 * stopSyncTimers runs after every test.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.activity.ScanMineBleDeviceActivity;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.FragmentHostActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.model.WorkdateBean;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.service.SycnDataService;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * E3 data screen and J2 history sync: the sync button reads the devices' stored days over BLE,
 * uploads the days the server lacks, and the picked day's chart shows them.
 */
public class NaviParentDatasFragmentTest extends AppTest {

    /**
     * Token of the user made in the test. waitForUploads queries the server with it.
     */
    private String token;
    /**
     * Set only by openDataTab. A test that skips it leaves it null, and stopSyncTimers checks for
     * that.
     */
    private Activity navigation;

    /**
     * A user whose master holds two slaves (own MACs, apart from AppTest's per-test ones, bound on
     * server and devices); opens the data tab.
     */
    private void openDataTab(String phone, String macs) throws IOException {
        // The master and slave ids are passed as system properties that BleDeviceStandIn.install
        // reads, and they are cleared right after the install so no later install sees them. The
        // macs part, 0D or 0E below, keeps each test's devices apart.
        System.setProperty("ble.master", "A0:00:01:00:" + macs + ":01");
        System.setProperty("ble.slaves", "A0:00:01:00:" + macs + ":11,A0:00:01:00:" + macs + ":12");
        // Replaces the devices field inherited from AppTest with this test's set.
        devices = BleDeviceStandIn.install(application);
        System.clearProperty("ble.master");
        System.clearProperty("ble.slaves");
        token = registerUser(phone);
        callMultipart("user_perfectData", "token", token, "type", "2", "realname", "张三", "tel", phone,
                "identityId", "1", "sex", "1", "birthday", "1990-01-01", "address", "北京",
                "communication", devices.master.id, "identifier", devices.master.id,
                "hVersion", "1", "fVersion", "3", "nickname", "主机", "vibrationMode", "1");
        // Each slave is registered on the server as child equipment and bound on the master with
        // the same distance of 20, so the server and the devices agree.
        for (int i = 0; i < 2; i++) {
            callMultipart("user_insertChildEqu", "token", token, "communication", devices.slaves.get(i).id,
                    "identifier", devices.slaves.get(i).id, "hVersion", "1", "fVersion", "3",
                    "safeDistance", "20", "nickname", "子机" + (i + 1), "vibrationMode", "1");
            devices.master.bind(devices.slaves.get(i), 20);
        }
        AccountUtil.getInstance().setToken(token);
        // Starts from the scan screen, which has to move on to NavigationActivity. Ninety seconds
        // allows for its scanning.
        host.launch(new Intent(application, ScanMineBleDeviceActivity.class));
        assertTrue(host.waitFor(90000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof NavigationActivity;
            }
        }));
        navigation = host.top();
        // the user syncs once the home tab lists the three devices connected, with their steps
        assertTrue(host.waitFor(30000, new Host.Condition() {
            @Override
            public boolean holds() {
                // Counts devices that are connected and have reported a time and a step count of
                // at least zero. The tab is opened only once all three, master and two slaves,
                // qualify.
                int listed = 0;
                for (BleEquipDevice device : BleEquipService.getBleEquipList()) {
                    listed += device.isConnect() && device.time != null && device.stepNum >= 0 ? 1 : 0;
                }
                return listed == 3;
            }
        }));
        ((ViewGroup) navigation.findViewById(R.id.group)).getChildAt(1).performClick();
        // The data tab's distance page shows a device name, which must reach the first slave's
        // before the test goes on.
        final TextView device = (TextView) page(NaviParentDataSub12Fragment.class).findViewById(R.id.tv_device_select);
        assertTrue(host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                return device.getText().toString().equals("子机1");
            }
        }));
    }

    /** The data tab's sync timers outlive the app's screens: stop them so they do not run in later tests. */
    @After
    public void stopSyncTimers() throws Exception {
        // navigation belongs to each test instance, so after a test that never opened the tab this
        // loop runs over an empty list.
        for (Fragment tab : navigation == null ? new ArrayList<Fragment>()
                : ((FragmentActivity) navigation).getSupportFragmentManager().getFragments()) {
            for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                if (child instanceof NaviParentDatasFragment) {
                    // The timers are private and are reached by reflection: first the fragment's
                    // sync service, then its step and distance timers. cancel stops any runs still
                    // to come.
                    Object sync = field(NaviParentDatasFragment.class, "mSycnDataService").get(child);
                    ((Timer) field(SycnDataService.class, "stepTimer").get(sync)).cancel();
                    ((Timer) field(SycnDataService.class, "distanceTimer").get(sync)).cancel();
                }
            }
        }
    }

    /**
     * Looks the field up only on the exact class given, not on its superclasses, and makes it
     * readable.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Searches three levels of fragment managers: the navigation's tabs, their children and those
     * children's pages. It returns the view of the first page of this type, and fails the test
     * rather than returning null.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment tab : ((FragmentActivity) navigation).getSupportFragmentManager().getFragments()) {
            for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                for (Fragment page : child.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The week slider's cell of this date on the given page, once it is marked as having data. */
    private View markedDay(final Class<? extends Fragment> type, final String date) {
        // The one-element array lets the anonymous condition hand the found cell back out.
        final View[] cell = new View[1];
        assertTrue(date + " marked", host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                cell[0] = find(page(type).findViewById(R.id.bannersliderview_viewpager), date);
                // A cell without a click listener counts as unmarked, so the wait goes on until
                // the week's data marks it.
                return cell[0] != null && cell[0].hasOnClickListeners();
            }
        }));
        return cell[0];
    }

    private static View find(View view, String date) {
        if (view.getTag() instanceof WorkdateBean && date.equals(((WorkdateBean) view.getTag()).dateTime)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void waitForText(final View root, final int id, final String text) {
        assertTrue(text, host.waitFor(20000, new Host.Condition() {
            @Override
            public boolean holds() {
                return ((TextView) root.findViewById(id)).getText().toString().equals(text);
            }
        }));
        // Once the text matches, the chart area must also be visible, so a correct count over a
        // hidden chart still fails.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_chart).getVisibility());
    }

    /** Waits until the server holds all of the device's stored days under the given flag. */
    private void waitForUploads(final BleDeviceStandIn.Device device, final String flag) {
        assertTrue(device.id + " " + flag, host.waitFor(60000, new Host.Condition() {
            @Override
            public boolean holds() {
                try {
                    // Asks about the three days, three, two and one day back, joined by commas
                    // into allTime.
                    JsonArray days = call("user_getIsHaveData", "token", token, "communication", device.id,
                            "allTime", day(-3) + "," + day(-2) + "," + day(-1)).getAsJsonObject("result")
                            .getAsJsonArray("isHaveData");
                    for (JsonElement d : days) {
                        // Every returned day must have the flag at 1, and an empty isHaveData
                        // array counts as done.
                        if (d.getAsJsonObject().get(flag).getAsInt() != 1) {
                            return false;
                        }
                    }
                    return true;
                } catch (IOException e) {
                    // The IOException is rethrown unchecked, which ends the wait with an error
                    // rather than a retry.
                    throw new IllegalStateException(e);
                }
            }
        }));
    }

    /**
     * Today moved by offset days and formatted yyyy-MM-dd, so day(-1) is yesterday. Calendar.add
     * carries the date across month and year ends.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The stand-in's key of yesterday's stored record (YYMMDD, a byte each). */
    private static String yesterdayKey() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Year modulo 100, month plus one (Calendar counts months from 0) and day each become two
        // uppercase hex digits, so month 12 gives 0C and day 31 gives 1F.
        return String.format("%02X%02X%02X", c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void distanceSyncUploadsTheSlavesDaysAndTheChartShowsEachDevicesDay() throws IOException {
        openDataTab("13900000401", "0D");
        // Only the two slaves are awaited under isDistanceAll, so the distance sync is checked for
        // the slaves alone.
        navigation.findViewById(R.id.tv_sycn).performClick();
        waitForUploads(devices.slaves.get(0), "isDistanceAll");
        waitForUploads(devices.slaves.get(1), "isDistanceAll");

        View distance = page(NaviParentDataSub12Fragment.class);
        markedDay(NaviParentDataSub12Fragment.class, day(-1)).performClick();
        // The first slave's stored record for yesterday. The page's count text is compared with
        // its element 25 and the farthest-distance text with element 24.
        int[] first = devices.slaves.get(0).distanceDays.get(yesterdayKey());
        waitForText(distance, R.id.tv_distance_count, "超出距离次数记录：" + first[25] + "次");
        assertEquals("超出最远距离：" + first[24] + "米",
                ((TextView) distance.findViewById(R.id.tv_distance_last)).getText().toString());

        // the device popup: the second slave, then the same day
        distance.findViewById(R.id.rl_device_select).performClick();
        host.pump(300);
        ListView list = null;
        for (View window : Host.windows()) {
            if (window.findViewById(R.id.ctv) != null) {
                list = (ListView) window.findViewById(R.id.ctv).getParent();
            }
        }
        // Two entries, just the two slaves, with no fixed first entry as on the standalone page,
        // so position 1 is the second slave.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.pump(300);
        assertEquals("子机2", ((TextView) distance.findViewById(R.id.tv_device_select)).getText().toString());
        // Yesterday is picked again for the newly chosen device, again waiting for its mark first.
        markedDay(NaviParentDataSub12Fragment.class, day(-1)).performClick();
        int[] second = devices.slaves.get(1).distanceDays.get(yesterdayKey());
        waitForText(distance, R.id.tv_distance_count, "超出距离次数记录：" + second[25] + "次");
    }

    @Test
    public void stepSyncUploadsEveryDevicesDaysAndTheStepPageShowsThem() throws IOException {
        openDataTab("13900000402", "0E");
        // rb_right is clicked before sync, and all three devices, master included, must then be
        // flagged isStepAll.
        navigation.findViewById(R.id.rb_right).performClick();
        navigation.findViewById(R.id.tv_sycn).performClick();
        waitForUploads(devices.master, "isStepAll");
        waitForUploads(devices.slaves.get(0), "isStepAll");
        waitForUploads(devices.slaves.get(1), "isStepAll");

        // the user turns the week back and forth to reload its marks
        View steps = page(NaviParentDataSub2Fragment.class);
        steps.findViewById(R.id.tv_date_left).performClick();
        host.pump(300);
        steps.findViewById(R.id.tv_date_right).performClick();
        markedDay(NaviParentDataSub2Fragment.class, day(-1)).performClick();
        // The step page's count text is compared with element 23 of the first slave's step record
        // for yesterday.
        int[] hours = devices.slaves.get(0).stepDays.get(yesterdayKey());
        waitForText(steps, R.id.tv_distance_count, String.valueOf(hours[23]));
    }

    @Test
    public void aMasterAloneOffersNoDevicesOnTheDistancePage() throws IOException {
        // Uses AppTest's own devices with no slaves and hosts the data fragment alone, so
        // navigation stays null.
        token = registerUser(newPhone());
        callMultipart("user_perfectData", "token", token, "type", "2", "realname", "张三", "tel", newPhone(),
                "identityId", "1", "sex", "1", "birthday", "1990-01-01", "address", "北京",
                "communication", devices.master.id, "identifier", devices.master.id,
                "hVersion", "1", "fVersion", "3", "nickname", "主机", "vibrationMode", "1");
        AccountUtil.getInstance().setToken(token);
        FragmentActivity data = (FragmentActivity) host.launch(FragmentHostActivity.intent(application, NaviParentDatasFragment.class));
        host.pump(1000);
        // The data fragment is the host's first fragment and its child fragments are the pages.
        // Only the distance page's device picker is opened.
        for (Fragment page : data.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof NaviParentDataSub12Fragment) {
                page.getView().findViewById(R.id.rl_device_select).performClick();
            }
        }
        host.pump(1000);
        // With no child equipment registered, no slave name may appear once the picker is opened.
        assertFalse(Screens.shows("子机1"));
    }
}
