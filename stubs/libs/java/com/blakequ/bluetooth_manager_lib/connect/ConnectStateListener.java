package com.blakequ.bluetooth_manager_lib.connect;

// Replacement for the bluetooth_manager_lib library (com.blakequ): a small working version over
// android.bluetooth with only the members this app calls.

/**
 * Called on the main thread with the upper-case MAC.
 */
public interface ConnectStateListener {
    void onConnectStateChanged(String mac, ConnectState state);
}
