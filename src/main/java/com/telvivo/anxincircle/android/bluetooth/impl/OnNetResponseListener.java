/*
 * Callback that delivers an int code, an error message and an untyped object.
 */
package com.telvivo.anxincircle.android.bluetooth.impl;

public interface OnNetResponseListener {
    void OnResp(int respCode, String errorMsg, Object object);
}
