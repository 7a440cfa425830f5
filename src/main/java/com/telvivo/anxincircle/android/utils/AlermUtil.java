/*
 * Plays a looping alarm as vibration, sound or both through one shared instance. startAlert
 * records the context and mode, then alertOpen picks outputs from the mode: 3, 5, 6 and 7 vibrate,
 * while 1, 4, 5 and 7 play a looping asset sound. The isbegin flag turns later starts into no-ops
 * until endAlert stops and releases the player and cancels vibration. Both public calls swallow
 * any exception.
 */
package com.telvivo.anxincircle.android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public class AlermUtil {


    /**
     * 响的方式
     */
    private int mVibrationMode = Vibration_mode_all;
    private static final int Vibration_mode_media = 1;//仅仅是媒体声音
    private static final int Vibration_mode_vibrator = 3;//仅仅是震动
    private static final int Vibration_mode_media_tips = 4;//仅仅是媒体声音
    private static final int Vibration_mode_vibrator_tips = 6;//仅仅是震动
    private static final int Vibration_mode_both_tips = 5;//即响亦震动
    private static final int Vibration_mode_all = 7;//即响亦震动

    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    private Context mContext;

    /**
     * True from the first alertOpen until alertClose; it keeps a second vibration or player from
     * stacking on a running alert.
     */
    private boolean isbegin = false;


    private static volatile AlermUtil instance;

    public static AlermUtil getInstance() {
        if (instance == null) {
            synchronized (AlermUtil.class) {
                if (instance == null) {
                    instance = new AlermUtil();
                }
            }
        }
        return instance;
    }

    private AlermUtil() {    }

    public void startAlert(Context context, int vibrationMode) {
        // Context and mode are overwritten even while an alert runs, but the running alert keeps
        // the outputs it started with.
        this.mContext = context;
        this.mVibrationMode = vibrationMode;
        try {

            alertOpen();
        } catch (Exception e) {
        }
    }
    public void endAlert() {
        try {
            alertClose();
        } catch (Exception e) {
        }
    }

    /**
     * 报警开启
     */
    private void alertOpen() {
        if (isbegin) {
            return;
        }
        isbegin = true;
        if (mVibrationMode == Vibration_mode_vibrator || mVibrationMode == Vibration_mode_vibrator_tips||mVibrationMode == Vibration_mode_both_tips||mVibrationMode == Vibration_mode_all) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {500, 1500};   //停止500ms 震动1500ms
            // With repeat index 0 the whole pattern loops, 500 ms off then 1500 ms on, until
            // cancel is called.
            mVibrator.vibrate(pattern, 0);  //从下标0开始循环
        }
        if (mVibrationMode == Vibration_mode_media || mVibrationMode == Vibration_mode_media_tips||mVibrationMode == Vibration_mode_both_tips||mVibrationMode == Vibration_mode_all) {
            // alertClose releases and nulls the player, so each start after a close creates a new one.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            try {
                AssetFileDescriptor descriptor = mContext.getAssets().openFd("alert_distance.mp3");
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                // A failed asset load only prints the trace; any vibration keeps running and
                // isbegin stays true.
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭动作
     */
    private void alertClose() {
        isbegin = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            // The vibrator reference is kept after cancel, so later closes cancel it again even
            // for a sound-only alert.
            mVibrator.cancel();
        }
    }


}
