package com.blakequ.bluetooth_manager_lib.connect;

// Replacement for the bluetooth_manager_lib library (com.blakequ): a small working version over
// android.bluetooth with only the members this app calls.

/**
 * NORMAL is not connected: never connected, failed, timed out or lost.
 */
public enum ConnectState {
    NORMAL, CONNECTING, CONNECTED
}
