/*
 * Opens NavigationActivity for a registered owner with a saved master MAC, with the flags and
 * parent extra the parent flow uses. One run checks three behaviours. Tab clicks move the
 * ViewPager and change the action bar title and toolbar visibility. The push token kept by
 * AccountUtil comes to match the one the backend holds for the phone. Back leaves the activity
 * running.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E1: the parent navigation's tabs, its push-token upload and back to the background. */
public class NavigationActivityTest extends AppTest {

    @Test
    public void tabsSwitchPagesTheTokenIsUploadedAndBackKeepsItOpen() throws IOException {
        final String phone = "13700000501";
        AccountUtil.getInstance().setToken(registerOwner(phone));
        // The master MAC is saved before launch so the navigation opens with a master device
        // already configured.
        AccountUtil.getInstance().setMasterDeviceMac(devices.master.mac);
        // as AppPageDispatch.beginNavigationParent opens it
        final AppCompatActivity navigation = (AppCompatActivity) host.launch(new Intent(application, NavigationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(Keys.ParamKey.KEY_PARENT_MODEL, true));
        RadioGroup tabs = (RadioGroup) navigation.findViewById(R.id.group);
        ViewPager pages = (ViewPager) navigation.findViewById(R.id.viewPager);
        // The first page's title is expected right after launch, before any tab is clicked.
        assertEquals("首页", navigation.getSupportActionBar().getTitle());

        // Tab index 1 moves the pager to page 1 and hides the base toolbar. The pump lets the page
        // change settle before it is read.
        tabs.getChildAt(1).performClick();
        host.pump(200);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("数据", navigation.getSupportActionBar().getTitle());
        assertEquals(View.GONE, navigation.findViewById(R.id.base_toolbar).getVisibility());

        // Tab index 2 shows the toolbar again, which proves that visibility is set on each tab
        // change rather than once.
        tabs.getChildAt(2).performClick();
        host.pump(200);
        assertEquals(2, pages.getCurrentItem());
        assertEquals("设置", navigation.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, navigation.findViewById(R.id.base_toolbar).getVisibility());

        // The push token arrives asynchronously, hence the 15000 ms poll. It holds once
        // AccountUtil's stored push token equals what the backend has for this phone.
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return AccountUtil.getInstance().getPushToken().equals(backend.pushToken(phone));
            }
        }));

        // Back must not close the screen: isFinishing staying false after the pump shows the
        // activity was kept.
        navigation.onBackPressed();
        host.pump(300);
        assertFalse(navigation.isFinishing());
    }
}
