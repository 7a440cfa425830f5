/*
 * Hands BleConnectHelp a MessageGattCallback bound to the caller's Handler, so every GATT callback
 * becomes a Message run on that Handler's looper. Connecting starts service discovery at once, and
 * what 2 then signals that the services can be read. Characteristic reads, writes and
 * notifications all share what 1 and differ only by arg1.
 */
package com.telvivo.anxincircle.android.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.telvivo.anxincircle.android.bluetooth.BleConnectHelp;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

/**
 * The GATT connection of MasterDeviceServer and SlaveDeviceServer: BleConnectHelp, with its
 * callback turned into messages for the given handler. what 0: connection state in arg1 (2
 * connected, -1 lost); 1: characteristic result, arg1 0 read / 1 write / 2 notify, arg2 the GATT
 * status, obj the value as hex; 2: services discovered, read them with getSupportedGattServices().
 */
public class BleService extends BleConnectHelp {

    public BleService(Handler handler, Context context) {
        super(context, new MessageGattCallback(handler));
    }

    private static class MessageGattCallback extends BluetoothGattCallback {

        private Handler mHandler;

        MessageGattCallback(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Disconnected is sent as -1; other states pass through as they are, e.g. 1
            // connecting, 2 connected, 3 disconnecting. status is not forwarded, so a failed
            // connect shows only as its new state.
            mHandler.obtainMessage(0, newState == BluetoothProfile.STATE_DISCONNECTED ? -1 : newState, 0).sendToTarget();
            // Services are looked up as soon as the link is up.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The discovery status is not sent, so what 2 arrives whether or not discovery
            // succeeded.
            mHandler.sendEmptyMessage(2);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            sendResult(0, status, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            sendResult(1, status, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so GATT_SUCCESS (0) fills arg2 to keep all three
            // results in the same form.
            sendResult(2, BluetoothGatt.GATT_SUCCESS, characteristic);
        }

        // The value is turned into hex here, before a later write or notification replaces it.
        private void sendResult(int event, int status, BluetoothGattCharacteristic characteristic) {
            // The value comes from the characteristic object itself; for a write, that is the
            // value last set on it.
            mHandler.obtainMessage(1, event, status, DeviceUtil.bytesToHexString(characteristic.getValue())).sendToTarget();
        }
    }
}
