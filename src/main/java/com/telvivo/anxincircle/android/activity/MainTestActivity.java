/*
 * Debug panel whose buttons each trigger one app feature on its own: navigation pages, BLE
 * scanning and binding, local message alerts, push-token inspection, the alarm lock screen, and a
 * ringtone-plus-vibration alert. The tv_parent view is kept to post delayed steps on the main
 * thread. alertOpen and alertClose share the isbegin flag, the media player and the vibrator, so
 * the alert can be stopped either by its button or by its own 30-second timer.
 */
package com.telvivo.anxincircle.android.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvivo.anxincircle.android.AppPageDispatch;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.dialog.CProgressDialogUtils;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.MessageUtil;
import com.telvivo.anxincircle.android.utils.Msgs;
import com.telvivo.anxincircle.android.utils.Views;

import java.io.IOException;

public class MainTestActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the tv_parent button. Besides handling its own click, it is the view whose postDelayed
     * schedules the delayed steps below.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent bar flags exist only from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_main_test);

        view = Views.find(this, R.id.tv_parent);

        Views.find(this, R.id.tv_navi).setOnClickListener(this);
        Views.find(this, R.id.tv_parent).setOnClickListener(this);
        Views.find(this, R.id.tv_teacher).setOnClickListener(this);
        Views.find(this, R.id.tv_scan).setOnClickListener(this);
        Views.find(this, R.id.tv_add_main).setOnClickListener(this);
        Views.find(this, R.id.tv_add_child).setOnClickListener(this);
        Views.find(this, R.id.tv_other).setOnClickListener(this);

        Views.find(this, R.id.tv_message_a).setOnClickListener(this);
        Views.find(this, R.id.tv_message_b).setOnClickListener(this);
        Views.find(this, R.id.tv_message_c).setOnClickListener(this);

        Views.find(this, R.id.tv_push_a).setOnClickListener(this);
        Views.find(this, R.id.tv_push_b).setOnClickListener(this);

        Views.find(this, R.id.tv_entrust_friend).setOnClickListener(this);

        Views.find(this, R.id.tv_alert_open).setOnClickListener(this);
        Views.find(this, R.id.tv_alert_close).setOnClickListener(this);

        Views.find(this, R.id.tv_screen_lock).setOnClickListener(this);

        Views.find(this, R.id.tv_crash).setOnClickListener(this);
    }

    private TextView tvCrashTest;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_navi:
                AppPageDispatch.beginScanMineBleDeviceActivity(this);
                break;
            case R.id.tv_parent:
                AppPageDispatch.beginNavigationParent(this);
                break;
            case R.id.tv_teacher:
                AppPageDispatch.beginNavigationTeacher(this);
                break;
            case R.id.tv_add_child:
                // The service is started here, before the delayed step that calls
                // BleEquipService.getBleEquipDeviceMaster, so that step relies on this launch
                // having happened first.
                AppPageDispatch.beginBleDeviceService(this);

                //延迟3000毫秒后连接主机
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleEquipService.getBleEquipDeviceMaster().startConnecting();

                        AppPageDispatch.beginBindingDeviceList(MainTestActivity.this);
                    }
                }, 3000);

                break;
            case R.id.tv_scan:
                AppPageDispatch.beginScanBleDevices(this, 100);
                break;
            case R.id.tv_add_main:
                AppPageDispatch.beginRoleChoice(this);
                break;

            case R.id.tv_message_a:
                // Raises a local battery alert for the master with the value 30.
                MessageUtil.getInstance().alertBattery("主机", 30);
                break;
            case R.id.tv_message_b:
                MessageUtil.getInstance().alertSecurityDistance("子机B");
                break;
            case R.id.tv_message_c:
                MessageUtil.getInstance().getAllMessage(null);
                break;
            case R.id.tv_push_a:
                MessageUtil.getInstance().alertSecurityDistance("子机B");
                // Logs the push type, the push token and the login token at error level for
                // inspection; nothing is sent.
                String pushToken = AccountUtil.getInstance().getPushToken();
                LogUtil.LogE("推送类型:"+AccountUtil.getInstance().getPushTokenType());
                LogUtil.LogE("推送token:"+pushToken);
                LogUtil.LogE("登录token:"+AccountUtil.getInstance().getToken());
                break;
            case R.id.tv_push_b:
                // Clears the push token's has-updated flag through AccountUtil.
                AccountUtil.getInstance().setPushTokenHasUpdate(false);
                break;
            case R.id.tv_entrust_friend:
                // Opens the lock-screen alarm page directly with FLAG_ACTIVITY_NEW_TASK, without
                // the name and id that beginScreenLock passes through AppPageDispatch.
                Intent intent = new Intent(this, AlarmScreenLockActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.tv_alert_open:
                alertOpen();
                break;
            case R.id.tv_alert_close:
                alertClose();
                break;
            case R.id.tv_screen_lock:

                Msgs.shortToast(this, "模拟锁屏提醒");

                // The alarm page is opened 15000 ms after the toast, so the test can watch it
                // arrive while the screen is off or locked.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        beginScreenLock();
                    }
                }, 15000L);

                break;
            case R.id.tv_crash:
                tvCrashTest.setText("crash");
                break;
        }
    }

    public void beginScreenLock(){
        AppPageDispatch.beginAlarmScreenLock(this, "测试子机", "000000000000");
    }

    /**
     * Stops alertOpen from starting a second player and vibration while one alert runs. It is
     * reset by alertClose or by the 30-second timer.
     */
    boolean isbegin = false;
    public void alertOpen() {

        if(isbegin)
            return;

        CProgressDialogUtils.showProgressDialog(this);
        isbegin = true;

        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Forces normal ringer mode so a phone set to silent or vibrate-only still plays the
        // ringtone.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);


        // Pause 1000 ms, vibrate 3000 ms, repeating
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 0 restarts the pattern at its first entry, giving 3 seconds of vibration in
        // every 4 until cancel is called.
        long[] pattern = { 1000, 3000 };
        mVibrator.vibrate(pattern, 0);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // A player is only reused if it was never released. Both stop paths set the field back to
        // null after releasing it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        try {
            mMediaPlayer.setDataSource(this, notification);
            mMediaPlayer.setLooping(true);
            // prepare is synchronous, so start can follow at once. An IOException is only printed,
            // which leaves the vibration running with no sound.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stops the alert after 30000 ms with the same steps as alertClose, so an alert left
        // running ends on its own.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                CProgressDialogUtils.cancelProgressDialog();
                isbegin = false;
                mVibrator.cancel();
                if(mMediaPlayer != null){
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        }, 30000);
    }

    MediaPlayer mMediaPlayer;
    Vibrator mVibrator;
    public void alertClose(){

        isbegin = false;
        CProgressDialogUtils.cancelProgressDialog();


        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // The vibrator stays null until alertOpen has run once, which is why this check is needed.
        if(mVibrator != null)
            mVibrator.cancel();
    }
}
