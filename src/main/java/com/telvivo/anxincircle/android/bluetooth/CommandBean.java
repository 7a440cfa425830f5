/*
 * Plain holder pairing a device's Bluetooth MAC with the command string meant for it.
 */
package com.telvivo.anxincircle.android.bluetooth;

import com.telvivo.anxincircle.android.base.BaseModel;

public class CommandBean implements BaseModel {

    // 当前的蓝牙MAC地址
    public String mac;
    // 当前的命令
    public String command;
}
