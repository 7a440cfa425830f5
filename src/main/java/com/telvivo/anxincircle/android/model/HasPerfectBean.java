/*
 * Model with one int code saying which profile parts are complete.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class HasPerfectBean implements BaseModel {
    public int hasPerfect;// 1个人信息完善 2设备信息完善， 3没完善
}
