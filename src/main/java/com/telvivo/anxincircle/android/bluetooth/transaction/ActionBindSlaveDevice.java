/*
 * Binds a slave Bluetooth device to the master in four request/reply rounds, each started from the
 * previous round's reply callback. In order, the master stores the slave's communication id, the
 * slave stores the master's, the master sets the slave's safe distance, and the slave stores a
 * phone number. Four flags record which rounds got a well-formed reply, and a main-thread timer
 * armed by initStep reads them to resend the first unfinished round once and then end. Results
 * reach the caller only through the OnTransactionListener, and nothing is sent until start is
 * called.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command01;
import com.telvivo.anxincircle.android.bluetooth.command.Command04;
import com.telvivo.anxincircle.android.bluetooth.command.Command10;
import com.telvivo.anxincircle.android.bluetooth.command.Command24;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.service.BleEquipService;


public class ActionBindSlaveDevice implements ActionTransaction {
    /**
     * Set when this round gets a reply whose content length agrees with lengthByteCon, even if its
     * status byte reports failure. The timeout reads all four flags to decide whether to act.
     */
    private boolean step1;
    private boolean step2;
    private boolean step3;
    private boolean step4;

    /**
     * A stalled bind ends about 14 s after start: 7 s until the resend, then 7 more until the
     * final timeout.
     */
    private long delayMillis = 7 * 1000;
    private BleEquipDevice mMasterBle;
    private BleEquipDevice mSlaveBle;
    private String mCommIdMaster;
    private String mCommIdSlave;
    private String name;
    private String tel;
    private OnTransactionListener mlistener;
    /**
     * Allows exactly one resend per start; start clears it and reStart sets it.
     */
    private boolean isReSended;
    /**
     * Each instance has its own handler, so removeCallbacksAndMessages(null) in the reply handlers
     * cancels only this action's timeout runnables.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ActionBindSlaveDevice(BleEquipDevice slaveBleEquipDevice) {
        this(slaveBleEquipDevice, null);
    }

    /**
     * Snapshots the slave's communicationId, name and tel and fetches the current master from
     * BleEquipService. A null slave is reported to the listener right away, and the listener is
     * then not stored.
     */
    public ActionBindSlaveDevice(BleEquipDevice slaveBleEquipDevice, OnTransactionListener listener) {
        this.mSlaveBle = slaveBleEquipDevice;
        if (mSlaveBle == null) {
            if (listener != null) {
                listener.onError("device_null", "未找到对应Ble设备");
            }
            return;
        }
        mCommIdSlave = mSlaveBle.communicationId;
        name = mSlaveBle.name;
        tel = mSlaveBle.tel;
        this.mMasterBle = BleEquipService.getBleEquipDeviceMaster();
        // step2 sends this cached id to the slave; reply filtering reads
        // mMasterBle.communicationId directly instead.
        mCommIdMaster = mMasterBle.communicationId;
        setListener(listener);
    }

    public void setListener(OnTransactionListener listener) {
        this.mlistener = listener;
    }

    /**
     * Announces onBegin and clears the flags and the resend marker left by any earlier run. It
     * then arms the timeout and sends round one.
     */
    @Override
    public void start() {
        if (mlistener != null)
            mlistener.onBegin();
        isReSended = false;
        step1 = false;
        step2 = false;
        step3 = false;
        step4 = false;
        initStep();
        step1();
    }

    /**
     * Timeout check run on the main looper after delayMillis. If all four rounds replied it does
     * nothing; on the first timeout it calls reStart. On the second it reports a no-response error
     * only when both devices are connected, then calls onEnd.
     */
    @Override
    public void initStep() {

        // Each call posts a new main-thread timer; a failure reply that ends the action cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (step1 && step2 && step3 && step4) {
                    return;
                }
                if (isReSended == false) {
                    reStart();
                    return;
                } else {
                    if (mlistener != null) {
                        // When either device has dropped, this path gives the listener onEnd with
                        // no error.
                        if (mMasterBle.isConnect() && mSlaveBle.isConnect()) {
                            mlistener.onError("device_response_no", "绑定子机设备无响应，请重发指令");
                        }
                        mlistener.onEnd();
                    }
                }
            }
        }, delayMillis);
    }

    /**
     * Marks the single resend as used and arms a fresh timer before resending, so the resent round
     * gets its own 7 s window. Only the first unfinished round is sent, and later rounds follow
     * from its reply as in a normal run; flags true, false, false, false resend round two.
     */
    public void reStart() {
        isReSended = true;
        initStep();
        if (!step1) {
            step1();
        } else if (!step2) {
            step2();
        } else if (!step3) {
            step3();
        } else if (!step4) {
            step4();
        }
    }

    @Override
    public void close() {
    }

    /**
     * Asks the master to add the slave's communication id under the slave's name. If the master is
     * disconnected, only onError is sent, and the still-armed timer later resends or ends the
     * action.
     */
    private void step1() {
        if (!mMasterBle.isConnect()) {
            if (mlistener != null)
                mlistener.onError("device_unline", "主机蓝牙设备未连接!");
        } else {
            String command = Command04.getBindCommId(mCommIdSlave, name);
            mMasterBle.sendCommand(command, new OnCommandReceiveListener() {
                @Override
                public void OnCommandReceive(String commId, String backCommand) {
                    // Drops replies whose commId is not this device's, so each round reacts only
                    // to the device it addressed.
                    if (!mMasterBle.communicationId.equalsIgnoreCase(commId))
                        return;
                    CommandResp resp = new CommandResp(backCommand);
                    String key = resp.key;
                    String content = resp.content;
                    int lengthByteCon = resp.lengthByteCon;
                    if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_04)) {
                        // A well-formed reply carries lengthByteCon bytes, which is twice as many
                        // hex characters; lengthByteCon 1 needs content of length 2.
                        if (content.length() == lengthByteCon * 2) {
                            step1 = true;
                            // The first content byte is a status: 0 and 1 both continue to round
                            // two, and any other value cancels the timer and ends with an error.
                            int state = Integer.parseInt(content.substring(0, 2), 16);
                            if (state == 0) {
                                step2();
                            } else if (state == 1) {
                                step2();
                            } else {
                                mHandler.removeCallbacksAndMessages(null);
                                if (mlistener != null) {
                                    mlistener.onError(resp.key, "主机添加子机的通信id失败");
                                    mlistener.onEnd();
                                }
                            }
                        } else {
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "主机添加子机的通信id失败(指令错误)");
                                mlistener.onEnd();
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Mirrors round one on the slave, sending the master's communication id with the same name.
     */
    private void step2() {
        if (!mSlaveBle.isConnect()) {
            if (mlistener != null)
                mlistener.onError("device_unline", "子机蓝牙设备未连接!");
        } else {
            String command = Command04.getBindCommId(mCommIdMaster, name);
            mSlaveBle.sendCommand(command, new OnCommandReceiveListener() {
                @Override
                public void OnCommandReceive(String commId, String backCommand) {
                    if (!mSlaveBle.communicationId.equalsIgnoreCase(commId))
                        return;
                    CommandResp resp = new CommandResp(backCommand);
                    String key = resp.key;
                    String content = resp.content;
                    int lengthByteCon = resp.lengthByteCon;
                    if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_04)) {
                        if (content.length() == lengthByteCon * 2) {
                            step2 = true;
                            int state = Integer.parseInt(content.substring(0, 2), 16);
                            if (state == 0) {
                                step3();
                            } else if (state == 1) {
                                step3();
                            } else {
                                mHandler.removeCallbacksAndMessages(null);
                                if (mlistener != null) {
                                    mlistener.onError(resp.key, "子机添加主机的通信id失败");
                                    mlistener.onEnd();
                                }
                                // After the listener has already been ended, asks the master to
                                // delete the slave id it stored in round one.
                                deleteComid();
                            }
                        } else {
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "子机添加主机的通信id失败(指令错误)");
                                mlistener.onEnd();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Has the master set the slave's safe distance from the slave's safeDistance field through
     * Command01.
     */
    private void step3() {
        if (!mMasterBle.isConnect()) {
            if (mlistener != null)
                mlistener.onError("device_unline", "主机蓝牙设备未连接!");
        } else {
            String command = Command01.getSafeDistance(mCommIdSlave, mSlaveBle.safeDistance);
            mMasterBle.sendCommand(command, new OnCommandReceiveListener() {
                @Override
                public void OnCommandReceive(String commId, String backCommand) {
                    if (!mMasterBle.communicationId.equalsIgnoreCase(commId))
                        return;
                    CommandResp resp = new CommandResp(backCommand);
                    String key = resp.key;
                    String content = resp.content;
                    int lengthByteCon = resp.lengthByteCon;
                    if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_01)) {
                        if (content.length() == lengthByteCon * 2) {
                            step3 = true;
                            // Reply layout: six bytes (12 hex characters) of id, then the status
                            // byte at characters 12 to 14. A status of 0E gives 14, the
                            // not-in-list error, and 00 continues to round four.
                            String id = content.substring(0, 12);
                            int state = Integer.parseInt(content.substring(12, 14), 16);
                            if (state == 0) {
                                step4();
                            } else if (state == 14) {
                                mHandler.removeCallbacksAndMessages(null);
                                if (mlistener != null) {
                                    mlistener.onError(resp.key, "通信列表中没有该子机的通信");
                                    mlistener.onEnd();
                                }
                            } else {
                                mHandler.removeCallbacksAndMessages(null);
                                if (mlistener != null) {
                                    mlistener.onError(resp.key, "通信列表设置子机的安全距离失败");
                                    mlistener.onEnd();
                                }
                            }
                        } else {
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "通信列表设置子机的安全距离失败(指令错误)");
                                mlistener.onEnd();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the slave the stored tel through Command24, whose builder returns an empty string
     * unless tel is exactly 11 characters and all decimal digits.
     */
    private void step4() {
        if (!mSlaveBle.isConnect()) {
            if (mlistener != null)
                mlistener.onError("device_unline", "子机蓝牙设备未连接!");
        } else {
            String command = Command24.getPhoneComand(tel);
            mSlaveBle.sendCommand(command, new OnCommandReceiveListener() {
                @Override
                public void OnCommandReceive(String commId, String backCommand) {
                    if (!mSlaveBle.communicationId.equalsIgnoreCase(commId))
                        return;
                    CommandResp resp = new CommandResp(backCommand);
                    String key = resp.key;
                    String content = resp.content;
                    int lengthByteCon = resp.lengthByteCon;
                    if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_18)) {
                        if (content.length() == lengthByteCon * 2) {
                            step4 = true;
                            int state = Integer.parseInt(content.substring(0, 2), 16);
                            if (state == 0) {
                                // Status 0 is the only path to onResponse.
                                respSuccess();
                            } else if (state == 1) {
                                // Status 1 and any other non-zero status give the same error. The
                                // timer is not cancelled here, but step4 is already true, so the
                                // timeout finds every flag set and does nothing.
                                if (mlistener != null) {
                                    mlistener.onError(resp.key, "子机设置手机号码失败");
                                    mlistener.onEnd();
                                }
                            } else {
                                if (mlistener != null) {
                                    mlistener.onError(resp.key, "子机设置手机号码失败");
                                    mlistener.onEnd();
                                }
                            }
                        } else {
                            if (mlistener != null) {
                                mlistener.onError(resp.key, "子机设置手机号码失败(指令错误)");
                                mlistener.onEnd();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends Command10's delete request for the slave's id to the master. Its reply is keyed 0A and
     * is filtered and parsed, but it leads to no listener call.
     */
    public void deleteComid() {
        if (!mMasterBle.isConnect()) {
            if (mlistener != null)
                mlistener.onError("device_unline", "主机蓝牙设备未连接!");
        } else {
            String command = Command10.getDeleteCommid(mCommIdSlave);
            mMasterBle.sendCommand(command, new OnCommandReceiveListener() {
                @Override
                public void OnCommandReceive(String commId, String backCommand) {
                    if (!mMasterBle.communicationId.equalsIgnoreCase(commId))
                        return;
                    CommandResp resp = new CommandResp(backCommand);
                    String key = resp.key;
                    String content = resp.content;
                    int lengthByteCon = resp.lengthByteCon;
                    if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_0A)) {
                        if (content.length() == lengthByteCon * 2) {
                            Integer.parseInt(content.substring(0, 2), 16);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports code 1 with no payload, then onEnd; the pending timer finds all four flags set and
     * returns without acting.
     */
    public void respSuccess() {
        if (mlistener != null) {
            mlistener.onResponse(1, null);
            mlistener.onEnd();
        }
    }
}
