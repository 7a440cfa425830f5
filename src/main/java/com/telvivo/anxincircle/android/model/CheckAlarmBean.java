/*
 * Model with one int, isCall, coded as the inline note defines.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class CheckAlarmBean implements BaseModel {
    public int isCall;// 0未报警 1再次报警
}
