/*
 * Checks the settings tab of the navigation screen in parent mode against the backend.
 * openSettingsTab registers a user, completes the profile with a master device through
 * user_perfectData, logs in by token, launches NavigationActivity with key_parent_model set, taps
 * the third tab and waits for the server's name. It is static so that the profile edit test can
 * reuse it. The test then taps each row through assertOpens, returns with back and checks which
 * screen opened each time.
 */
package com.telvivo.anxincircle.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.DeviceListBindingActivity;
import com.telvivo.anxincircle.android.activity.GeneralTitleBackActivity;
import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.activity.SystemSettingActivity;
import com.telvivo.anxincircle.android.host.AppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.utils.AccountUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** E4: the settings tab shows the user from user_getInfo and its rows open their screens. */
public class NaviSettingHomeFragmentTest extends AppTest {

    /** A parent with a master device on the server, on the navigation screen's settings tab. */
    static Activity openSettingsTab(Host host, String phone, String master) throws IOException {
        // registerUser returns the session token that the later backend calls and AccountUtil use.
        String token = registerUser(phone);
        // The master id is sent as both communication and identifier, and the realname and
        // birthday sent here are what the settings tab and the profile edit test later expect to
        // read back.
        callMultipart("user_perfectData", "token", token, "type", "2", "realname", "张三", "tel", phone,
                "identityId", "1", "sex", "2", "birthday", "1990-01-01", "address", "北京",
                "communication", master, "identifier", master, "hVersion", "1", "fVersion", "3",
                "nickname", "主机", "vibrationMode", "1");
        AccountUtil.getInstance().setToken(token);
        Activity navigation = host.launch(new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class)
                .putExtra("key_parent_model", true));
        ((ViewGroup) navigation.findViewById(R.id.group)).getChildAt(2).performClick();
        final TextView name = (TextView) navigation.findViewById(R.id.tv_name);
        // The name appears only after the server answers, so the wait allows up to ten seconds.
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return name.getText().toString().equals("张三");
            }
        }));
        return navigation;
    }

    /**
     * Clicks a row and waits up to five seconds for the top activity to be an instance of the
     * expected class, with the class's simple name as the failure message.
     */
    private void assertOpens(Activity navigation, int row, final Class<? extends Activity> screen) {
        navigation.findViewById(row).performClick();
        assertTrue(screen.getSimpleName(), host.waitFor(5000, new Host.Condition() {
            @Override
            public boolean holds() {
                return screen.isInstance(host.top());
            }
        }));
    }

    /**
     * Presses back on the top screen and pumps for 300 ms so the navigation screen is on top again
     * before the next row is tapped.
     */
    private void back() {
        host.top().onBackPressed();
        host.pump(300);
    }

    @Test
    public void showsTheUserAndOpensEachRow() throws IOException {
        Activity navigation = openSettingsTab(host, "13900000411", "A0000000C411");
        assertOpens(navigation, R.id.ll_system_setting, SystemSettingActivity.class);
        back();
        assertOpens(navigation, R.id.ll_change_phone, GeneralTitleBackActivity.class);
        // The phone row opens the shared GeneralTitleBackActivity, so its key_type extra of 3 is
        // what tells that screen apart.
        assertEquals(3, host.top().getIntent().getIntExtra("key_type", 0));
        back();
        assertOpens(navigation, R.id.ll_link_device, DeviceListBindingActivity.class);
    }
}
