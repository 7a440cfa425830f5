/*
 * Watches the phone's Bluetooth adapter state and link-level connect and disconnect broadcasts for
 * one Activity, and forwards them to the BLE service and the event bus. Callers pair register()
 * with unregister() on the same Activity, because the one receiver instance is reused by both. A
 * state of on or turning off is passed to static BleEquipService hooks. A state of fully off asks
 * the user to turn Bluetooth back on. A link drop sends a disconnected notification keyed by the
 * upper-cased MAC.
 */
package com.telvivo.anxincircle.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;

import com.telvivo.anxincircle.android.event.DispatchEventBusUtils;
import com.telvivo.anxincircle.android.service.BleEquipService;
import com.telvivo.anxincircle.android.utils.LogUtil;

public class BluetoothMonitor {

    /**
     * Host whose context registers the receiver and launches the enable and settings screens.
     */
    private Activity activity;

    /**
     * One receiver object per monitor, so unregister() removes exactly the instance that
     * register() added; the platform throws IllegalArgumentException if it is unregistered without
     * having been registered.
     */
    private BluetoothMonitorReceiver bleListenerReceiver = new BluetoothMonitorReceiver();

    public BluetoothMonitor(Activity activity) {
        this.activity = activity;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        activity.registerReceiver(bleListenerReceiver, filter);
    }

    public void unregister() {
        activity.unregisterReceiver(bleListenerReceiver);
    }

    public void openBle() {
        // 打开手机蓝牙
        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // A negative request code means no result is delivered back to the Activity, so this only
        // shows the system enable prompt.
        activity.startActivityForResult(enabler, -1);
    }

    public void closeBle() {
        // 打开蓝牙设置并关闭手机蓝牙
        Intent enabler = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The settings screen is launched first and the adapter is then switched off directly;
        // disable() returns before the state changes, and the new state arrives later through the
        // receiver.
        activity.startActivityForResult(enabler, -1);
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    public void disconnectBle(String macCurr) {
        // A null or empty MAC is ignored, so no event is sent without a device key.
        if (TextUtils.isEmpty(macCurr)) {
            return;
        }
        // 通知蓝牙连接断开
        DispatchEventBusUtils.sendBleServiceNotifyConnectState(macCurr, false);
    }

    public class BluetoothMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: // 蓝牙状态改变
                    // A missing EXTRA_STATE defaults to 0, which matches no case and falls through
                    // to default.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.LogD("蓝牙正在打开");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.LogD("蓝牙已经打开");
                            BleEquipService.bluetoothTurnOn();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.LogD("蓝牙正在关闭");
                            BleEquipService.bluetoothTurnOff();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.LogD("蓝牙已经关闭");
                            // Whenever the adapter reaches off, including after closeBle(), the
                            // enable prompt is shown again.
                            openBle();// 直接打开蓝牙
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:// 设备已连接
                    BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String connectedName = connectedDevice.getName();
                    String connectedMac = connectedDevice.getAddress();
                    LogUtil.LogD("蓝牙设备已连接");
                    LogUtil.LogD(connectedName + "--" + connectedMac);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:// 设备已经断开
                    BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String disconnectedName = disconnectedDevice.getName();
                    String disconnectedMac = disconnectedDevice.getAddress();
                    LogUtil.LogD("蓝牙设备已断开");
                    LogUtil.LogD(disconnectedName + "--" + disconnectedMac);
                    // The MAC is upper-cased before dispatch, so listeners always receive one
                    // letter case.
                    disconnectBle(disconnectedMac.toUpperCase());
                    break;
                default:
                    break;
            }
        }
    }
}
