/*
 * Holds the type, commId and connection flag that sendBleDeviceConnect posts.
 */
package com.telvivo.anxincircle.android.event;

public class EventBleDeviceConnect {

    public int type;
    public String commId;
    public boolean isConnect;
}
