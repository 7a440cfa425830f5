/*
 * Plain data holder pairing a dateTime string with an int dayMonth and a week string.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

public class WorkdateBean implements BaseModel {

    public String dateTime;
    public int dayMonth;
    public String week;
}
