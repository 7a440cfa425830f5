/*
 * Plain holder whose public fields are filled by field name. dateList holds entries, each with a
 * distance and a nested time object whose only field is hours.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

/**
 * One day's distance records; each entry's time is the server's date object, of which the hour is
 * read.
 */
public class DisDataBean implements BaseModel {
    public List<DataBean> dateList;

    public static class DataBean implements BaseModel {
        public int distance;
        public TimeBean time;
    }

    public static class TimeBean implements BaseModel {
        public int hours;
    }
}
