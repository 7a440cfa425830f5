package com.blakequ.bluetooth_manager_lib.connect.multiple;

// Replacement for the bluetooth_manager_lib library (com.blakequ): a small working version over
// android.bluetooth with only the members this app calls.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blakequ.bluetooth_manager_lib.BleManager;
import com.blakequ.bluetooth_manager_lib.connect.BluetoothSubScribeData;
import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.blakequ.bluetooth_manager_lib.connect.ConnectStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps several LE connections: a queue of MACs, and per MAC a state and, while connecting or
 * connected, its GATT. A queued device that fails, times out or is lost goes back to NORMAL and is
 * reconnected after the base interval. GATT events are handled on the main thread; notifications
 * go straight to the app's callback. MACs are kept upper case.
 */
public class MultiConnectManager {

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConnectStateListener> listeners = new ArrayList<>();
    private final List<String> queue = new ArrayList<>();
    private final List<BluetoothSubScribeData> subscribeData = new ArrayList<>();
    private final Map<String, ConnectState> states = new ConcurrentHashMap<>();
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private BluetoothGattCallback appCallback;
    private UUID serviceUuid;

    public MultiConnectManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addConnectStateListener(ConnectStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectStateListener(ConnectStateListener listener) {
        listeners.remove(listener);
    }

    public void setBluetoothGattCallback(BluetoothGattCallback callback) {
        appCallback = callback;
    }

    public void setServiceUUID(String uuid) {
        serviceUuid = UUID.fromString(uuid);
    }

    public void addBluetoothSubscribeData(BluetoothSubScribeData data) {
        subscribeData.add(data);
    }

    public void cleanSubscribeData() {
        subscribeData.clear();
    }

    /**
     * Null unless the device is connecting or connected.
     */
    public BluetoothGatt getBluetoothGatt(String mac) {
        return gatts.get(mac.toUpperCase());
    }

    /**
     * Null for a device never seen.
     */
    public ConnectState getDeviceState(String mac) {
        return states.get(mac.toUpperCase());
    }

    public boolean isConnectingDevice() {
        return states.containsValue(ConnectState.CONNECTING);
    }

    public void addDeviceToQueue(String mac) {
        mac = mac.toUpperCase();
        if (!queue.contains(mac)) {
            queue.add(mac);
        }
    }

    public void addDeviceToQueue(String[] macs) {
        for (String mac : macs) {
            addDeviceToQueue(mac);
        }
    }

    /**
     * The device leaves the queue and its connection is closed, so it is not reconnected.
     */
    public void removeDeviceFromQueue(String mac) {
        mac = mac.toUpperCase();
        queue.remove(mac);
        close(mac);
    }

    /**
     * Connects every queued device that is neither connecting nor connected.
     */
    public void startConnect() {
        for (String mac : new ArrayList<>(queue)) {
            if (!gatts.containsKey(mac)) {
                connect(mac);
            }
        }
    }

    public void release() {
        queue.clear();
        for (String mac : new ArrayList<>(gatts.keySet())) {
            close(mac);
        }
    }

    private void connect(final String mac) {
        setState(mac, ConnectState.CONNECTING);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        final BluetoothGatt gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        gatts.put(mac, gatt);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatts.get(mac) == gatt && states.get(mac) == ConnectState.CONNECTING) {
                    lost(mac);
                }
            }
        }, BleManager.getBleParamsOptions().connectTimeOutTimes);
    }

    private void close(String mac) {
        BluetoothGatt gatt = gatts.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        ConnectState state = states.get(mac);
        if (state != null && state != ConnectState.NORMAL) {
            setState(mac, ConnectState.NORMAL);
        }
    }

    /**
     * Closes the connection and, while the device is queued, tries the queue again after the base
     * interval.
     */
    private void lost(String mac) {
        close(mac);
        if (queue.contains(mac)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnect();
                }
            }, BleManager.getBleParamsOptions().reconnectBaseSpaceTime);
        }
    }

    private void setState(String mac, ConnectState state) {
        states.put(mac, state);
        for (ConnectStateListener listener : new ArrayList<>(listeners)) {
            listener.onConnectStateChanged(mac, state);
        }
    }

    /**
     * Reports the connection, then goes on with the devices queued while it was connecting (the
     * app queues further devices only while none is connecting).
     */
    private void connected(String mac) {
        if (states.get(mac) != ConnectState.CONNECTED) {
            setState(mac, ConnectState.CONNECTED);
            startConnect();
        }
    }

    /**
     * Switches on the subscribed notifications; CONNECTED follows the descriptor write, or comes
     * at once when nothing was written. A device without the service is treated as lost.
     */
    private void subscribe(String mac, BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            lost(mac);
            return;
        }
        boolean written = false;
        for (BluetoothSubScribeData data : subscribeData) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(data.getCharacteristicNotify());
            if (characteristic == null) {
                continue;
            }
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    && gatt.writeDescriptor(descriptor)) {
                written = true;
            }
        }
        if (!written) {
            connected(mac);
        }
    }

    /**
     * Events of a GATT that was closed or replaced are dropped. A repeated "connected" (the app
     * calls connect() on a live GATT before each write) is not reported again.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String mac = gatt.getDevice().getAddress();
                    if (gatts.get(mac) != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (states.get(mac) == ConnectState.CONNECTING) {
                            gatt.discoverServices();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        lost(mac);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String mac = gatt.getDevice().getAddress();
                    if (gatts.get(mac) != gatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        subscribe(mac, gatt);
                    } else {
                        lost(mac);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String mac = gatt.getDevice().getAddress();
                    if (gatts.get(mac) == gatt) {
                        connected(mac);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (appCallback != null) {
                appCallback.onCharacteristicChanged(gatt, characteristic);
            }
        }
    };
}
