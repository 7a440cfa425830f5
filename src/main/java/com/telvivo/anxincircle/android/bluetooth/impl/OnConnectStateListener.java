/*
 * Two-method callback: onConnectBegin, plus onConnectState carrying a boolean flag.
 */
package com.telvivo.anxincircle.android.bluetooth.impl;

public interface OnConnectStateListener {

    void onConnectState(boolean isConnect);

    void onConnectBegin();
}
