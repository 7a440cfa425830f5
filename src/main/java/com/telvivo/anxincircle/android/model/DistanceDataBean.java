/*
 * Model for a distance report: two summary strings at the top level plus a list of per-reading
 * entries, each with distance, maximum, time, id, device code and over-limit count.
 */
package com.telvivo.anxincircle.android.model;

import com.google.gson.annotations.SerializedName;
import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.List;

public class DistanceDataBean implements BaseModel {
    public String overMaxDistance;
    public String overTimes;
    public List<DistanceListBean> distanceList;

    public static class DistanceListBean {
        /**
         * "isDelete": 0,
         * "maxDistence": "8000",
         * "time": "2017-08-04 06:25:45",
         * "overMaxDistance": "0",
         * "id": 69312,
         * "distance": "7999",
         * "operationDtime": "2017-08-04 06:25:45",
         * "communication": "918obj563.991obj563",
         * "overTimes": "0",
         * "operationStime": "2017-08-04 06:25:45"                         */
        public int isDelete;
        /**
         * Maps the server key spelled maxDistence onto maxDistance; keep this annotation if the
         * field is renamed, or the value stops being filled.
         */
        @SerializedName("maxDistence")
        public int maxDistance;
        public String time;
        public int id;
        public int distance;
        /**
         * distanceDouble and timeStr have no key in the sample payload, so parsing that payload
         * leaves them at 0.0f and null.
         */
        public float distanceDouble;
        public int overTimes;
        public String communication;
        public String timeStr;
    }
}
