/*
 * Model for step history under one device code. dateList holds entries that each pair allStepNum
 * with a time string.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class StepDataBean implements BaseModel {

    public String communication;
    public List<DataBean> dateList;

    public static class DataBean implements BaseModel {
        /**
         * "allStepNum": 2219523,
         * "time": "2017-06-29 05:47"
         */

        public int allStepNum;
        public String time;
    }
}
