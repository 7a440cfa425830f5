/*
 * Runs the teacher navigation fragment in a FragmentHostActivity for a user with one child and
 * checks the home tab, the message badge in the toolbar, the settings tab and the message list.
 * The badge state lives in the MessageUtil singleton, so the test clears it first. alertBattery
 * then raises the badge, and tapping the message action opens the list that shows that alert.
 */
package com.telvivo.anxincircle.android.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.base.BaseActivity;
import com.telvivo.anxincircle.android.host.FragmentHostActivity;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.MessageUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E6: the teacher navigation: home with the devices, the settings tab, the hardware message badge and list. */
public class NavigationTeacherFragmentTest extends UsersAppTest {

    @Test
    public void homeSettingsAndHardwareMessages() throws IOException {
        // MessageUtil is shared between tests, so the flag is reset here to make the badge start
        // hidden.
        MessageUtil.getInstance().setHasMsg(false);
        String me = newUser();
        perfect(me, "王老师", newDeviceId());
        addChild(me, newDeviceId(), "小明");
        AccountUtil.getInstance().setToken(me);

        final BaseActivity navigation = (BaseActivity) host.launch(
                FragmentHostActivity.intent(application, NavigationTeacherFragment.class));
        // The master's label appears once the devices have loaded from the server.
        assertTrue(host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return Screens.shows("王老师的主机");
            }
        }));
        assertEquals("首页", navigation.getSupportActionBar().getTitle());
        // One child gives one view in the add-slave container, where the parent home test sees two
        // for two children.
        assertEquals(1, ((android.view.ViewGroup) Screens.view(R.id.rl_add_slave_device)).getChildCount());

        // The message entry is a custom action view, so the badge is looked up inside that view
        // and not on the menu item.
        View message = MenuItemCompat.getActionView(navigation.getToolbar().getMenu().findItem(R.id.action_msg));
        final View badge = message.findViewById(R.id.tv_badge);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // A battery alert for the child at 20 percent sets the message flag, and the pump lets the
        // badge update.
        MessageUtil.getInstance().alertBattery("小明", 20);
        host.pump(200);
        assertEquals(View.VISIBLE, badge.getVisibility());

        RadioGroup tabs = Screens.view(R.id.group);
        // Checking child 1 of the RadioGroup switches to settings, and the action bar title
        // follows the change.
        tabs.check(tabs.getChildAt(1).getId());
        host.pump(200);
        assertEquals("设置", navigation.getSupportActionBar().getTitle());

        // The message view is tapped after the tab change, and the wait needs both the list screen
        // on top and the alert text built from the child's name and the percentage.
        message.performClick();
        assertTrue(host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() instanceof GeneralTitleBackActivity && Screens.shows("小明电量还剩20%");
            }
        }));
    }
}
