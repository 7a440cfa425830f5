/*
 * Holds the type, commId and reply string that sendBleDeviceNotify posts.
 */
package com.telvivo.anxincircle.android.event;

public class EventBleDeviceNotify {

    public int type;
    public String commId;
    public String orderResp;
}
