/*
 * Model carrying a single string field, address, for a device record.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class BleDevice implements BaseModel {
    public String address;
}
