/*
 * Full-screen alarm page that wakes and unlocks the screen, shows which device raised the alarm
 * and why, and stops the alarm when closed or left with back. It can also be closed from outside
 * by an EventBus event of type "close". It registers for that event in onCreate and unregisters in
 * onDestroy.
 */
package com.telvivo.anxincircle.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.MyApplication;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.event.EventAlarmScreenLockActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 报警页面: shown over the lock screen while a slave is beyond its safe distance ("key_type" absent)
 * or lost (key_type 1). MyApplication.beginAlert/endAlert sound the alarm and keep isAlerted.
 */
public class AlarmScreenLockActivity extends AppCompatActivity {

    /** Set while an alarm is running, so AppPageDispatch opens no second alarm page. */
    public static boolean isAlerted;
    /** Set while the home tab is in front; it shows the alarm itself, so no page is opened. */
    public static boolean isForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear above the lock screen, dismiss a non-secure keyguard,
        // turn the screen on and keep it on while the page shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_alarm_screen_lock);
        EventBus.getDefault().register(this);

        String name = getIntent().getStringExtra(Keys.ParamKey.KEY_NAME);
        // A missing key_type reads as 0, so every value but 1 gets the distance text; for example
        // 1 gives the disconnected text and 2 gives the distance text.
        int type = getIntent().getIntExtra(Keys.ParamKey.KEY_TYPE, 0);
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_info)).setText(type == 1 ? "已断开连接，请注意！" : "已超出安全距离，请注意！");
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void close() {
        // endAlert runs before finish and clears isAlerted, so a later alarm can open a new page.
        MyApplication.endAlert();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the page also stops the alarm, as the close button does.
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so a destroyed page no longer receives close events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventAlarmScreenLockActivity event) {
        // AppPageDispatch.beginAlarmScreenLockClose has already ended the alert.
        if (event.getType().equals("close")) {
            finish();
        }
    }
}
