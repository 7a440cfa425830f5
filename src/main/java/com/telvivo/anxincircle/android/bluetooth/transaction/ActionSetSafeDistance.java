/*
 * Sends a safe-distance setting for one slave through the master BLE device and reports the
 * outcome to an OnTransactionListener. start calls onBegin, arms a 5-second main-thread timeout
 * through initStep and sends the command in step1. The reply callback parses the command-01
 * response and ends with onResponse or onError, then onEnd. If the timeout expires before a
 * matching reply sets step1, reStart marks the resend, arms a second timeout and sends again; a
 * second expiry ends the transaction. Call setSafeDistance before start, because step1 reads
 * mSafeDistance when it builds the command.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command01;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.service.BleEquipService;

public class ActionSetSafeDistance implements ActionTransaction {

    private OnTransactionListener mlistener;//生命周期的监听
    private BleEquipDevice mMasterBle;
    /**
     * Timeout for each attempt, in milliseconds; the first expiry triggers one resend and the
     * second ends the transaction.
     */
    private long delayMillis = 5000;
    /**
     * Set by reStart so that the next expiry ends the transaction instead of retrying; nothing
     * resets it, so an instance allows one resend in all.
     */
    private boolean isReSended;
    private String mCommIdSlave;
    private String mCommIdMaster;
    /**
     * Set once a well-formed command-01 reply arrives; the timeout runnable checks it to decide
     * whether anything is left to do.
     */
    private boolean step1;
    /**
     * Value passed to Command01.getSafeDistance; it stays 0 until setSafeDistance is called.
     */
    private int mSafeDistance;

    public ActionSetSafeDistance(String commIdSlave) {
        this(commIdSlave, null);
    }

    /**
     * A null slave id reports the error and returns early, leaving the master and listener fields
     * unset; start then does nothing.
     */
    public ActionSetSafeDistance(String commIdSlave, OnTransactionListener listener) {
        if (commIdSlave == null) {
            if (listener != null) {
                listener.onError("device_null", "未找到对应Ble设备");
            }
            return;
        }
        this.mCommIdSlave = commIdSlave;
        mMasterBle = BleEquipService.getBleEquipDeviceMaster();
        mCommIdMaster = mMasterBle.communicationId;
        setListener(listener);

    }

    public int getSafeDistance() {
        return mSafeDistance;
    }

    public void setSafeDistance(int safeDistance) {
        this.mSafeDistance = safeDistance;
    }

    public void setListener(OnTransactionListener listener) {
        this.mlistener = listener;
    }

    @Override
    public void start() {
        // Covers the early return in the constructor on a null slave id, where mMasterBle stays
        // null.
        if (mMasterBle == null) return;
        if (mlistener != null) {
            mlistener.onBegin();
        }
        // Cleared so that a reused instance waits for a fresh reply.
        step1 = false;
        initStep();
        step1();
    }

    /**
     * Called from the timeout runnable; it arms the second timeout before resending, so a lost
     * second reply still ends the transaction.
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
                    // The no-response error is reported only while the master is still connected;
                    // otherwise only onEnd is sent.
                    if (mMasterBle.isConnect()) {
                        mlistener.onError("device_response_no", "解绑子机设备无响应，请重试");
                    }
                    mlistener.onEnd();
                }
            }
        }, delayMillis);
    }

    private void step1() {
        // A disconnected master reports device_unline and leaves step1 false, so the pending
        // timeout still fires and may resend.
        if (!mMasterBle.isConnect()) {
            if (mlistener != null) {
                mlistener.onError("device_unline", "主机蓝牙设备未连接!");
            }
            return;
        }
        final String command = Command01.getSafeDistance(mCommIdSlave, mSafeDistance);
        mMasterBle.sendCommand(command, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String deviceBleKey, String commandRespStr) {
                // Only replies keyed by the master's communication id are handled here.
                if (!mMasterBle.communicationId.equalsIgnoreCase(deviceBleKey)) {
                    return;
                }
                CommandResp resp = new CommandResp(commandRespStr);
                String key = resp.key;
                String conetnt = resp.content;
                int lengthByte = resp.lengthByteCon;

                // Replies with other keys are ignored, which leaves the outcome to the timeout.
                if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_01)) {
                    // Content is hex text with two characters per byte, so its length must be
                    // exactly twice the length field.
                    if (conetnt.length() == lengthByte * 2) {
                        step1 = true;
                        String commIdSlave = conetnt.substring(0,12);
                        // Characters 12–14 hold the one-byte status; for example "0E" parses to
                        // 14.
                        int isSetSuccess = Integer.parseInt(conetnt.substring(12,14),16);
                        // 0 means success, 14 means the slave is missing from the communication
                        // list, and any other value is a general failure.
                        if (isSetSuccess == 0) {
                            respSuccess();
                        } else if(isSetSuccess == 14) {//通信列表中没有该子机的通信
                            if (mlistener != null) {
                                mlistener.onError(resp.key,"通信列表中没有该子机的通信");
                                mlistener.onEnd();
                            }
                        } else {
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "通信列表设置子机的安全距离失败");
                                mlistener.onEnd();
                            }
                        }
                    } else {//错误指令（内容长度与长度字段不符）
                        if (mlistener != null) {
                            mlistener.onError(resp.key, "通信列表设置子机的安全距离失败(指令错误)");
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
