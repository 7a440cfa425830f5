/*
 * Checks the alarm page for a bound slave: after bindSlave and switching to tab 2, moving the
 * slave past its safe distance opens AlarmScreenLockActivity and bringing it back closes the page
 * by itself, while losing the slave opens the disconnection message that the user closes. The
 * static AlarmScreenLockActivity.isAlerted is asserted set while a page is up and cleared when it
 * goes. The second test opens the page directly through AppPageDispatch and follows its
 * MediaPlayer from start to release.
 */
package com.telvivo.anxincircle.android.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.host.DeviceAppTest;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.stubs.device.BleDeviceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * I1: while the home list is not in front, a slave beyond its safe distance or lost opens the alarm
 * page, which sounds and vibrates until the slave is back or the user closes it.
 */
public class AlarmScreenLockActivityTest extends DeviceAppTest {

    private Activity waitAlarm() {
        waitTop(AlarmScreenLockActivity.class, 15000);
        return host.top();
    }

    private String info() {
        return ((TextView) find(R.id.tv_info)).getText().toString();
    }

    @Test
    public void overDistanceAndLostSlavesRaiseTheAlarm() throws IOException {
        BleDeviceStandIn.Device slave = devices.slaves.get(0);
        // 8 is inside the 20 given as safe distance at binding, so no alarm fires while binding.
        slave.distance = 8;
        startHome("13900007001");
        bindSlave(slave, "小明", "13800000000", "20");
        switchRealTime("小明", "8");
        tab(2);

        // beyond the safe distance: the alarm sounds until the slave is back in reach
        slave.distance = 35;
        final Activity alarm = waitAlarm();
        assertEquals("小明", ((TextView) find(R.id.tv_name)).getText().toString());
        assertEquals("已超出安全距离，请注意！", info());
        assertTrue(AlarmScreenLockActivity.isAlerted);
        // Back to 10, within 20: the page must finish itself within 10 s, with no user action.
        slave.distance = 10;
        assertTrue(host.waitFor(10000, new Host.Condition() {
            @Override
            public boolean holds() {
                return alarm.isFinishing() || alarm.isDestroyed();
            }
        }));
        assertFalse(AlarmScreenLockActivity.isAlerted);

        // lost: the disconnection alarm, closed by the user
        slave.setLost(true);
        Activity lost = waitAlarm();
        assertEquals("已断开连接，请注意！", info());
        assertTrue(AlarmScreenLockActivity.isAlerted);
        find(R.id.btn_close).performClick();
        assertTrue(lost.isFinishing());
        assertFalse(AlarmScreenLockActivity.isAlerted);
        slave.setLost(false);
        // After the slave returns, the flag must stay down and the navigation page be on top
        // again, so no second alarm has opened.
        assertTrue(host.waitFor(15000, new Host.Condition() {
            @Override
            public boolean holds() {
                return !AlarmScreenLockActivity.isAlerted && host.top() instanceof NavigationActivity;
            }
        }));
    }

    @Test
    public void closingTheAlarmReleasesItsSound() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // MediaInfo(3000, 0): every source reports a 3000 ms duration and no preparation
                // delay, so the alarm's player can be prepared and started.
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer created, so the alarm's player, the first one at
        // index 0, can be inspected.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        AppPageDispatch.beginAlarmScreenLock(application, "小明", "a00000000011");
        waitAlarm();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        find(R.id.btn_close).performClick();
        // Closing must take the player to END, the state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
