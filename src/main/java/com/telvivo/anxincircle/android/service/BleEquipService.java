/*
 * Runs as a foreground Android service that keeps Bluetooth LE links to a master device and its
 * linked slave devices, forwards their notifications to per-device objects, and writes queued hex
 * commands to them. Static maps and lists hold the device objects keyed by identifier, plus the
 * MAC addresses the connector may queue; other components fill these through the static methods.
 * EventBus events delivered on the main thread drive connecting, disconnecting, queue changes and
 * command enqueueing, while a timer started in onCreate drains the command queue one entry per
 * tick. Connection-state changes and characteristic notifications from the multi-connect manager
 * are reposted to the main looper and handed to the matching device object, and also to
 * mTempBleEquipDevice when its address matches.
 */
package com.telvivo.anxincircle.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.telvivo.anxincircle.android.Keys;
import com.telvivo.anxincircle.android.MyApplication;
import com.telvivo.anxincircle.android.R;
import com.telvivo.anxincircle.android.activity.NavigationActivity;
import com.telvivo.anxincircle.android.bluetooth.BleConnectStateBean;
import com.telvivo.anxincircle.android.bluetooth.BleEquipDevice;
import com.telvivo.anxincircle.android.bluetooth.CommandBean;
import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.event.EventBleDeviceService;
import com.telvivo.anxincircle.android.utils.AccountUtil;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;
import com.telvivo.anxincircle.android.utils.Msgs;
import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.BleParamsOptions;
import com.blakequ.bluetooth_manager_lib.connect.BluetoothSubScribeData;
import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.blakequ.bluetooth_manager_lib.connect.ConnectStateListener;
import com.blakequ.bluetooth_manager_lib.connect.multiple.MultiConnectManager;
import com.blakequ.bluetooth_manager_lib.scan.BluetoothScanManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleEquipService extends Service {

    private static final String TAG = "BleEquipService";

    /**
     * uuid
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * 服务uuid
     */
    public static final String UUID_SERVER = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * 接收uuid
     */
    public static final String UUID_NOTIFY = "0000fff6-0000-1000-8000-00805f9b34fb";

    /**
     * Refreshed from the manager's isConnectingDevice at the start of each connect() call and read
     * only there.
     */
    private boolean isConnecting;

    private MultiConnectManager multiConnectManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * The timer thread runs OrderTimerTask against mCommandReqs, while EventBus handlers add to
     * the same list on the main thread, which is why the list is wrapped as synchronized.
     */
    private Timer mOrderTimer = new Timer();
    private OrderTimerTask mOrderTimerTask = new OrderTimerTask();
    private List<CommandBean> mCommandReqs = Collections.synchronizedList(new ArrayList<CommandBean>());

    /**
     * Held outside mBleEquipMap, so each callback router below checks it separately and matches
     * its macAddress ignoring case.
     */
    public static BleEquipDevice mTempBleEquipDevice;
    private boolean isStopService;
    /**
     * 扫描相关
     */
    private BluetoothScanManager scanManager;
    /**
     * Keyed by the identifier DeviceUtil.macToIdentify derives from a MAC; most inserts lower-case
     * the key first, and getBleEquipDeviceById lower-cases before looking up.
     */
    private static Map<String, BleEquipDevice> mBleEquipMap = new HashMap<>();
    /**
     * 仪表设备
     */
    private static List<BleEquipDevice> mBleEquipList = new ArrayList<>();

    /**
     * Upper-case MAC addresses that connect() is allowed to queue; a device registered in
     * mBleEquipMap is not connected unless its address is also here.
     */
    private static List<String> mScanDevice = new ArrayList<>();

    /**
     * MACs the listener last reported as CONNECTED, kept without duplicates and dropped again on
     * NORMAL.
     */
    static List<String> connectMac = new ArrayList<String>();


    /**
     * Returns the live static list, not a copy; refreshDeviceList clears and rebuilds it in place.
     */
    public static List<BleEquipDevice> getBleEquipList() {
        return mBleEquipList;
    }

    /**
     * Stores the upper-cased form, so "aa:bb.." and "AA:BB.." collapse into one entry; a null mac
     * throws NullPointerException from toUpperCase.
     */
    public static void addScanDevice(String mac) {
        if (mScanDevice.contains(mac.toUpperCase())) {
            return;
        }
        mScanDevice.add(mac.toUpperCase());
    }

    /**
     * Upper-cases before removing so it matches entries stored by addScanDevice.
     */
    public static void removeScanDevice(String mac) {
        mScanDevice.remove(mac.toUpperCase());
    }

    public static void clearScanDevice() {
        mScanDevice.clear();
    }

    public static int getScanDeviceSize() {
        return mScanDevice.size();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.LogI(TAG, "蓝牙服务：onCreate()");

        // Registration comes before initConfig so events posted during startup reach this
        // instance.
        EventBus.getDefault().register(this);
        initConfig();
        if (mOrderTimer != null) {
            // First run after 1500 ms, then every 300 ms, so queued commands go out at most about
            // three per second.
            mOrderTimer.schedule(mOrderTimerTask, 1500, 300);
        }
    }

    /**
     * Starts the manager's cycle scan and posts a stop 60 000 ms later on the main looper; the
     * early return while already scanning keeps a second delayed stop from being posted.
     */
    public void startScan() {
        LogUtil.LogI(TAG, "startScan");
        if (scanManager == null) {
            return;
        }
        if (scanManager.isScanning()) {
            LogUtil.LogI(TAG, "startScan：isScanning");
            return;
        }
        scanManager.startCycleScan();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, 60000);
    }

    public void stopScan() {
        LogUtil.LogI(TAG, "stopScan");
        if (scanManager == null) {
            return;
        }
        LogUtil.LogI(TAG, "stopCycleScan");
        scanManager.stopCycleScan();
    }

    /**
     * Obtains the shared multi-connect manager, switches the adapter on if it is off, then sets
     * scan and reconnect options and wires the state listener and GATT callback. When the adapter
     * is null it shows a toast and returns before any options or listeners are installed; an
     * exception from the adapter calls is caught and setup carries on.
     */
    private void initConfig() {
        multiConnectManager = BleManager.getMultiConnectManager(this);
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(BleEquipService.this, "蓝牙不可用", Toast.LENGTH_LONG).show();
                return;
            }
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        } catch (Exception e) {

        }

        // Background scans last 10 s with 5 min between them, foreground waits 2 s; nine
        // connections cover the master plus the eight slave slots walked in refreshDeviceList;
        // reconnects start from a 3 s base with no attempt limit, and a connect times out after
        // 20000 ms.
        BleParamsOptions bleParamsOptions = new BleParamsOptions.Builder()
                .setBackgroundBetweenScanPeriod(DateUtils.MINUTE_IN_MILLIS * 5)
                .setBackgroundScanPeriod(DateUtils.SECOND_IN_MILLIS * 10)//后台扫描时间长短 10 秒
                .setForegroundBetweenScanPeriod(DateUtils.SECOND_IN_MILLIS * 2)//前台扫描间隔时间 2 秒
                .setForegroundScanPeriod(0)//前台永久扫描
                .setDebugMode(false)
                .setMaxConnectDeviceNum(9)
                .setReconnectBaseSpaceTime(DateUtils.SECOND_IN_MILLIS * 3)//基数重连间隔时间
                .setReconnectMaxTimes(Integer.MAX_VALUE)
                .setReconnectStrategy(3)///重连策略
                .setReconnectedLineToExponentTimes(5)
                .setConnectTimeOutTimes(20000)//连接超时时间
                .build();
        BleManager.setBleParamsOptions(bleParamsOptions);
        // connectMac is static and outlives a destroyed service, so it is emptied before the new
        // listener starts filling it.
        connectMac.clear();
        multiConnectManager.addConnectStateListener(connectStateListener);
        // Only onCharacteristicChanged is overridden; it arrives on a Bluetooth binder thread and
        // onRespNotify moves the work to the main looper.
        multiConnectManager.setBluetoothGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                //设备有响应数据了
                onRespNotify(gatt, characteristic);
            }
        });
        // Service and notify characteristic the manager subscribes to after connecting; connect()
        // clears and re-adds the same subscription before each connection round.
        multiConnectManager.setServiceUUID(UUID_SERVER);
        multiConnectManager.addBluetoothSubscribeData(new BluetoothSubScribeData.Builder()
                .setCharacteristicNotify(UUID.fromString(UUID_NOTIFY))//适用于盒子发出的通知
                .build()
        );

    }

    /**
     * Maps manager states onto device callbacks: NORMAL is treated as a failed or lost link,
     * CONNECTING as connection begun, CONNECTED as success; any other state falls through the
     * switch without effect.
     */
    private ConnectStateListener connectStateListener = new ConnectStateListener() {
        @Override
        public void onConnectStateChanged(String mac, ConnectState connectState) {
            switch (connectState) {
                case NORMAL:
                    connectMac.remove(mac);
                    LogUtil.LogI(TAG, "设备:" + mac + "--连接状态:失败");
                    setConnectState(mac, false);
                    break;
                case CONNECTING:
                    LogUtil.LogI(TAG, "设备:" + mac + "--连接状态:正在连接");
                    setBeginConnectState(mac);
                    break;
                case CONNECTED:
                    if (!connectMac.contains(mac)) {
                        connectMac.add(mac);
                    }
                    LogUtil.LogI(TAG, "设备:" + mac + "--连接状态:成功");
                    setConnectState(mac, true);
                    break;
            }
        }

    };

    /**
     * Builds one string with each connected MAC on its own line and shows it as a long toast
     * through the application context, so it works without a service instance; with nothing
     * connected only the heading is shown.
     */
    public static void showConectMac() {
        Iterator<String> iterator = connectMac.iterator();
        String s = "已连接的设备mac地址：\n";
        while (iterator.hasNext()) {
            s += "\n" + iterator.next();
        }
        Msgs.longToast(MyApplication.getInstance(), s);
    }

    /**
     * Posted to the main looper so device objects are updated on the main thread whatever thread
     * the listener fired on. A null value stored under the identifier ends the runnable before the
     * mTempBleEquipDevice check.
     */
    public void setConnectState(final String mac, final boolean isConnect) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String identify = DeviceUtil.macToIdentify(mac);
                if (mBleEquipMap.containsKey(identify)) {
                    BleEquipDevice bleEquipDevice = mBleEquipMap.get(identify);
                    if (bleEquipDevice == null) {
                        return;
                    }
                    bleEquipDevice.connectStateResult(isConnect);
                }
                if (mTempBleEquipDevice != null) {
                    // Upper-casing here plus equalsIgnoreCase means the case of either address
                    // never affects the match.
                    String _mac = mTempBleEquipDevice.macAddress.toUpperCase();
                    if (mac.equalsIgnoreCase(_mac)) {
                        mTempBleEquipDevice.connectStateResult(isConnect);
                    }
                }
            }
        });
    }

    /**
     * Same routing as setConnectState, but signals that a connection attempt has started via
     * connectStateBegin.
     */
    public void setBeginConnectState(final String mac) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String identify = DeviceUtil.macToIdentify(mac);
                if (mBleEquipMap.containsKey(identify)) {
                    BleEquipDevice bleEquipDevice = mBleEquipMap.get(identify);
                    if (bleEquipDevice == null) {
                        return;
                    }
                    bleEquipDevice.connectStateBegin();
                }
                if (mTempBleEquipDevice != null) {
                    String _mac = mTempBleEquipDevice.macAddress.toUpperCase();
                    if (mac.equalsIgnoreCase(_mac)) {
                        mTempBleEquipDevice.connectStateBegin();
                    }
                }
            }
        });
    }


    /**
     * Address and hex payload are read on the callback thread before posting, so the runnable
     * carries a string fixed at the moment of this notification rather than whatever the
     * characteristic holds later.
     */
    private void onRespNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final String mac = gatt.getDevice().getAddress();
        final String notify = DeviceUtil.bytesToHexString(characteristic.getValue());
        LogUtil.LogI(TAG, "设备:" + mac + "--响应指令:" + notify);
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String identify = DeviceUtil.macToIdentify(mac);
                if (mBleEquipMap.containsKey(identify)) {
                    BleEquipDevice bleEquipDevice = mBleEquipMap.get(identify);
                    if (bleEquipDevice == null) {
                        return;
                    }
                    bleEquipDevice.notifyCommand(notify);
                }
                if (mTempBleEquipDevice != null) {
                    String _mac = mTempBleEquipDevice.macAddress.toUpperCase();
                    if (mac.equalsIgnoreCase(_mac)) {
                        mTempBleEquipDevice.notifyCommand(notify);
                    }
                }
            }
        });
    }


    /**
     * Runs on the timer thread. Looks up the manager's GATT for the upper-cased MAC; if there is
     * none, connect() returns false, or the service is absent, the device is marked disconnected
     * and every queued command for that MAC is dropped. Otherwise the hex command is set on the
     * notify characteristic and written with acknowledged write type. A missing characteristic
     * makes getCharacteristic return null and setValue throw, which OrderTimerTask catches.
     */
    private void sendCommand(CommandBean req) {
        if (req == null) {
            return;
        }
        if (multiConnectManager == null) {
            return;
        }
        final String mac = req.mac.toUpperCase();
        final String command = req.command;
        LogUtil.LogI(TAG, "设备:" + mac + "--发送命令:" + command + "--准备发送给设备");
        final BluetoothGatt bluetoothGatt = multiConnectManager.getBluetoothGatt(mac);
        boolean isWrite = false;
        if (bluetoothGatt == null) {
            BleEquipDevice bleEquipDeviceById = BleEquipService.getBleEquipDeviceById(DeviceUtil.macToIdentify(mac));
            if (bleEquipDeviceById != null) {
                bleEquipDeviceById.connectStateResult(false);
            }
            // Passes req.mac as stored rather than the upper-cased copy, because removeCommandReqs
            // compares exact strings against the stored CommandBean.mac values.
            removeCommandReqs(req.mac);
            return;
        }
        // Asks the existing GATT to reconnect; false means no reconnect could be started, so the
        // link is treated as down.
        boolean isConnet = bluetoothGatt.connect();
        if (!isConnet) {
            BleEquipDevice bleEquipDeviceById = BleEquipService.getBleEquipDeviceById(DeviceUtil.macToIdentify(mac));
            if (bleEquipDeviceById != null) {
                bleEquipDeviceById.connectStateResult(false);
            }
            removeCommandReqs(req.mac);
            return;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString(UUID_SERVER));
        if (bluetoothGattService != null) {
            BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(UUID_NOTIFY));
            isWrite = characteristic.setValue(DeviceUtil.hexStringToBytes(command));
            if (isWrite) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                isWrite = bluetoothGatt.writeCharacteristic(characteristic);//发送指令
            }
        } else {
            removeCommandReqs(req.mac);
            BleEquipDevice bleEquipDeviceById = BleEquipService.getBleEquipDeviceById(DeviceUtil.macToIdentify(mac));
            if (bleEquipDeviceById != null) {
                bleEquipDeviceById.connectStateResult(false);
            }
        }
        // The request leaves the queue whether or not the write was accepted, so a failed write is
        // not retried.
        if (isWrite) {
            mCommandReqs.remove(req);
        } else {
            mCommandReqs.remove(req);
        }
        LogUtil.LogI(TAG, "设备:" + bluetoothGatt.getDevice().getAddress() + "--发送命令:" + command + "--已经发送设备：" + isWrite);
    }

    /**
     * Matches on the exact MAC string, case-sensitive. The iterator's remove is used so entries
     * can be deleted while the list is being walked, and the walk holds the list's lock so that
     * commands added meanwhile on the main thread wait for it.
     */
    public void removeCommandReqs(String mac) {
        if (mCommandReqs == null) {
            return;
        }
        synchronized (mCommandReqs) {
            Iterator<CommandBean> iterator = mCommandReqs.iterator();
            while (iterator.hasNext()) {
                CommandBean next = iterator.next();
                if (mac.equals(next.mac)) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Reads the master MAC from the account; with none set the service stops itself. If the master
     * device object exists, connection starts, and a master whose address differs from the
     * account's is released again straight after. The service is then moved to the foreground and
     * the framework's default restart mode is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.getSerializableExtra(Keys.ParamKey.KEY_BLE_DEVICE);
        }
        String connectAddress = AccountUtil.getInstance().getMasterDeviceMac();
        if (TextUtils.isEmpty(connectAddress)) {//结束服务
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        BleEquipDevice bleEquipDeviceMaster = getBleEquipDeviceMaster();
        if (bleEquipDeviceMaster != null) {
            // Connecting runs before the address comparison, so a mismatched master is queued and
            // then released by disConnect.
            startConnect();
            if (!bleEquipDeviceMaster.macAddress.equalsIgnoreCase(connectAddress)) {
                disConnect();//主设备地址与账号中保存的地址不一致时断开连接
            }
        }
        beginNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds an ongoing notification that opens NavigationActivity when tapped. On API 26 and
     * above a low-importance channel is created and assigned first, since notifications without a
     * channel are not shown there. startForeground needs a non-zero id, and repeat calls with the
     * same id replace the earlier notification.
     */
    public void beginNotification() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        Intent nfIntent = new Intent(this, NavigationActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_axq))
                .setContentTitle("守护鼬")
                .setSmallIcon(R.mipmap.ic_launcher_axq)
                .setContentText("安心圈持续为您守护中...")
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 26) {
            String NOTIFICATION_CHANNEL_ID = "notification_id";
            String NOTIFICATION_CHANNEL_NAME = "notification_name";
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel;
            if (Build.VERSION.SDK_INT >= 26) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        Notification notification = builder.build(); // 获取构建好的Notification
        int id = 110;//开启后台之前先发出推送，让服务在前台执行
        startForeground(id, notification);
    }

    /**
     * Registers a device object for the account's master MAC, built with type argument 2 where
     * slaves use 1, unless one already exists. Returns false only when no master MAC is stored.
     */
    public static boolean initMasterBle(Context context) {
        String connectAddress = AccountUtil.getInstance().getMasterDeviceMac();
        if (TextUtils.isEmpty(connectAddress)) {
            return false;
        }
        String communicationId = DeviceUtil.macToIdentify(connectAddress);
        communicationId = communicationId.toLowerCase();
        if (!mBleEquipMap.containsKey(communicationId)) {
            BleEquipDevice bleEquipDevice = new BleEquipDevice(context, connectAddress, 2);
            mBleEquipMap.put(DeviceUtil.macToIdentify(connectAddress), bleEquipDevice);
        }
        return true;
    }

    /**
     * Lower-cases the identifier before lookup; empty input, the twelve-zero identifier and
     * unknown identifiers all yield null.
     */
    public static BleEquipDevice getBleEquipDeviceById(String identify) {
        if (TextUtils.isEmpty(identify)) {
            return null;
        }
        identify = identify.toLowerCase();
        if (identify.equals("000000000000")) {
            return null;
        }
        if (mBleEquipMap.containsKey(identify)) {
            return mBleEquipMap.get(identify);
        }
        return null;
    }

    /**
     * Derives the identifier from the account's master MAC and looks it up without lower-casing;
     * an empty MAC or identifier yields null.
     */
    public static BleEquipDevice getBleEquipDeviceMaster() {
        String masterDeviceMac = AccountUtil.getInstance().getMasterDeviceMac();
        if (TextUtils.isEmpty(masterDeviceMac)) {
            return null;
        }
        String communicationId = DeviceUtil.macToIdentify(masterDeviceMac);
        if (TextUtils.isEmpty(communicationId)) {
            return null;
        }
        if (mBleEquipMap.containsKey(communicationId)) {
            return mBleEquipMap.get(communicationId);
        }
        return null;
    }

    /**
     * Rebuilds mBleEquipList with the master first, then walks slots 1 to 8 of its commIdAuthMap.
     * Each slot's hex identifier is parsed; a zero value means an empty slot and is skipped.
     * Otherwise the registered device is reused or a new slave is created and registered, its
     * indexDevice set to the slot. Example: slot 3 holding "0000000000ab" parses to 171, so that
     * device is listed with indexDevice 3. A null slot or non-hex text throws out of this method.
     */
    public static void refreshDeviceList() {
        if (mBleEquipList == null) {
            mBleEquipList = new ArrayList<>();
        }
        mBleEquipList.clear();
        BleEquipDevice masterBleEquip = getBleEquipDeviceMaster();
        if (masterBleEquip == null) {
            return;
        }
        mBleEquipList.add(masterBleEquip);
        Map<Integer, String> commIdAuthMap = masterBleEquip.commIdAuthMap;
        for (int i = 1; i <= 8; i++) {
            String tempCommunicationId = commIdAuthMap.get(i);
            tempCommunicationId = tempCommunicationId.toLowerCase();
            long parseLong = Long.parseLong(tempCommunicationId, 16);
            if (parseLong == 0) {
                continue;
            }
            BleEquipDevice bleEquipDevice = BleEquipService.getBleEquipDeviceById(tempCommunicationId);
            if (bleEquipDevice == null) {
                bleEquipDevice = new BleEquipDevice(MyApplication.getInstance().getApplicationContext(), DeviceUtil.identifyToMac(tempCommunicationId), 1);
                mBleEquipMap.put(tempCommunicationId.toLowerCase(), bleEquipDevice);
            }
            bleEquipDevice.indexDevice = i;
            mBleEquipList.add(bleEquipDevice);
        }
    }

    /**
     * Registers slave device objects in the map only; unlike addSlaveEquipDevice it neither
     * touches mBleEquipList nor dispatches an event.
     */
    public static void addSlaveBleEquipDevices(List<String> identifys) {
        for (String identify : identifys) {
            if (getBleEquipDeviceById(identify) == null) {
                BleEquipDevice bleEquipDevice = new BleEquipDevice(MyApplication.getInstance().getApplicationContext(), DeviceUtil.identifyToMac(identify), 1);
                mBleEquipMap.put(identify.toLowerCase(), bleEquipDevice);
            }
        }
    }

    /**
     * Ignores a device whose lower-cased identifier is already registered; otherwise adds it to
     * both the map and the list and announces its MAC through the event bus.
     */
    public static void addSlaveEquipDevice(BleEquipDevice bleEquipDevice) {
        if (bleEquipDevice == null) {
            return;
        }
        String identify = bleEquipDevice.communicationId.toLowerCase();
        if (mBleEquipMap.containsKey(identify)) {
            return;
        }
        mBleEquipMap.put(identify, bleEquipDevice);
        mBleEquipList.add(bleEquipDevice);
        DispatchEventBusUtils.sendBleServiceAddEqu(DeviceUtil.identifyToMac(identify));
    }

    /**
     * Uses the identifier exactly as given, with no lower-casing, then removes the device from the
     * list and map and announces its MAC as removed.
     */
    public static void removeSlaveEquipDevice(String identify) {
        if (identify == null) {
            return;
        }
        if (!mBleEquipMap.containsKey(identify)) {
            return;
        }
        BleEquipDevice bleEquipDevice = mBleEquipMap.get(identify);
        mBleEquipList.remove(bleEquipDevice);
        mBleEquipMap.remove(identify);
        DispatchEventBusUtils.sendBleServiceRemoveEqu(DeviceUtil.identifyToMac(identify));
    }


    /**
     * Skips a device the manager already reports as CONNECTING. Removing before adding re-queues
     * the address freshly, and adding it to mScanDevice lets connect() include it.
     */
    public void startConnect(String equipMac) {
        if (multiConnectManager == null) {
            return;
        }
        if (TextUtils.isEmpty(equipMac)) {
            return;
        }
        ConnectState deviceState = multiConnectManager.getDeviceState(equipMac);
        if (deviceState != null && deviceState == ConnectState.CONNECTING) {
            return;
        }
        multiConnectManager.removeDeviceFromQueue(equipMac);
        multiConnectManager.addDeviceToQueue(equipMac);
        addScanDevice(equipMac);
        startConnect();
    }

    public void startConnect() {
        connect();
    }

    /**
     * Does nothing while the manager is connecting any device. Otherwise collects the MACs of
     * registered devices that are also in mScanDevice, plus the temp device's, resets the notify
     * subscription and starts a connection round. Example: with two devices registered but only
     * one MAC added through addScanDevice, a single address is queued.
     */
    public void connect() {
        isConnecting = multiConnectManager.isConnectingDevice();
        if (isConnecting) {
            LogUtil.LogI(TAG, "有正在连接的设备：isConnecting()");
            return;
        }
        List<String> deviceList = new ArrayList<>();
        for (String key : mBleEquipMap.keySet()) {
            String mac = DeviceUtil.identifyToMac(key);
            if (mScanDevice.contains(mac)) {
                deviceList.add(mac);
            }
        }
        if (mTempBleEquipDevice != null) {
            String mac = DeviceUtil.identifyToMac(mTempBleEquipDevice.macAddress);
            if (mScanDevice.contains(mac)) {
                deviceList.add(mac);
            }
        }

        if (deviceList.size() == 0) {
            return;
        }
        multiConnectManager.cleanSubscribeData();
        multiConnectManager.addBluetoothSubscribeData(new BluetoothSubScribeData.Builder()
                .setCharacteristicNotify(UUID.fromString(UUID_NOTIFY))//适用于盒子发出的通知
                .build()
        );

        String[] strings = deviceList.toArray(new String[deviceList.size()]);
        multiConnectManager.addDeviceToQueue(strings);
        multiConnectManager.startConnect();
    }

    /**
     * Releases every managed connection and empties mScanDevice, so later connect() calls queue
     * nothing until addresses are added again.
     */
    public void disConnect() {
        if (multiConnectManager == null) {
            return;
        }
        multiConnectManager.release();
        mScanDevice.clear();
    }

    /**
     * Keeps the manager's queue and mScanDevice in step so the device is also picked up by later
     * connect() rounds.
     */
    public void addEqupDevice(String mac) {
        if (multiConnectManager == null) {
            return;
        }
        multiConnectManager.addDeviceToQueue(mac);
        addScanDevice(mac);
    }

    /**
     * Mirror of addEqupDevice: takes the address out of both the manager queue and mScanDevice.
     */
    public void removeEqupDevice(String mac) {
        if (multiConnectManager == null) {
            return;
        }
        multiConnectManager.removeDeviceFromQueue(mac);
        removeScanDevice(mac);
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from the teardown is caught so the timer, EventBus and foreground
            // cleanup below still run.
            multiConnectManager.removeConnectStateListener(connectStateListener);//移除监听
            multiConnectManager.release();
            mScanDevice.clear();
        } catch (Exception e) {

        }
        // A new service gets a new timer, so this one is released for good.
        if (mOrderTimer != null) {
            mOrderTimer.cancel();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtil.LogI(TAG, "蓝牙服务：onDestroy()");
        // true also removes the notification posted by beginNotification.
        stopForeground(true);
    }

    /**
     * Empties the static registries and the temp device; being static they outlive any service
     * instance and must be cleared explicitly.
     */
    public static void clearAllDevice() {
        try {
            for (String key : mBleEquipMap.keySet()) {
                BleEquipDevice remove = mBleEquipMap.get(key);
            }
            mBleEquipMap.clear();
            mBleEquipList.clear();
            mScanDevice.clear();
            mTempBleEquipDevice = null;
        } catch (Exception e) {

        }
    }

    //开关
    public static void bluetoothTurnOn() {
        // Waits 2000 ms before dispatching the begin-service event.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DispatchEventBusUtils.sendBeginBleDeviceService();
            }
        }, 2000);
    }

    /**
     * Marks every registered device disconnected on the calling thread before dispatching the
     * close event.
     */
    public static void bluetoothTurnOff() {
        for (String identify : mBleEquipMap.keySet()) {
            BleEquipDevice bleEquipDevice = mBleEquipMap.get(identify);
            bleEquipDevice.connectStateResult(false);
        }
        DispatchEventBusUtils.sendBleServiceClose();
    }

    /**
     * Delivered on the main thread and routed by the event's type string; a null type throws
     * NullPointerException. "close" stops the service, "sendCommand" only enqueues, and the timer
     * sends it on a later tick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusListener(EventBleDeviceService event) {
        if (event.getType().equals("close")) {
            isStopService = true;
            clearScanDevice();
            stopSelf();
        } else if (event.getType().equals("refreshDeviceList")) {
            // 不做处理
        } else if (event.getType().equals("connect")) {
            Object obj = event.getObject();
            if (obj == null) {
                startConnect();
            } else {
                final String equipMac = obj.toString().toUpperCase();
                startConnect(equipMac);
            }
        } else if (event.getType().equals("disConnectAll")) {
            disConnect();
        } else if (event.getType().equals("sendCommand")) {
            Object obj = event.getObject();
            if (obj == null) {
                return;
            } else {
                // Payloads of another type throw ClassCastException here.
                CommandBean commandReq = (CommandBean) obj;
                if (mCommandReqs != null) {
                    mCommandReqs.add(commandReq);
                }
            }

        } else if (event.getType().equals("addDevice")) {
            Object obj = event.getObject();
            if (obj == null) {
                return;
            }
            // Upper-cased so the address matches entries kept by addScanDevice and
            // removeScanDevice.
            final String equipMac = obj.toString().toUpperCase();
            addEqupDevice(equipMac);
        } else if (event.getType().equals("removeDevice")) {
            Object obj = event.getObject();
            if (obj == null) {
                return;
            }
            final String equipMac = obj.toString().toUpperCase();
            removeEqupDevice(equipMac);
        } else if (event.getType().equals("notifyConnectState")) {
            Object obj = event.getObject();
            if (obj == null) {
                return;
            }
            // Routes an externally reported state through the same main-thread path the connect
            // listener uses.
            BleConnectStateBean connectStateBean = (BleConnectStateBean) obj;
            setConnectState(connectStateBean.mac, connectStateBean.isConnect);
        }
    }

    private void initScan() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the Timer's own thread and sends at most one command per 300 ms tick, always the
     * oldest. Exceptions from sendCommand are caught, and the finally block takes the request out
     * of the queue, so a failing command cannot block the ones behind it.
     */
    private class OrderTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mCommandReqs == null) {
                return;
            }
            if (mCommandReqs.size() == 0) {
                return;
            }
            CommandBean commandBean = mCommandReqs.get(0);
            try {
                sendCommand(commandBean);
            } catch (Exception e) {

            } finally {
                mCommandReqs.remove(commandBean);
            }
        }
    }
}
