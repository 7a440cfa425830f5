/*
 * Reply callback for sendCommand; handlers check commId against their device's communicationId.
 */
package com.telvivo.anxincircle.android.bluetooth.impl;

public interface OnCommandReceiveListener {
    void OnCommandReceive(String commId, String backCommand);
}
