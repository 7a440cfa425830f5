/*
 * Checks the distance line-chart page on its own, hosted in Sub1Screen. A user with a master and
 * two children stores one distance record for yesterday; the test then expects that day to be
 * marked in the week slider, an unmarked day to keep the chart hidden, the marked day to fill the
 * counts and the chart, and the device popup to switch device. Slider cells are found by find
 * through their WorkdateBean tag, and a cell counts as marked once it has a click listener.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.model.WorkdateBean;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import lecho.lib.hellocharts.view.LineChartView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E7 (unreached): the distance line-chart page on its own host: week marks for all devices, a marked day's chart and the device popup. */
public class NaviParentDataSub1FragmentTest extends AppTest {

    /** The page's start: its newInstance in a screen of the app's kind. */
    public static class Sub1Screen extends BaseActivity {
        /**
         * BaseActivity shows the fragment returned here; newInstance(false) is the form this test
         * exercises.
         */
        @Override
        protected Fragment getFragment() {
            return NaviParentDataSub1Fragment.newInstance(false);
        }

        @Override
        protected String getToolbarTitle() {
            return "数据";
        }
    }

    @Test
    public void weekMarksTheDaysWithDistancesAndThePopupPicksADevice() throws IOException {
        // The master is created by the perfectData call that follows, and the two children are
        // added after it under the same token.
        String token = registerUser("13900000431");
        callMultipart("user_perfectData", "token", token, "type", "2", "realname", "张三", "tel", "13900000431",
                "identityId", "1", "sex", "1", "birthday", "1990-01-01", "address", "北京",
                "communication", "A0000000C431", "identifier", "A0000000C431", "hVersion", "1", "fVersion", "3",
                "nickname", "主机", "vibrationMode", "1");
        for (int i = 1; i <= 2; i++) {
            // Ids are built from i + 1, so i = 1 and i = 2 give ids ending in 2 and 3, while the
            // master's ends in 1.
            callMultipart("user_insertChildEqu", "token", token, "communication", "A0000000C43" + (i + 1),
                    "identifier", "A0000000C43" + (i + 1), "hVersion", "1", "fVersion", "3", "safeDistance", "20",
                    "nickname", "子机" + i, "vibrationMode", "1");
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday in yyyy-MM-dd is both the date inside the stored record and the dateTime the
        // slider cell is matched on. Calendar.add carries the date over month and year ends.
        final String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        // One record of 7.5 at 10:00 yesterday, naming the second child in lower case. maxDistance
        // 120 and overTimes 3 are the numbers the count texts show later.
        call("user_intoDistanceInfo", "token", token, "maxDistance", "120", "overTimes", "3", "distanceInfo",
                "[{\"distance\":\"7.5\",\"communication\":\"a0000000c433\",\"time\":\"" + yesterday + " 10:00:00\"}]");
        AccountUtil.getInstance().setToken(token);

        final Activity page = host.launch(new Intent(application, Sub1Screen.class));
        // This pump lets the page load before the week is turned.
        host.pump(1000);
        // the week is marked once the user turns it
        page.findViewById(R.id.tv_date_left).performClick();
        host.pump(300);
        page.findViewById(R.id.tv_date_right).performClick();
        // Allows up to ten seconds for yesterday's cell to be found and to gain a click listener.
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                View day = find(page.findViewById(R.id.bannersliderview_viewpager), yesterday);
                return day != null && day.hasOnClickListeners();
            }
        }));

        // a day without distances is not marked and leaves the chart hidden
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -2);
        // Two days back has no record, yet its cell is clicked all the same and must leave
        // fl_chart GONE.
        find(page.findViewById(R.id.bannersliderview_viewpager), new SimpleDateFormat("yyyy-MM-dd").format(before.getTime()))
                .performClick();
        host.pump(500);
        assertEquals(View.GONE, page.findViewById(R.id.fl_chart).getVisibility());
        // the marked day shows its counts and its line, 7.5 m rounded at 10:00
        find(page.findViewById(R.id.bannersliderview_viewpager), yesterday).performClick();
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return page.findViewById(R.id.fl_chart).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals("超出距离次数记录：3次", ((TextView) page.findViewById(R.id.tv_distance_count)).getText().toString());
        assertEquals("超出最远距离：120米", ((TextView) page.findViewById(R.id.tv_distance_last)).getText().toString());
        // Compared with zero tolerance, so any other top fails, 7.5 itself included.
        assertEquals(8f, ((LineChartView) page.findViewById(R.id.chart)).getMaximumViewport().top, 0f);

        page.findViewById(R.id.rl_device_select).performClick();
        host.pump(300);
        // The popup is found by scanning every window for the R.id.ctv row and taking that row's
        // parent as the ListView. If several windows match, the last one wins; if none match, list
        // stays null.
        ListView list = null;
        for (View window : Host.windows()) {
            if (window.findViewById(R.id.ctv) != null) {
                list = (ListView) window.findViewById(R.id.ctv).getParent();
            }
        }
        assertEquals(3, list.getCount());
        // Three entries: the fixed first entry, then the two children, so position 2 is the second
        // child.
        assertEquals("全部", list.getItemAtPosition(0));
        // performItemClick with the child view at position 2 runs the list's item listener as a
        // tap would.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("子机2", ((TextView) page.findViewById(R.id.tv_device_select)).getText().toString());
        // the chosen day is asked again for that device; its answer closes the progress
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !Screens.shows("加载中...");
            }
        }));
    }

    /**
     * Depth-first search in pre-order: returns the first view whose tag is a WorkdateBean with
     * this dateTime, or null if none matches. The tag is checked before the children, so a
     * matching group is returned without looking inside it.
     */
    private static View find(View view, String date) {
        if (view.getTag() instanceof WorkdateBean && date.equals(((WorkdateBean) view.getTag()).dateTime)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
