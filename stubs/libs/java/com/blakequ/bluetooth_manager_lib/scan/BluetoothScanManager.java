package com.blakequ.bluetooth_manager_lib.scan;

// Replacement for the bluetooth_manager_lib library (com.blakequ): a small working version over
// android.bluetooth with only the members this app calls.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * An LE scan that can be started and stopped. No results listener is offered, as the app sets
 * none.
 */
public class BluetoothScanManager {

    private boolean scanning;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }
    };

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Scans continuously in this stub, while the library's cycle scan alternates scanning and
     * resting periods.
     */
    public void startCycleScan() {
        scanning = BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
    }

    public void stopCycleScan() {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
        scanning = false;
    }
}
