/*
 * ActionBindSlaveDevice calls onBegin in start, then onError or onResponse, mostly followed by
 * onEnd.
 */
package com.telvivo.anxincircle.android.bluetooth.impl;

public interface OnTransactionListener {
    void onBegin();

    void onError(String errorCode, String errorMsg);

    void onResponse(int code, Object object);

    void onEnd();
}
