package com.blakequ.bluetooth_manager_lib;

// Replacement for the bluetooth_manager_lib library (com.blakequ): a small working version over
// android.bluetooth with only the members this app calls.

import android.content.Context;

import com.blakequ.bluetooth_manager_lib.connect.multiple.MultiConnectManager;

public class BleManager {

    private static BleParamsOptions bleParamsOptions = new BleParamsOptions.Builder().build();
    private static MultiConnectManager multiConnectManager;

    /**
     * One manager for the whole process, built on the first call.
     */
    public static synchronized MultiConnectManager getMultiConnectManager(Context context) {
        if (multiConnectManager == null) {
            multiConnectManager = new MultiConnectManager(context);
        }
        return multiConnectManager;
    }

    public static void setBleParamsOptions(BleParamsOptions options) {
        bleParamsOptions = options;
    }

    public static BleParamsOptions getBleParamsOptions() {
        return bleParamsOptions;
    }
}
