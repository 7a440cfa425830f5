/*
 * Turns a DisDataBean's distance samples into 17 chart points of average distance by hour of day,
 * and tracks the largest cleaned distance seen. The constructor first cleans each sample, then
 * updates maxDis and adds the sample to its hour's counter and sum through setHourData. After all
 * samples are counted it calls setHourArg, which turns the 48 accumulators into the point list
 * returned by getNumberPoint. The accumulators are object state, so every setHourData call adds to
 * the same totals.
 */
package com.telvivo.anxincircle.android.model;

import com.telvivo.anxincircle.android.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class LineChartBean implements BaseModel {
    /**
     * One sample counter per hour of day, 0 through 23; setHourData increments the matching one.
     */
    private int disHourCount0;
    private int disHourCount1;
    private int disHourCount2;
    private int disHourCount3;
    private int disHourCount4;
    private int disHourCount5;
    private int disHourCount6;
    private int disHourCount7;
    private int disHourCount8;
    private int disHourCount9;
    private int disHourCount10;
    private int disHourCount11;
    private int disHourCount12;
    private int disHourCount13;
    private int disHourCount14;
    private int disHourCount15;
    private int disHourCount16;
    private int disHourCount17;
    private int disHourCount18;
    private int disHourCount19;
    private int disHourCount20;
    private int disHourCount21;
    private int disHourCount22;
    private int disHourCount23;

    /**
     * Running totals of the cleaned distance per hour, paired index by index with the counters
     * above.
     */
    private int disHourSum0;
    private int disHourSum1;
    private int disHourSum2;
    private int disHourSum3;
    private int disHourSum4;
    private int disHourSum5;
    private int disHourSum6;
    private int disHourSum7;
    private int disHourSum8;
    private int disHourSum9;
    private int disHourSum10;
    private int disHourSum11;
    private int disHourSum12;
    private int disHourSum13;
    private int disHourSum14;
    private int disHourSum15;
    private int disHourSum16;
    private int disHourSum17;
    private int disHourSum18;
    private int disHourSum19;
    private int disHourSum20;
    private int disHourSum21;
    private int disHourSum22;
    private int disHourSum23;
    /**
     * A reading equal to either value becomes a zero distance but is still counted in its hour, so
     * it pulls that hour's average down instead of being dropped.
     */
    private final int INVALID = Integer.parseInt("FFFD", 16);//无效值
    private final int INVALID2 = Integer.parseInt("FFFF", 16);//无效值
    /**
     * Readings strictly above this value have it subtracted, and a reading exactly equal to it is
     * kept as is. Example: SAFETY + 120 becomes 120.
     */
    private final int SAFETY = Integer.parseInt("8000", 16);
    /**
     * Largest cleaned distance over all samples, including those whose hour falls outside 0–23; it
     * stays 0 for an empty list.
     */
    public float maxDis;
    /**
     * The 17 chart points that setHourArg rebuilds; the getter hands out this same list, not a
     * copy.
     */
    private List<Float> numberPoint = new ArrayList<>();

    public List<Float> getNumberPoint() {
        return numberPoint;
    }

    /**
     * Cleans each sample in place, so afterwards the caller's DataBean objects hold the cleaned
     * distances; dateList must not be null. Cleaning comes before the max check and the bucketing
     * so both see the cleaned value, and setHourArg runs once, after every sample is counted.
     */
    public LineChartBean(DisDataBean disDataBean) {

        for (DisDataBean.DataBean dataBean : disDataBean.dateList) {
            if (dataBean.distance == INVALID || dataBean.distance == INVALID2) {//无效值为零点
                dataBean.distance = 0;
            } else if (dataBean.distance > SAFETY) {
                dataBean.distance -= SAFETY;
            }
            if (dataBean.distance > maxDis) {
                maxDis = dataBean.distance;
            }
            setHourData(dataBean);
        }
        setHourArg();
    }

    private void setHourArg() {
        numberPoint.clear();
        // The early hours pool their sums and counts before dividing. This gives a sample-weighted
        // average, not a mean of the hourly means. An hour or block without samples charts as zero.
        int sumT0 = disHourSum0 + disHourSum1 + disHourSum2 + disHourSum3 + disHourSum4 + disHourSum5;
        int countT0 = disHourCount0 + disHourCount1 + disHourCount2 + disHourCount3 + disHourCount4 + disHourCount5;
        // The division is done on ints, so the quotient is truncated before it becomes a float: a
        // sum of 25 over 2 samples gives 12.0, not 12.5.
        float T0 = countT0 == 0 ? 0 : sumT0 / countT0;
        numberPoint.add(T0);
        // Hours 6 through 20 each get their own point, so the list ends up with 1 + 15 + 1 = 17
        // entries.
        float t6 = disHourCount6 == 0 ? 0 : disHourSum6 / disHourCount6;
        numberPoint.add(t6);
        float t7 = disHourCount7 == 0 ? 0 : disHourSum7 / disHourCount7;
        numberPoint.add(t7);
        float t8 = disHourCount8 == 0 ? 0 : disHourSum8 / disHourCount8;
        numberPoint.add(t8);
        float t9 = disHourCount9 == 0 ? 0 : disHourSum9 / disHourCount9;
        numberPoint.add(t9);
        float t10 = disHourCount10 == 0 ? 0 : disHourSum10 / disHourCount10;
        numberPoint.add(t10);
        float t11 = disHourCount11 == 0 ? 0 : disHourSum11 / disHourCount11;
        numberPoint.add(t11);
        float t12 = disHourCount12 == 0 ? 0 : disHourSum12 / disHourCount12;
        numberPoint.add(t12);
        float t13 = disHourCount13 == 0 ? 0 : disHourSum13 / disHourCount13;
        numberPoint.add(t13);
        float t14 = disHourCount14 == 0 ? 0 : disHourSum14 / disHourCount14;
        numberPoint.add(t14);
        float t15 = disHourCount15 == 0 ? 0 : disHourSum15 / disHourCount15;
        numberPoint.add(t15);
        float t16 = disHourCount16 == 0 ? 0 : disHourSum16 / disHourCount16;
        numberPoint.add(t16);
        float t17 = disHourCount17 == 0 ? 0 : disHourSum17 / disHourCount17;
        numberPoint.add(t17);
        float t18 = disHourCount18 == 0 ? 0 : disHourSum18 / disHourCount18;
        numberPoint.add(t18);
        float t19 = disHourCount19 == 0 ? 0 : disHourSum19 / disHourCount19;
        numberPoint.add(t19);
        float t20 = disHourCount20 == 0 ? 0 : disHourSum20 / disHourCount20;
        numberPoint.add(t20);
        // Hours 21–23 are pooled the same way as the early block and give the last point.
        int sumT21 = disHourSum21 + disHourSum22 + disHourSum23;
        int countT21 = disHourCount21 + disHourCount22 + disHourCount23;
        float T21 = countT21 == 0 ? 0 : sumT21 / countT21;
        numberPoint.add(T21);
    }

    /**
     * Matches the sample's hour against 0–23 and adds the sample to that hour's counter and sum;
     * any other hour value is ignored. Calling this after construction changes the totals but not
     * numberPoint, because only the constructor runs setHourArg.
     */
    public void setHourData(DisDataBean.DataBean dataBean) {
        if (dataBean.time.hours == 0) {
            disHourCount0++;
            disHourSum0 += dataBean.distance;
        } else if (dataBean.time.hours == 1) {
            disHourCount1++;
            disHourSum1 += dataBean.distance;
        } else if (dataBean.time.hours == 2) {
            disHourCount2++;
            disHourSum2 += dataBean.distance;
        } else if (dataBean.time.hours == 3) {
            disHourCount3++;
            disHourSum3 += dataBean.distance;
        } else if (dataBean.time.hours == 4) {
            disHourCount4++;
            disHourSum4 += dataBean.distance;
        } else if (dataBean.time.hours == 5) {
            disHourCount5++;
            disHourSum5 += dataBean.distance;
        } else if (dataBean.time.hours == 6) {
            disHourCount6++;
            disHourSum6 += dataBean.distance;
        } else if (dataBean.time.hours == 7) {
            disHourCount7++;
            disHourSum7 += dataBean.distance;
        } else if (dataBean.time.hours == 8) {
            disHourCount8++;
            disHourSum8 += dataBean.distance;
        } else if (dataBean.time.hours == 9) {
            disHourCount9++;
            disHourSum9 += dataBean.distance;
        } else if (dataBean.time.hours == 10) {
            disHourCount10++;
            disHourSum10 += dataBean.distance;
        } else if (dataBean.time.hours == 11) {
            disHourCount11++;
            disHourSum11 += dataBean.distance;
        } else if (dataBean.time.hours == 12) {
            disHourCount12++;
            disHourSum12 += dataBean.distance;
        } else if (dataBean.time.hours == 13) {
            disHourCount13++;
            disHourSum13 += dataBean.distance;
        } else if (dataBean.time.hours == 14) {
            disHourCount14++;
            disHourSum14 += dataBean.distance;
        } else if (dataBean.time.hours == 15) {
            disHourCount15++;
            disHourSum15 += dataBean.distance;
        } else if (dataBean.time.hours == 16) {
            disHourCount16++;
            disHourSum16 += dataBean.distance;
        } else if (dataBean.time.hours == 17) {
            disHourCount17++;
            disHourSum17 += dataBean.distance;
        } else if (dataBean.time.hours == 18) {
            disHourCount18++;
            disHourSum18 += dataBean.distance;
        } else if (dataBean.time.hours == 19) {
            disHourCount19++;
            disHourSum19 += dataBean.distance;
        } else if (dataBean.time.hours == 20) {
            disHourCount20++;
            disHourSum20 += dataBean.distance;
        } else if (dataBean.time.hours == 21) {
            disHourCount21++;
            disHourSum21 += dataBean.distance;
        } else if (dataBean.time.hours == 22) {
            disHourCount22++;
            disHourSum22 += dataBean.distance;
        } else if (dataBean.time.hours == 23) {
            disHourCount23++;
            disHourSum23 += dataBean.distance;
        }
    }
}
