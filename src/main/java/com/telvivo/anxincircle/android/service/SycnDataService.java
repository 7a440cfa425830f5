/*
 * Periodically pulls step and distance records from Bluetooth devices listed by BleEquipService,
 * using two java.util.Timer schedules whose tasks run on the timers' own background threads. Each
 * sync entry passes through sycnIng, which raises the shared isClickFlag and clears it on the main
 * thread 30 seconds later. Any sync call, timed or called directly, that lands inside that window
 * returns at once. Per device, a transaction is built and started only when the device reports
 * itself connected, and its listener only logs errors.
 */
package com.telvivo.anxincircle.android.service;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionRecordDistanceNum;
import com.telvivo.anxincircle.android.bluetooth.transaction.ActionRecordStepNum;
import com.telvivo.anxincircle.android.utils.LogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SycnDataService {

    /**
     * Each Timer owns one thread, and both schedules start as soon as an instance is constructed.
     */
    private Timer stepTimer = new Timer();
    private Timer distanceTimer = new Timer();
    /**
     * Shared by the step and distance paths, so a sync of either kind requested within 30 seconds
     * of any other is skipped rather than queued.
     */
    private boolean isClickFlag = false;

    public SycnDataService() {
        stepTimer.schedule(new StepTimerTask(), 60 * 1000, 2 * 60 * 60 * 1000);//1分钟后执行，2个小时执行一次
        // The distance run first fires at 180,000 ms, which is 120 s after the first step run, so
        // that run's 30-second window has already closed.
        distanceTimer.schedule(new DistanceTimerTask(), 3 * 60 * 1000, 2 * 60 * 60 * 1000);//3分钟后执行，2个小时执行一次
    }

    private class StepTimerTask extends TimerTask {

        @Override
        public void run() {
            sycnStepDevices();
        }
    }

    public void sycnStepDevices() {
        if (isClickFlag) {
            return;
        }
        sycnIng();
        List<BleEquipDevice> bleEquipDevices = BleEquipService.getBleEquipList();
        // Any non-null list passes this check; an empty one just loops zero times.
        if (bleEquipDevices != null && bleEquipDevices.size() >= 0) {
            for (BleEquipDevice bleEquipDevice : bleEquipDevices) {
                sycnStepData(bleEquipDevice);
            }
        }
    }

    private class DistanceTimerTask extends TimerTask {

        @Override
        public void run() {
            sycnDistanceDevices();
        }
    }

    public void sycnDistanceDevices() {
        if (isClickFlag) {
            return;
        }
        sycnIng();
        List<BleEquipDevice> bleEquipDevices = BleEquipService.getBleEquipList();
        // With fewer than two listed devices no distance request is made at all, and only entries
        // whose mTypeDev is 1 are queried.
        if (bleEquipDevices != null && bleEquipDevices.size() >= 2) {
            for (BleEquipDevice bleEquipDevice : bleEquipDevices) {
                if (bleEquipDevice.mTypeDev == 1) {//只获取远程设备的
                    sycnDistanceData(bleEquipDevice);
                }
            }
        }
    }

    private void sycnStepData(BleEquipDevice bleEquipDevice) {
        ActionRecordStepNum actionRecordStepNum = new ActionRecordStepNum(bleEquipDevice, new OnTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResponse(int code, Object object) {


            }

            @Override
            public void onError(String code, String msg) {
                LogUtil.LogE(msg);
            }

            @Override
            public void onEnd() {

            }
        });
        // For a disconnected device the transaction object is built but never started.
        if (bleEquipDevice.isConnect()) {
            actionRecordStepNum.start();
        }
    }

    private void sycnDistanceData(BleEquipDevice bleEquipDevice) {
        ActionRecordDistanceNum actionRecordDistanceNum = new ActionRecordDistanceNum(bleEquipDevice, new OnTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResponse(int code, Object object) {

            }

            @Override
            public void onError(String code, String msg) {
                LogUtil.LogE(msg);
            }

            @Override
            public void onEnd() {

            }
        });

        if (bleEquipDevice.isConnect()) {
            actionRecordDistanceNum.start();
        }
    }

    //同步ing的时候isClickFlag为true 再同步就没用了
    private void sycnIng() {
        if (isClickFlag) {
            return;
        }
        isClickFlag = true;
        // The reset is posted to the main looper, so the flag clears there even when the sync ran
        // on a timer thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickFlag = false;
            }
        }, 30 * 1000);
    }

}
