/*
 * Model for recent step readings: entries with a step count, an id, a time, a device code and a
 * delete flag, plus a separate maxStepNum value.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class NearStepDataBean implements BaseModel {
    public List<StepNumBean> stepNum;
    public int maxStepNum;

    public static class StepNumBean {
        public int stepNum;
        public int isDelete;
        public int id;
        public String time;
        public String communication;
    }
}
