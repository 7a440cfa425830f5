/*
 * Single-method callback that reports one boolean result, isNet.
 */
package com.telvivo.anxincircle.android.bluetooth.impl;

public interface OnCheckNetListener {
    void OnCheck(boolean isNet);
}
