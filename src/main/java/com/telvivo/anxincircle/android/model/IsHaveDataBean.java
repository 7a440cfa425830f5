/*
 * Model for a list of per-device daily summary entries. Each entry pairs flags saying whether step
 * or distance data exists with the matching figures: step count, maximum and minimum distance, and
 * over-limit counts. It also carries the owning user id, the device communication string and
 * operation time strings. The sample in the javadoc shows the exact server keys these fields map
 * to.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class IsHaveDataBean implements BaseModel {

    /**
     * isHaveData : [{"id":22623,"isStepAll":0,"overTimes":3,"isHaveStep":1,"userId":16,"operationStime":"2017-12-20 15:29:46","maxDistance":23327,"minDistance":35,"communication":"918obj563.991obj563","stepNum":1,"isHaveDistance":1,"overMaxDistance":1,"operationDtime":"2017-12-20 15:29:46","isDistanceAll":0,"time":"2017-12-20"}]
     */

    public List<IsHaveData> isHaveData;

    public static class IsHaveData implements BaseModel {
        /**
         * id : 22623
         * isStepAll : 0
         * overTimes : 3
         * isHaveStep : 1
         * userId : 16
         * operationStime : 2017-12-20 15:29:46
         * maxDistance : 23327
         * minDistance : 35
         * communication : 918obj563.991obj563
         * stepNum : 1
         * isHaveDistance : 1
         * overMaxDistance : 1
         * operationDtime : 2017-12-20 15:29:46
         * isDistanceAll : 0
         * time : 2017-12-20
         */

        public int id;
        /**
         * isStepAll and isDistanceAll sit beside the isHave flags and are 0 in the sample payload.
         */
        public int isStepAll;
        public int overTimes;
        public int isHaveStep;//是否有步数
        public int userId;
        public String operationStime;
        /**
         * These distances are plain ints here, while DistanceDataBean's summary fields carry
         * distance data as strings.
         */
        public int maxDistance;
        public int minDistance;
        /**
         * communication is a String in this model, while ChildEquBean and MsgInfoBean declare the
         * same key as long.
         */
        public String communication;
        public int stepNum;
        public int isHaveDistance;//是否有距离
        public int overMaxDistance;
        public String operationDtime;
        public int isDistanceAll;
        /**
         * In the sample, time holds a date without a clock time, unlike the two operation time
         * fields.
         */
        public String time;
    }
}
