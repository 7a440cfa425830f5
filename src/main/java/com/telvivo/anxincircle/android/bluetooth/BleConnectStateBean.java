/*
 * Plain data holder pairing a device MAC address with its connected flag.
 */
package com.telvivo.anxincircle.android.bluetooth;

import com.telvivo.anxincircle.android.base.BaseModel;

public class BleConnectStateBean implements BaseModel {

	public String mac;
	public boolean isConnect;
	
	public BleConnectStateBean() {
	}
}
