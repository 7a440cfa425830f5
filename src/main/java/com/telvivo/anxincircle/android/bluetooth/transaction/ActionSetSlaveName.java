/*
 * Sets a slave's name in two steps, first through the master BLE device and then on the slave
 * itself, and reports progress to an OnTransactionListener. start calls onBegin, arms a 5-second
 * timeout on the shared mHandler and runs step1. A successful master reply chains straight into
 * step2, and a successful slave reply ends in respSuccess. The timeout resends once from whichever
 * step has not yet been confirmed, then ends the transaction. Call setName before start, because
 * both steps build Command25 from it.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command25;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.service.BleEquipService;

public class ActionSetSlaveName implements ActionTransaction {

    private OnTransactionListener mlistener;//生命周期的监听
    private BleEquipDevice mMasterBle;
    private long delayMillis = 5000;
    private boolean isReSended;
    private String mCommIdMaster;
    private String mCommIdSlave;
    private boolean step1;
    /**
     * Set by the slave's own command-19 reply; the timeout counts as satisfied only when both
     * flags are set.
     */
    private boolean step2;
    private String name;
    private BleEquipDevice mSlaveBle;
    /**
     * One main-thread handler shared by every timeout, so failure paths can clear the pending ones
     * with removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ActionSetSlaveName(BleEquipDevice slaveBle) {
        this(slaveBle, null);
    }

    public ActionSetSlaveName(BleEquipDevice slaveBle, OnTransactionListener listener) {
        this.mSlaveBle = slaveBle;
        // A null slave reports device_null to the given listener and returns, leaving mMasterBle,
        // mCommIdSlave and mlistener unset.
        if (mSlaveBle == null) {
            if (listener != null) {
                listener.onError("device_null", "未找到对应Ble设备");
            }
            return;
        }
        this.mCommIdSlave = slaveBle.communicationId;
        mMasterBle = BleEquipService.getBleEquipDeviceMaster();
        mCommIdMaster = mMasterBle.communicationId;
        setListener(listener);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setListener(OnTransactionListener listener) {
        this.mlistener = listener;
    }

    @Override
    public void start() {
        if (mlistener != null) {
            mlistener.onBegin();
        }
        step1 = false;
        step2 = false;
        initStep();
        step1();
    }

    /**
     * Resumes from the first unconfirmed step; for example, when step1 was confirmed but no step2
     * reply came, only step2 is resent.
     */
    public void reStart() {
        isReSended = true;
        initStep();
        if (!step1) {
            step1();
        } else if (!step2) {
            step2();
        }

    }

    @Override
    public void close() {
    }

    @Override
    public void initStep() {
        //超时未完成则重发一次，仍无响应则结束
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both steps must be confirmed; a confirmed step1 alone still leads to a resend of
                // step2.
                if (step1 && step2) {
                    return;
                }
                if (!isReSended) {
                    reStart();
                    return;
                }
                if (mlistener != null) {
                    // The no-response error is reported only while both devices are still
                    // connected; otherwise only onEnd is sent.
                    if (mMasterBle.isConnect() && mSlaveBle.isConnect()) {
                        mlistener.onError("device_response_no", "设置子机名称设备无响应，请重试");
                    }
                    mlistener.onEnd();
                }
            }
        }, delayMillis);
    }

    private void step1() {

        if (!mMasterBle.isConnect()) {
            if (mlistener != null) {
                mlistener.onError("device_unline", "主机蓝牙设备未连接!");
            }
            return;
        }
        // step2 sends this same Command25 frame; only the target device differs.
        final String command = Command25.setDeviceName(mCommIdSlave, name);
        mMasterBle.sendCommand(command, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String deviceBleKey, String commandRespStr) {
                if (!mMasterBle.communicationId.equalsIgnoreCase(deviceBleKey)) {
                    return;
                }
                CommandResp resp = new CommandResp(commandRespStr);
                String key = resp.key;
                String conetnt = resp.content;
                int lengthByte = resp.lengthByteCon;

                // The reply to Command25 comes back under key 19.
                if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_19)) {
                    // Needs at least 10 hex characters (5 bytes): a 2-character list result
                    // followed by an 8-character result value. A shorter reply is an error.
                    if (conetnt.length() == lengthByte * 2 && lengthByte >= 5) {
                        step1 = true;
                        String setListResult = conetnt.substring(0, 2);
                        // Characters 2–10 are parsed as a 4-byte hex value; for example "00000001"
                        // gives 1 and moves on to step2, while "00000000" gives 0 and fails.
                        long result = Long.parseLong(conetnt.substring(2, 10), 16);
                        if (result == 0) {//子机名称设置失败
                            // Clears the pending timeout so that it cannot send onEnd again after
                            // this failure.
                            mHandler.removeCallbacksAndMessages(null);
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "在主机上设置名称失败");
                                mlistener.onEnd();
                            }
                        } else {
                            // Chained from the reply callback, so the slave is contacted only
                            // after the master has confirmed.
                            step2();
                        }
                    } else {//错误指令（内容长度与长度字段不符）
                        mHandler.removeCallbacksAndMessages(null);
                        if (mlistener != null) {
                            mlistener.onError(resp.key, "在主机上设置名称失败(指令错误)");
                            mlistener.onEnd();
                        }
                    }
                }
            }
        });
    }


    private void step2() {
        // A disconnected slave reports the error and leaves step2 false, so the timeout can resend
        // step2.
        if (!mSlaveBle.isConnect()) {
            if (mlistener != null) {
                mlistener.onError("device_unline", "主机蓝牙设备未连接!");
            }
            return;
        }
        final String command = Command25.setDeviceName(mCommIdSlave, name);
        mSlaveBle.sendCommand(command, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String deviceBleKey, String commandRespStr) {
                // Only replies keyed by the slave's own communication id are handled here.
                if (!mSlaveBle.communicationId.equalsIgnoreCase(deviceBleKey)) {
                    return;
                }
                CommandResp resp = new CommandResp(commandRespStr);
                String key = resp.key;
                String conetnt = resp.content;
                int lengthByte = resp.lengthByteCon;

                if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_19)) {
                    if (conetnt.length() == lengthByte * 2 && lengthByte >= 5) {
                        step2 = true;
                        String setListResult = conetnt.substring(0, 2);
                        // Same layout as the master reply: a non-zero 4-byte value means the name
                        // was accepted.
                        long result = Long.parseLong(conetnt.substring(2, 10), 16);
                        if (result == 0) {//子机名称设置失败
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "在子机上设置名称失败");
                                mlistener.onEnd();
                            }
                        } else {
                            // The timeout is not cleared on this path; when it fires it finds both
                            // flags set and returns.
                            respSuccess();
                        }

                    } else {//错误指令（内容长度与长度字段不符）
                        // Clears the pending timeout so that only this error and onEnd reach the
                        // listener.
                        mHandler.removeCallbacksAndMessages(null);
                        if (mlistener != null) {
                            mlistener.onError(resp.key, "在子机上设置名称失败(指令错误)");
                            mlistener.onEnd();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports success as onResponse(1, null) followed by onEnd; without a listener nothing is
     * reported.
     */
    public void respSuccess() {
        if (mlistener != null) {
            mlistener.onResponse(1, null);
            mlistener.onEnd();
        }
    }
}
