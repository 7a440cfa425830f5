/*
 * Runs a fixed chain of up to seven Bluetooth request/reply exchanges with one device to gather
 * its start-up data: time sync, hardware and firmware version, device name, authorised
 * communication IDs, battery levels, step count and safe distances. start() clears the step flags,
 * arms a timeout and sends the first command. Each reply handler sets its own flag and calls the
 * next step, so the steps run strictly in order. Values are written into a BleDeviceInfo result,
 * onto the BleEquipDevice and, for battery and safe distance, onto other devices found through
 * BleEquipService. If the timeout finds a flag still false, reStart resumes once from the first
 * unfinished step; a second timeout reports an error and ends.
 */
package com.telvivo.anxincircle.android.bluetooth.transaction;

import android.os.Handler;
import android.os.Looper;

import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.command.Command08;
import com.telvivo.anxincircle.android.bluetooth.command.Command09;
import com.telvivo.anxincircle.android.bluetooth.command.Command15;
import com.telvivo.anxincircle.android.bluetooth.command.Command17;
import com.telvivo.anxincircle.android.bluetooth.command.Command22;
import com.telvivo.anxincircle.android.bluetooth.command.Command23;
import com.telvivo.anxincircle.android.bluetooth.command.Command25;
import com.telvivo.anxincircle.android.bluetooth.impl.ActionTransaction;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.bluetooth.impl.OnCommandReceiveListener;
import com.telvivo.anxincircle.android.bluetooth.impl.OnTransactionListener;
import com.telvivo.anxincircle.android.service.BleEquipService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 初始化：读取设备基础信息
 */
public class ActionReadBaseInfo implements ActionTransaction {
    //超时时间
    private long delayMillis = 15 * 1000;
    /**
     * Read once from the device in the constructor. Every reply handler compares the reply's
     * commId with it, ignoring case, and drops replies tagged with any other ID.
     */
    private String mCommId;
    /**
     * May be null; every callback is guarded. It is read when each callback fires, so replacing it
     * affects replies and timeouts that are already pending.
     */
    private OnTransactionListener mlistener;
    /**
     * start(), initStep() and every step dereference this without a null check, so start() must
     * only be called on an instance built with a non-null device.
     */
    private BleEquipDevice mBleEquipDevice;
    //是否已经重发
    private boolean isReSended;
    /**
     * Timeout runnables are posted to the main looper. Failure paths call
     * removeCallbacksAndMessages(null), which cancels every pending timeout so a failed run is not
     * retried later.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Result object handed to onResponse. Its three collections are later assigned by reference
     * onto the device, so both see the same list and map objects, and a later clear on one empties
     * the other.
     */
    public static class BleDeviceInfo{
        /**
         * type: 主机 = 2; 其他 = 1;
         */
        public int type;

        /**
         * Filled only when a name reply is parsed; otherwise it keeps its earlier value, which
         * starts as null.
         */
        public String name;
        /**
         * This device's own level: byte 9 of the list-form battery reply, or byte 1 of the
         * single-form reply.
         */
        public int battery;
        public int stepNum;

        /**
         * Eight 4-hex-character values in slot order 1..8, rebuilt from scratch on each
         * safe-distance reply.
         */
        public List<String> safeDisList = new ArrayList<>();

        /**
         * 授权通讯ID列表，key由1开始累加
         */
        public Map<Integer,String> commIdAuthMap = new HashMap<>();
        /**
         * Raw 2-hex-character bytes from the list-form battery reply: nine entries, or ten when
         * the battery state is included. "FF" entries are kept as they are.
         */
        public List<String> batteryList = new ArrayList<>();
        //通信ID
        public String communication;
        //硬件版本号
        public int hVersion;
        //固件版本号
        public int fVersion;
        //是否正在充电
        public int isBatteryRealTime;
        //蓝牙电池状态
        public int batteryState = -1;
    }

    //读取结果
    private BleDeviceInfo mBleInfo = new BleDeviceInfo();

    /**
     * A flag becomes true only once its reply has been parsed or its step has been skipped.
     * reStart resumes at the first false flag, and the timeout does nothing once all seven are
     * true.
     */
    private boolean step1;
    private boolean step2;
    private boolean step3;
    private boolean step4;
    private boolean step5;
    private boolean step6;
    private boolean step7;

    /**
     * Builds the action without a listener; setListener can be called before start() to receive
     * events.
     */
    public ActionReadBaseInfo(BleEquipDevice ble) {
        this(ble,null);
    }

    /**
     * Keeps the device and its communication ID, then the listener, before any command is sent.
     */
    public ActionReadBaseInfo(BleEquipDevice bleEquipDevice, OnTransactionListener listener) {
        mBleEquipDevice = bleEquipDevice;
        // A null device is reported at once through the given listener. The constructor then
        // returns before setListener, so mlistener stays null and mCommId is never set.
        if (mBleEquipDevice == null) {
            if(listener != null){
                listener.onError("device_null","未找到对应Ble设备");
            }
            return;
        }
        // Cached once, so a later change to the device's ID has no effect on the reply filter.
        mCommId = bleEquipDevice.getCommunityId();

        setListener(listener);
    }

    /**
     * Plain replacement. A null listener silences every event, and the steps keep running.
     */
    public void setListener(OnTransactionListener listener) {
        mlistener = listener;
    }

    /**
     * Entry point. It reports onBegin, clears the flags so an instance can run again, arms the
     * first timeout and sends the time-sync command.
     */
    @Override
    public void start() {
        // Called before anything is sent, so onBegin always comes before any onError or onResponse
        // from the steps.
        if(mlistener != null){
            mlistener.onBegin();
        }
        step1 = false;
        step2 = false;
        step3 = false;
        step4 = false;
        step5 = false;
        step6 = false;
        step7 = false;

        // The timeout is armed before step1 is sent, so a device that never answers still ends in
        // a retry and then an error.
        initStep();
        step1();
    }

    /**
     * Runs after the first timeout. It sets isReSended so the next timeout is final, arms that
     * timeout, and resends only the first unfinished step. Example: steps 1 to 3 done and step4
     * never answered means only the ID-list command is sent again; its success then chains on to
     * steps 5, 6 and 7. With every flag true, nothing is sent.
     */
    public void reStart(){
        isReSended = true;
        //如果没有通过：重发指令
        initStep();
        //如果某一步未执行获取不为true，继续接着执行下一步
        if(!step1) {
            step1();
        } else if(!step2) {
            step2();
        } else if(!step3) {
            step3();
        } else if(!step4) {
            step4();
        } else if(!step5) {
            step5();
        } else if(!step6) {
            step6();
        } else if(!step7) {
            step7();
        }
    }


    /**
     * Refreshes the device type and ID in the result, then posts one check that runs delayMillis
     * (15 000 ms) later. That check either does nothing, retries through reStart, or ends the run.
     */
    @Override
    public void initStep() {

        // type is 2 for a master device and 1 for any other.
        mBleInfo.type = mBleEquipDevice.isMasterType() ? 2 : 1;
        mBleInfo.communication = mBleEquipDevice.getCommunityId();
        /**
         * 1、判断是否结束【或者超时】获取超时状态
         * 2、获取下次状态
         */
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Complete only when every one of the seven flags is set; step7 is the last flag
                // to be set on both completion paths.
                boolean allStepsDone = step1 && step2 && step3 && step4 && step5 && step6 && step7;
                if(!allStepsDone){
                    //如果已经重发，超时失败;
                    if(isReSended){
                        // Second timeout. With no listener it returns silently; otherwise onEnd is
                        // always called, but onError only while the link is up, so a dropped link
                        // ends without an error on this path.
                        if(mlistener != null){
                            if(mBleEquipDevice.isConnect()){
                                mlistener.onError("device_response_no","初始化设备无响应，请重发指令");
                            }
                            mlistener.onEnd();
                        }
                        return;
                    }
                    //如果没有通过：重发指令
                    reStart();
                }
            }
        },delayMillis);
    }

    //时钟回调
    private void step1(){
        // Disconnected: onError is reported without onEnd, and the timeout is not cancelled, so it
        // still fires later and may retry or end the run.
        if(!mBleEquipDevice.isConnect()){
            if(mlistener != null){
                mlistener.onError("device_unline","蓝牙设备未连接!");
            }
            return;
        }
        // Command22 builds the time-sync frame; the reply is expected under KEY_COMMAND_16.
        String date = Command22.getDate();
        mBleEquipDevice.sendCommand(date, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String commId, String command) {
                // Replies for other communication IDs are ignored, and this handler keeps waiting.
                if (!mCommId.equalsIgnoreCase(commId)) {
                    return;
                }
                CommandResp resp = new CommandResp(command);
                // Replies with any other key are ignored here, so a wrong key leaves the outcome
                // to the timeout.
                if(resp.key.equalsIgnoreCase(CommandKey.KEY_COMMAND_16)){
                    // Content "00" is the only success value. Any other content cancels the
                    // timeout and ends the run with a time-sync error.
                    if(resp.content.equalsIgnoreCase("00")){
                        step1 = true;
                        step2();
                    }else{
                        mHandler.removeCallbacksAndMessages(null);
                        if(mlistener != null){
                            mlistener.onError(resp.key,"同步时间错误");
                            mlistener.onEnd();
                        }
                    }
                }
            }
        });
    }

    //固件版本号回调
    private void step2(){
        // Same link check as every step: a disconnected device gets onError only, and the pending
        // timeout still decides the outcome.
        if(!mBleEquipDevice.isConnect()){
            if(mlistener != null){
                mlistener.onError("device_unline","蓝牙设备未连接!");
            }
            return;
        }
        String version = Command08.getVersion();
        mBleEquipDevice.sendCommand(version, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String commId, String command) {
                if (!mCommId.equalsIgnoreCase(commId)) {
                    return;
                }
                // CommandResp splits the raw reply into key, content hex text and byte length,
                // which every step reads.
                CommandResp resp = new CommandResp(command);
                String commandKey = resp.key;
                String content = resp.content;
                if (commandKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_08)) {
                    // Exactly four hex characters are expected: the first two are the hardware
                    // version, the last two the firmware version. Example: "0A03" gives hVersion
                    // 10 and fVersion 3.
                    if(content.length() == 4){
                        step2 = true;
                        step3();
                        String hVersionStr = content.substring(0,2);
                        String fVersionStr = content.substring(2);
                        // Parsed in base 16 and stored on the device first, then copied into the
                        // result.
                        mBleEquipDevice.hVersion = Integer.parseInt(hVersionStr,16);
                        mBleEquipDevice.fVersion = Integer.parseInt(fVersionStr,16);

                        mBleInfo.fVersion = mBleEquipDevice.fVersion;
                        mBleInfo.hVersion = mBleEquipDevice.hVersion;
                    }else{
                        // Any other content length cancels the timeout and ends with a
                        // version-read error.
                        mHandler.removeCallbacksAndMessages(null);
                        if(mlistener != null){
                            mlistener.onError(resp.key,"读取固件版本号错误");
                            mlistener.onEnd();
                        }
                    }
                }
            }
        });

    }

    //设备名称回调
    private void step3(){
        if(!mBleEquipDevice.isConnect()){
            if(mlistener != null){
                mlistener.onError("device_unline","蓝牙设备未连接!");
            }
            return;
        }
        // For a master device the name query is skipped: step3 is marked done and control goes
        // straight to step4, with no command sent.
        if (mBleEquipDevice.isMasterType()) {
            step3 = true;
            step4();
        }else{
            if(!mBleEquipDevice.isMasterType()){
                step3 = true;
                step4();
            }else{
                String nameCommand = Command25.getDeviceName(mCommId);
                mBleEquipDevice.sendCommand(nameCommand,new OnCommandReceiveListener() {
                    @Override
                    public void OnCommandReceive(String commId, String command) {
                        if (!mCommId.equalsIgnoreCase(commId)) {
                            return;
                        }
                        CommandResp resp = new CommandResp(command);
                        String commandKey = resp.key;
                        String content = resp.content;
                        int lengthBytes = resp.lengthByteCon;

                        if(commandKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_19)){
                            if(content.length() == lengthBytes * 2){
                                step3 = true;
                                step4();
                                String hexNameNum = content.substring(0, 2);
                                String hexName = content.substring(2);
                                String name = Command25.parseHexToStr(hexName);

                                mBleEquipDevice.name = name;
                                mBleInfo.name = mBleEquipDevice.name;
                            }else{
                                if(mlistener != null){
                                    mlistener.onError(resp.key,"读取设备名称错误");
                                    mlistener.onEnd();
                                }
                            }
                        }
                    }
                });
            }
        }

    }
    //授权通讯ID回调
    private void step4(){
        if(!mBleEquipDevice.isConnect()){
            if(mlistener != null){
                mlistener.onError("device_unline","蓝牙设备未连接!");
            }
            return;
        }
        // Asks for the authorised communication ID list, which may come back as one short reply or
        // as several 13-byte records.
        String commIdList = Command09.getCommIdList();
        mBleEquipDevice.sendCommand(commIdList, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String commId, String command) {
                if (!mCommId.equalsIgnoreCase(commId)) {
                    return;
                }
                CommandResp resp = new CommandResp(command);
                String commandKey = resp.key;
                String content = resp.content;
                int lengthBytes = resp.lengthByteCon;
                // Only KEY_COMMAND_09 replies are handled; lengthBytes decides which of the two
                // formats follows.
                if(commandKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_09)){
                    if(lengthBytes == 13){
                        //分割
                        String sum = content.substring(0,2);
                        String power = content.substring(2,14);
                        String communication = content.substring(14);
                        // A 13-byte record is 26 hex characters: a 2-character record number, a
                        // 12-character "power" value and a 12-character communication ID. Record n
                        // is stored under map keys 2n-1 and 2n. Example: record 3 gives powerIndex
                        // 5 and commIndex 6.
                        int sumNum = Integer.parseInt(sum,16);
                        int powerIndex = (sumNum - 1) * 2 + 1;
                        int commIndex = (sumNum - 1) * 2 + 2;

                        // Record 1 starts a fresh map, so leftovers from an earlier read are
                        // dropped before records 1 to 4 fill keys 1 to 8.
                        if(sumNum == 1){
                            mBleInfo.commIdAuthMap.clear();
                        }
                        mBleInfo.commIdAuthMap.put(powerIndex,power);
                        mBleInfo.commIdAuthMap.put(commIndex,communication);
                        // Record 4 is the last. Only then are the map published, the device list
                        // refreshed, and step5 started; records 1 to 3 are stored and the handler
                        // waits for more.
                        if(sumNum == 4){
                            mBleEquipDevice.commIdAuthMap = mBleInfo.commIdAuthMap;
                            // Any exception from the refresh is swallowed so it cannot stop the
                            // chain before step5.
                            try {
                                BleEquipService.refreshDeviceList();
                            } catch (Exception e) {

                            }


                            step4 = true;
                            step5();
                        }
                    }else if(lengthBytes == 6){//只有一个授权ID
                        mBleInfo.commIdAuthMap.clear();
                        mBleInfo.commIdAuthMap.put(1,content);
                        mBleEquipDevice.commIdAuthMap = mBleInfo.commIdAuthMap;
                        step4 = true;
                        step5();
                    } else{
                        // Any other length cancels the timeout and ends with an ID-list error.
                        mHandler.removeCallbacksAndMessages(null);
                        if(mlistener != null){
                            mlistener.onError(resp.key,"读取授权通讯ID列表错误");
                            mlistener.onEnd();
                        }
                    }
                }
            }
        });
    }
    //蓝牙电池电量
    private void step5(){
        if(!mBleEquipDevice.isConnect()){
            if(mlistener != null){
                mlistener.onError("device_unline","蓝牙设备未连接!");
            }
            return;
        }
        // The battery reply has two forms: a 9- or 10-byte list covering every slot, or a 1- to
        // 3-byte reply for this device alone.
        String batteryCommand = Command15.getBattery();
        mBleEquipDevice.sendCommand(batteryCommand, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String commId, String command) {
                if (!mCommId.equalsIgnoreCase(commId)) {
                    return;
                }
                CommandResp resp = new CommandResp(command);
                String commandKey = resp.key;
                String content = resp.content;
                int lengthBytes = resp.lengthByteCon;

                if(commandKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_0F)){
                    //根据长度区分：电量列表，或单个电量
                    if(lengthBytes == 10 || lengthBytes == 9){
                        //首先需要获取通讯ID列表,如果为空：
                        Map<Integer, String> commIdAuthMap = mBleEquipDevice.commIdAuthMap;
                        // The list form needs the map set by step4 to find the slot devices; if
                        // that map is missing, the run ends with a battery error.
                        if(commIdAuthMap == null){
                            mHandler.removeCallbacksAndMessages(null);
                            if(mlistener != null){
                                mlistener.onError(resp.key,"查询电量错误");
                                mlistener.onEnd();
                            }
                            return;
                        }

                        // Cleared so a repeated reply does not append onto the previous entries.
                        mBleInfo.batteryList.clear();

                        //分割
                        String bat1 = content.substring(0, 2);
                        // Bytes 1 to 8 are levels for the devices found through the value stored
                        // under map keys 1 to 8. Each byte is added to the list; "FF" is not
                        // applied to any device, and a slot whose device lookup fails is skipped.
                        // Example: "3C" sets that device's battery to 60.
                        mBleInfo.batteryList.add(bat1);
                        if(!bat1.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(1));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat1,16);
                            }
                        }
                        String bat2 = content.substring(2, 4);
                        mBleInfo.batteryList.add(bat2);
                        if(!bat2.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(2));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat2,16);
                            }
                        }
                        String bat3 = content.substring(4, 6);
                        mBleInfo.batteryList.add(bat3);
                        if(!bat3.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(3));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat3,16);
                            }
                        }
                        String bat4 = content.substring(6, 8);
                        mBleInfo.batteryList.add(bat4);
                        if(!bat4.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(4));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat4,16);
                            }
                        }
                        String bat5 = content.substring(8, 10);
                        mBleInfo.batteryList.add(bat5);
                        if(!bat5.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(5));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat5,16);
                            }
                        }
                        String bat6 = content.substring(10, 12);
                        mBleInfo.batteryList.add(bat6);
                        if(!bat6.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(6));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat6,16);
                            }
                        }
                        String bat7 = content.substring(12, 14);
                        mBleInfo.batteryList.add(bat7);
                        if(!bat7.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(7));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat7,16);
                            }
                        }
                        String bat8 = content.substring(14, 16);
                        mBleInfo.batteryList.add(bat8);
                        if(!bat8.equalsIgnoreCase("FF")){
                            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(8));
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat8,16);
                            }
                        }
                        String bat9 = content.substring(16, 18);
                        mBleInfo.batteryList.add(bat9);
                        if(!bat9.equalsIgnoreCase("FF")){
                            // Byte 9 is this device's own level. It is written both to the device
                            // and to mBleInfo.battery.
                            BleEquipDevice bleEquipDevice = mBleEquipDevice;
                            if(bleEquipDevice != null){
                                bleEquipDevice.battery = Integer.parseInt(bat9,16);
                                mBleInfo.battery = bleEquipDevice.battery;
                            }
                        }
                        // Runs even when byte 9 is "FF"; in that case the result's earlier battery
                        // value, initially 0, is written back to the device.
                        mBleEquipDevice.battery = mBleInfo.battery;


                        //长度为10时，第10字段为电池状态
                        if(lengthBytes == 10){
                            // Only the 10-byte form has byte 10, which holds the battery state; a
                            // 9-byte reply leaves batteryState at its earlier value, initially -1.
                            String bat10 = content.substring(18, 20);
                            mBleInfo.batteryList.add(bat10);
                            if(!bat10.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = mBleEquipDevice;
                                if(bleEquipDevice != null){
                                    bleEquipDevice.batteryState = Integer.parseInt(bat10,16);
                                    mBleInfo.batteryState = bleEquipDevice.batteryState;
                                }
                            }
                        }

                        // The device now shares the same list object as the result.
                        mBleEquipDevice.batteryList = mBleInfo.batteryList;

                        step5 = true;
                        step6();
                    }else if(lengthBytes == 1 || lengthBytes == 2 || lengthBytes == 3){
                        String batStr = content.substring(0, 2);
                        mBleInfo.battery = Integer.parseInt(batStr,16);
                        mBleEquipDevice.battery = mBleInfo.battery;
                        //第2字段：是否正在充电
                        if(lengthBytes >= 2){
                            String batRealStr = content.substring(2, 4);
                            mBleInfo.isBatteryRealTime = Integer.parseInt(batRealStr,16);
                            mBleEquipDevice.isBatteryRealTime = mBleInfo.isBatteryRealTime;
                        }
                        //第3字段：电池状态
                        if(lengthBytes >= 3){
                            String batRealStr = content.substring(4, 6);
                            mBleInfo.batteryState = Integer.parseInt(batRealStr,16);
                            mBleEquipDevice.batteryState = mBleInfo.batteryState;
                        }

                        step5 = true;
                        step6();
                    }else{
                        mHandler.removeCallbacksAndMessages(null);
                        if(mlistener != null){
                            mlistener.onError(resp.key,"查询电量错误");
                            mlistener.onEnd();
                        }
                    }
                }
            }
        });
    }
    //实时步数回调
    private void step6(){
        // Step count is read for master and non-master devices alike.
        if(!mBleEquipDevice.isConnect()){
            if(mlistener != null){
                mlistener.onError("device_unline","蓝牙设备未连接!");
            }
            return;
        }
        String stepNumCommand = Command17.getStepNum();
        mBleEquipDevice.sendCommand(stepNumCommand, new OnCommandReceiveListener() {
            @Override
            public void OnCommandReceive(String commId, String command) {
                if (!mCommId.equalsIgnoreCase(commId)) {
                    return;
                }
                CommandResp resp = new CommandResp(command);
                String commandKey = resp.key;
                String content = resp.content;
                int lengthBytes = resp.lengthByteCon;

                if(commandKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_11)){
                    // Two bytes are read as one base-16 number. Example: "03E8" gives 1000 steps.
                    if(lengthBytes == 2){
                        step6 = true;

                        // Parses the whole content, so it relies on the content being exactly the
                        // four characters that lengthBytes 2 implies.
                        int stepNum = Integer.parseInt(content,16);
                        mBleInfo.stepNum = stepNum;

                        mBleEquipDevice.stepNum = mBleInfo.stepNum;
                        // The flag is set before step7 runs, so a non-master device finishes right
                        // away with all flags true.
                        step7();
                    }else{
                        // Any other length cancels the timeout and ends with a step-count error.
                        mHandler.removeCallbacksAndMessages(null);
                        if(mlistener != null){
                            mlistener.onError(resp.key,"查询实时步数错误");
                            mlistener.onEnd();
                        }
                    }
                }
            }
        });
    }
    //安全距离回调
    private void step7(){
        // Non-master devices have no safe-distance query, so the run completes here: the flag is
        // set, then onResponse(1, result) and onEnd. The timeout is left pending and finds every
        // flag true.
        if (!mBleEquipDevice.isMasterType()) {//如果是非主机，则不查询安全距离
            step7 = true;
            if(mlistener != null){
                mlistener.onResponse(1,mBleInfo);
                mlistener.onEnd();
            }
            return;
        }

            if(!mBleEquipDevice.isConnect()){
                if(mlistener != null){
                    mlistener.onError("device_unline","蓝牙设备未连接!");
                }
                return;
            }
            // For a master device, the safe distances are requested from the slot devices.
            String safeDistanceCommand = Command23.getSafeDistance();
            mBleEquipDevice.sendCommand(safeDistanceCommand, new OnCommandReceiveListener() {
                @Override
                public void OnCommandReceive(String commId, String command) {
                    if (!mCommId.equalsIgnoreCase(commId)) {
                        return;
                    }
                    CommandResp resp = new CommandResp(command);
                    String commandKey = resp.key;
                    String content = resp.content;
                    int lengthBytes = resp.lengthByteCon;

                    if(commandKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_17)){
                        // Sixteen bytes are 32 hex characters: eight 4-character values, one for
                        // each slot keyed 1 to 8 in the step4 map. Example: "0064" gives 100.
                        if(lengthBytes == 16){
                            Map<Integer, String> commIdAuthMap = mBleEquipDevice.commIdAuthMap;
                            if(commIdAuthMap == null){
                                mHandler.removeCallbacksAndMessages(null);
                                if(mlistener != null){
                                    mlistener.onError(resp.key,"查询安全距离错误");
                                    mlistener.onEnd();
                                }
                                return;
                            }

                            // Cleared so that each successful reply leaves exactly eight entries.
                            mBleInfo.safeDisList.clear();

                            //分割
                            String b1 = content.substring(0, 4);
                            mBleInfo.safeDisList.add(b1);
                            if(!b1.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(1));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b1,16);
                                }
                            }
                            String b2 = content.substring(4, 8);
                            mBleInfo.safeDisList.add(b2);
                            if(!b2.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(2));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b2,16);
                                }
                            }
                            String b3 = content.substring(8, 12);
                            mBleInfo.safeDisList.add(b3);
                            if(!b3.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(3));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b3,16);
                                }
                            }
                            String b4 = content.substring(12, 16);
                            mBleInfo.safeDisList.add(b4);
                            if(!b4.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(4));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b4,16);
                                }
                            }
                            String b5 = content.substring(16, 20);
                            mBleInfo.safeDisList.add(b5);
                            if(!b5.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(5));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b5,16);
                                }
                            }
                            String b6 = content.substring(20, 24);
                            mBleInfo.safeDisList.add(b6);
                            if(!b6.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(6));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b6,16);
                                }
                            }
                            String b7 = content.substring(24, 28);
                            mBleInfo.safeDisList.add(b7);
                            if(!b7.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(7));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b7,16);
                                }
                            }
                            String b8 = content.substring(28, 32);
                            mBleInfo.safeDisList.add(b8);
                            if(!b8.equalsIgnoreCase("FF")){
                                BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(commIdAuthMap.get(8));
                                if(bleEquipDevice != null){
                                    bleEquipDevice.safeDistance = Integer.parseInt(b8,16);
                                }
                            }
                            // The device and the result now share one list object.
                            mBleEquipDevice.safeDisList = mBleInfo.safeDisList;

                            // Successful end for a master device: the flag is set first so the
                            // pending timeout does nothing, then the result is delivered with code
                            // 1 and onEnd.
                            step7 = true;
                            if(mlistener != null){
                                mlistener.onResponse(1,mBleInfo);
                                mlistener.onEnd();
                            }
                        }else{
                            // Any other length cancels the timeout and ends with a safe-distance
                            // error.
                            mHandler.removeCallbacksAndMessages(null);
                            if(mlistener != null){
                                mlistener.onError(resp.key,"查询安全距离错误");
                                mlistener.onEnd();
                            }
                        }
                    }
                }
            });
        }

    /**
     * No work is done here; a timeout already posted to mHandler still runs after close().
     */
    @Override
    public void close() {
    }

}
