/*
 * Model for a device found by a scan: type code, MAC, name and a communication id.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class ScanBleDevice implements BaseModel {

    /**
     * type : 3
     * name : anxincircle
     * commId : ip.port.info
     */

    public int type;
    public String mac;
    public String name;
    public String commId;
}
