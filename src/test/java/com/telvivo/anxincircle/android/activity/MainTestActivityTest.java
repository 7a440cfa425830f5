/*
 * Drives MainTestActivity's buttons and checks what each one does. Two buttons open other screens,
 * two write messages that are read back from the message store, and a pair starts and stops the
 * alarm's vibration and ringtone. Screens.view looks up views on the current screen, so each test
 * opens the test screen first. Pumps and polls let posted work and callbacks run before anything
 * is asserted.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.db.dbhelp.SqliteManager;
import com.telvivo.anxincircle.android.db.model.Message;
import com.telvivo.anxincircle.android.host.Host;
import com.telvivo.anxincircle.android.host.Screens;
import com.telvivo.anxincircle.android.host.UsersAppTest;
import com.telvivo.anxincircle.android.utils.MessageUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1: the test screen's buttons open screens, write test hardware messages, start and stop the alarm. */
public class MainTestActivityTest extends UsersAppTest {

    /**
     * Launches the test screen so that later Screens.view lookups find its buttons.
     */
    private void openTestScreen() {
        host.launch(new Intent(application, MainTestActivity.class));
    }

    /**
     * Polls for up to 3000 ms until the topmost activity is an instance of type. A null top simply
     * keeps waiting, and the class's simple name is the failure message.
     */
    private void awaitTop(final Class<? extends android.app.Activity> type) {
        assertTrue(type.getSimpleName(), host.waitFor(3000, new Host.Condition() {
            @Override
            public boolean holds() {
                return host.top() != null && type.isInstance(host.top());
            }
        }));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        openTestScreen();
        Screens.view(R.id.tv_add_main).performClick();
        awaitTop(ParentRoleChoiceActivity.class);
        // Finishing the opened screen brings the test screen back on top, and its second button is
        // needed for the next navigation.
        host.top().finish();
        awaitTop(MainTestActivity.class);
        Screens.view(R.id.tv_entrust_friend).performClick();
        awaitTop(AlarmScreenLockActivity.class);
    }

    @Test
    public void messageButtonsWriteHardwareMessages() {
        openTestScreen();
        Screens.view(R.id.tv_message_a).performClick();
        Screens.view(R.id.tv_message_b).performClick();
        final List<String> titles = new ArrayList<>();
        // getAllMessage answers through a callback, so titles fills only when the callback runs.
        // The pump below gives it time before the list is read.
        MessageUtil.getInstance().getAllMessage(new SqliteManager.OnMessageListListener() {
            @Override
            public void callBack(List<Message> messageList) {
                for (Message message : messageList) {
                    titles.add(message.getTitle());
                }
            }
        });
        host.pump(100);
        assertTrue(titles.contains("电量提醒"));
        assertTrue(titles.contains("安全距离提醒"));
        // Besides the two titles, the location check is expected to report true once both messages
        // are written.
        assertTrue(MessageUtil.getInstance().checkMsgLocation());
    }

    @Test
    public void alarmStartsAndStops() {
        // the phone's ringtone, which the alarm plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Collects the shadow of every MediaPlayer created from here on, so players.get(0) is the
        // first player the alarm makes. The listener must be set before the button is clicked. The
        // shadow player needs media info for its data source, which is registered above with a
        // 30000 ms duration and no preparation delay.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        openTestScreen();
        // The vibrator comes from the application, so its shadow reflects the vibration that the
        // alarm starts.
        Vibrator vibrator = (Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE);
        Screens.view(R.id.tv_alert_open).performClick();
        host.pump(100);
        assertTrue(shadowOf(vibrator).isVibrating());
        // After the open click the first player must be started. After the close click it must
        // reach END, which a released player enters, not a merely stopped one.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Screens.view(R.id.tv_alert_close).performClick();
        host.pump(100);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
