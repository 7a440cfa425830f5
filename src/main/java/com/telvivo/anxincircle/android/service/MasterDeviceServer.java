/*
 * Keeps one BLE connection to the device passed in the start intent and queues hex commands for
 * it. onStartCommand builds a BleService, and its BleHandler turns connection, characteristic and
 * service-discovery callbacks into calls on the main thread. Service discovery picks one
 * characteristic that is used both to write commands and to receive notifications. EventBus events
 * add commands to mOrderList, and a SendOrderTask on a Timer thread sends the list head one tick
 * at a time. Notified replies go through readOrder, which publishes them and reports whether the
 * device answered as a master, while connection-state changes and onDestroy set and clear the
 * connected flag in F.
 */
package com.telvivo.anxincircle.android.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.telvivo.anxincircle.android.F;
import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.bluetooth.BleConnectHelp;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventMasterDeviceServer;
import com.telvivo.anxincircle.android.model.BleDevice;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.Msgs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MasterDeviceServer extends Service {

    private static final String TAG = MasterDeviceServer.class.getSimpleName();
    private BleService mService;
    private BleDevice mDevice;


    /**
     * Set only once services are discovered; until then writeCharacteristic sends nothing.
     */
    private BluetoothGattCharacteristic mRWNCharacteristic;
    private boolean mNotify=true;

    /**
     * Synchronized because sendOrderList adds on the main thread while SendOrderTask reads and
     * removes on the Timer thread.
     */
    private List<String> mOrderList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Set by SendOrderTask when it writes a command; readOrder clears it when a notified reply
     * arrives.
     */
    private boolean isOrderRequest;


    /**
     * Created by the first sendOrderList call and cancelled in onDestroy.
     */
    private Timer mTimer; //定时器任务

    /**
     * One task instance serves the whole life of the service, since the timer is started only
     * once.
     */
    private SendOrderTask mSendOrderTask = new SendOrderTask();


    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before teardown so the flag does not stay true after the service ends.
        F.isConnectMasterDevice = false;
        EventBus.getDefault().unregister(this);
        // Disconnect is requested before close(), and mService is nulled so later callbacks that
        // check it skip their GATT calls.
        stopConnecting();

        if (mService != null) {
            mService.close();
            mService = null;
        }

        if(mTimer!= null){
            mTimer.cancel();
            mTimer = null;
        }

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart that super's default return value allows, is
        // ignored.
        if (intent != null) {
            Serializable data = intent.getSerializableExtra(Keys.ParamKey.KEY_BLE_DEVICE);
            if (data != null) {
                mDevice = (BleDevice) data;
                onFirstShow();
            } else {
                // Without a device there is nothing to connect to, so the service stops itself.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }




    private void writeCharacteristic(String order) {
        // An empty command only shows a toast, yet SendOrderTask still treats it as sent.
        if (TextUtils.isEmpty(order)) {
            Msgs.shortToast(this, "请先输入 HEX 指令");
            return;
        }

        if (mService != null && mRWNCharacteristic != null) {
            // When the helper reports that the write could not start, notification is re-enabled
            // on the same characteristic; with no characteristic yet, the command is dropped
            // silently.
            if (!mService.writeCharacteristic(mRWNCharacteristic, DeviceUtil.hexStringToBytes(order))) {
                resumeNotifyIfNeed();
            }
        }
    }


    protected void onFirstShow() {
        // A later start keeps the same connection helper, whose connect() closes the GATT it held.
        if (mService == null) mService = new BleService(new BleHandler(), this);
        if (!mService.init()) {
            Msgs.shortToast(this, "无法初始化蓝牙!");
            stopSelf();
        }
        startConnecting();
    }


    private void startConnecting() {
        if (mService != null) {
            LogUtil.LogD(TAG, "start connecting");
            // Uses the address from the latest start intent; results come back later as BleHandler
            // messages, not as a return value.
            mService.connect(mDevice.address);
        }
    }

    private void stopConnecting() {
        if (mService != null) {
            LogUtil.LogD(TAG, "stop connecting");
            mService.disconnect();
        }
    }

    private void displayGattServices(List<BluetoothGattService> gattServices) {
        BluetoothGattCharacteristic notifyCharacteristic = null;
        // Only the first service whose UUID matches is searched; inside it the last characteristic
        // matching the notify UUID wins, because later matches overwrite earlier ones.
        for (BluetoothGattService gattService : gattServices) {
            if(gattService.getUuid().toString().equalsIgnoreCase(BleConnectHelp.UUID_SERVER)){
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(BleConnectHelp.UUID_NOTIFY)) {
                        notifyCharacteristic = gattCharacteristic;
                    }
                }
                break; //退出后续服务的查找
            }
        }

        if (notifyCharacteristic != null) {
            LogUtil.LogD(TAG, "setNotifyCharacteristic==>" + notifyCharacteristic.getUuid().toString());
            // The same characteristic serves writes and notifications, so commands can be sent
            // only from here on.
            mRWNCharacteristic = notifyCharacteristic; //记录读写通知数据点
            if (mService != null) {
                mService.setCharacteristicNotification(notifyCharacteristic, true); //打开监听
            }
        } else {
            // With no match, mRWNCharacteristic keeps its old value, so queued commands may go
            // unsent.
            Msgs.shortToast(this, "无服务");
        }
    }

    /**
     * Turns notification back on after a read, or after a failed read or write, so replies keep
     * arriving.
     */
    private void resumeNotifyIfNeed() {
        if (mNotify) {
            LogUtil.LogD(TAG, "-------------ResumeNotify-------------");
            if (mService != null)
                mService.setCharacteristicNotification(mRWNCharacteristic, true);
        }
    }

    // what: 0 连接状态变化, 1 数据点结果, 2 服务已发现
    private class BleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Created on the main thread in onFirstShow, so these callbacks run there; unknown
            // what codes are ignored.
            switch (msg.what) {
                case 0:
                    onGattConnectionStateChanged(msg.arg1);
                    break;
                case 1:
                    onCharacteristicResultAvailable(msg.arg1, msg.arg2, msg.obj);
                    break;
                case 2:
                    onGattServicesDiscovered();
                    break;
            }
        }
    }

    // event: 0 READ, 1 WRITE, 2 NOTIFY
    private void onCharacteristicResultAvailable(int event, int status, Object data) {
        // On success only a NOTIFY result reaches readOrder through displayData; a successful READ
        // also re-enables notification.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            displayData(event, (String) data);
            if (event == 1) {
                // 写入成功，无需处理
            } else if (event == 0) {
                    resumeNotifyIfNeed();
            }
        } else { //FAILED
            // An unknown event code leaves msg empty, so the toast shows only the suffix.
            String msg = "";
            switch (event) {
                case 0:
                    // Failed reads and writes re-enable notification; a failed NOTIFY does not.
                    resumeNotifyIfNeed();
                    msg = "READ";
                    break;
                case 1:
                    resumeNotifyIfNeed();
                    msg = "WRITE";
                    break;
                case 2:
                    msg = "NOTIFY";
                    break;
            }
            LogUtil.LogD(TAG, "Command exe failed>>>>" + msg);
            Msgs.shortToast(this, msg+"失败");
        }
    }


    private void onGattServicesDiscovered() {
        if (mService == null) return;
        // The discovered list comes from the helper, not from the message.
        displayGattServices(mService.getSupportedGattServices());
    }

    //BLE连接
    private void onGattConnectionStateChanged(int state) {
        // Every state, including ones not handled below, is published on EventBus before any
        // toast.
        DispatchEventBusUtils.sendMsg_masterDeviceOrder_connectionStateResponse(state);
        switch (state) {
            case 1:
                break;
            case 2:
                // State 2 marks the connection up and -1 marks it down; states 0 and 1 are only
                // forwarded.
                F.isConnectMasterDevice = true;
                Msgs.shortToast(this, "主机蓝牙连接成功");
                break;
            case 0:
                break;
            case -1:
                F.isConnectMasterDevice = false;
                Msgs.shortToast(this, "主机蓝牙已断开连接");
                break;
        }
    }

    private void displayData(int event, String data) {
        switch (event) {
            case -1:
                break;
            case 0:
                break;
            case 1:
                break;
            case 2:
                // Only event 2 (NOTIFY) is acted on; the other codes have no effect.
                readOrder(data);
                break;
        }
    }


    /**
     * 初始化设备信息
     *
     * */
    public void initDeviceInfo() {
        // Queues five commands in this order; the repeated last command is sent twice, because
        // each tick removes only the first equal entry.
        sendOrderList("ee020500ff", "ee020800ff", "ee020300ff", "ee020f00ff", "ee020f00ff");
    }




    /**
     * 将要发送的指令添加到队列中
     */
    public void sendOrderList(String... order){

        // Appended, so a call made while others are waiting is sent after them.
        for (String orderTemp : order) {
            mOrderList.add(orderTemp);
        }

        if (mTimer == null) {
            mTimer = new Timer();
            // First tick after 500 ms, then every 300 ms; later calls only extend the list because
            // the timer is already running.
            mTimer.schedule(mSendOrderTask, 500, 300);
        }

    }

    /**
     * 定时器发布命令线程
     *
     */

    public class SendOrderTask extends TimerTask {
        String order_request;
        int count = 0;

        @Override
        public void run() {

            if(count % 3 == 0){
                isOrderRequest = false;
            }

            if(isOrderRequest){
                return;
            }

            if (mOrderList.size() == 0) {
                return;

            }

            // A sent order stays at the head until the next tick that gets this far, which removes
            // it by value and then takes the new head; for [A, B], one tick writes A, the next
            // removes A and writes B, and the third removes B and returns.
            if(order_request != null){
                mOrderList.remove(order_request);
                order_request = null;
            }

            // Removing the last sent order can leave the list empty again.
            if (mOrderList.size() == 0) {
                return;
            }

            order_request = mOrderList.get(0);
            isOrderRequest = true;

            LogUtil.LogW(TAG, order_request);

            // Runs on the Timer thread, not on the main thread.
            writeCharacteristic(order_request);
        }

    }



    /**
     * –读取命令返回数据
     *
     */
    private void readOrder(String data) {

        // A reply lets SendOrderTask go on to the next command.
        isOrderRequest = false;

        String orderKey = DeviceUtil.getOrderKey(data);
        String orderContent = DeviceUtil.getOrderContent(data);

        // Replies whose key or content cannot be parsed are dropped without being published.
        if(TextUtils.isEmpty(orderKey) || TextUtils.isEmpty(orderContent)){
            return;
        }

        // Every parsed reply is published raw on EventBus before the key check.
        DispatchEventBusUtils.sendMsg_masterDeviceOrder_readResponse(data);


        //主机端处理
        if(orderKey.equalsIgnoreCase(CommandKey.KEY_COMMAND_05)){
            // Content "02" reports the device as a master (notMaster false); any other content
            // reports that it is not.
            if(orderContent.equalsIgnoreCase("02")){
                DispatchEventBusUtils.sendMsg_masterDeviceOrder_notMaster(false);
            }else{
                DispatchEventBusUtils.sendMsg_masterDeviceOrder_notMaster(true);
            }
        }

    }






    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Offers no binder; the service is driven only by starts and EventBus events.
        return null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventMasterDeviceServer event) {
        // Runs on the main thread; for "order", the object's toString() is queued as one hex
        // command.
        if (event.getType().equals("order")) { //发送命令

            sendOrderList(event.getObject().toString());

        } else if (event.getType().equals("initDeviceInfo")) { //发送命令

            initDeviceInfo();

        }else if (event.getType().equals("closeService")) { //结束服务进程

            // onDestroy then cancels the timer and closes the connection.
            stopSelf();
        }
    }
}
