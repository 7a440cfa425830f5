/*
 * Writes an emergency phone number to a slave device over the slave's own BLE connection, without
 * going through the master. start calls onBegin, arms a 5-second main-thread timeout through
 * initStep and sends Command24 in step1. A command-18 reply with status 0 stores the number in the
 * device object's tel field and reports success; any other status or a malformed reply reports an
 * error and onEnd. When no valid reply has set step1 in time, the timeout resends once and then
 * ends the transaction. Call setPhone before start.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command24;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;

public class ActionSetSlavePhone implements ActionTransaction {

    private OnTransactionListener mlistener;//生命周期的监听
    /**
     * Timeout for each attempt, in milliseconds; the first expiry resends and the second ends the
     * transaction.
     */
    private long delayMillis = 5000;
    /**
     * Set by reStart and never cleared, so each instance resends at most once.
     */
    private boolean isReSended;
    private String mCommIdSlave;
    /**
     * Set by a well-formed command-18 reply; while it stays false, the timeout acts.
     */
    private boolean step1;
    private String phone;
    private BleEquipDevice mSlaveBle;

    public ActionSetSlavePhone(BleEquipDevice slaveBle) {
        this(slaveBle, null);
    }

    public ActionSetSlavePhone(BleEquipDevice slaveBle, OnTransactionListener listener) {

        this.mSlaveBle = slaveBle;
        // A null slave reports device_null and returns, leaving mCommIdSlave and mlistener unset.
        if (mSlaveBle == null) {
            if (listener != null) {
                listener.onError("device_null", "未找到对应Ble设备");
            }
            return;
        }

        this.mCommIdSlave = slaveBle.communicationId;
        setListener(listener);
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
        initStep();
        step1();
    }

    /**
     * Called from the timeout runnable; it arms a second timeout before sending again.
     */
    public void reStart() {
        isReSended = true;
        initStep();
        if (!step1) {
            step1();
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void initStep() {
        //超时未完成则重发一次，仍无响应则结束
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (step1) {
                    return;
                }
                if (!isReSended) {
                    reStart();
                    return;
                }
                if (mlistener != null) {
                    // The no-response error is reported only while the slave is connected;
                    // otherwise only onEnd is sent.
                    if (mSlaveBle.isConnect()) {
                        mlistener.onError("device_response_no", "设置子机名称设备无响应，请重试");
                    }
                    mlistener.onEnd();
                }
            }
        }, delayMillis);
    }

    private void step1() {

        // A disconnected slave reports an error and leaves step1 false for the timeout to retry.
        if (!mSlaveBle.isConnect()) {
            if (mlistener != null) {
                mlistener.onError("device_unline", "主机蓝牙设备未连接!");
            }
            return;
        }
        // The command is built from the phone number alone, because it goes straight to the slave
        // that stores it.
        final String command = Command24.getPhoneComand(phone);
        mSlaveBle.sendCommand(command, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String deviceBleKey, String commandRespStr) {
                // Only replies keyed by this slave's communication id are handled.
                if (!mSlaveBle.communicationId.equalsIgnoreCase(deviceBleKey)) {
                    return;
                }
                CommandResp resp = new CommandResp(commandRespStr);
                String key = resp.key;
                String conetnt = resp.content;
                int lengthByte = resp.lengthByteCon;

                if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_18)) {
                    // Hex content must hold two characters per byte given in the length field.
                    if (conetnt.length() == lengthByte * 2) {
                        step1 = true;
                        // The first byte is the status; for example "00" parses to 0 and means
                        // success, while "01" gives 1 and reports failure.
                        long result = Long.parseLong(conetnt.substring(0, 2), 16);
                        if (result == 0) {//紧急电话设置成功
                            // The device object is updated only after the slave confirms, so a
                            // failed write leaves tel unchanged.
                            mSlaveBle.tel = phone;
                            respSuccess();
                        } else  {
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "在子机上设置紧急电话失败");
                                mlistener.onEnd();
                            }
                        }
                    } else {//错误指令（内容长度与长度字段不符）
                        if (mlistener != null) {
                            mlistener.onError(resp.key, "在子机上设置紧急电话失败(指令错误)");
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
