/*
 * Converts device date bytes and record indexes into "yyyy-MM-dd" style date strings and timestamp
 * strings. The date decoder reads three hex bytes. The index helpers turn a record's position
 * within a day into its time, and map index 24 (or hour 24) to 23:59:59 so the result stays inside
 * the day.
 */
package com.telvivo.anxincircle.android.bluetooth;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.utils.DeviceUtil;

public class CommandUtil {

    // HEX 转为 Date
    public static String getDateHexToDec(String text) {
        // Returns null for null or empty input, for any length other than 6, and for any zero
        // field, so callers can drop the entry.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (text.length() != 6) {
            return null;
        }
        String dateStr = text.substring(0, 2);
        String dateMon = text.substring(2, 4);
        String dateDay = text.substring(4, 6);
        // Each pair is read as hex; for example, "180C1F" gives year 24, month 12 and day 31, each
        // formatted by DeviceUtil.getOneByteToDec, with "20" prefixed for the century.
        int year = Integer.parseInt(dateStr, 16);
        int month = Integer.parseInt(dateMon, 16);
        int day = Integer.parseInt(dateDay, 16);
        if (year == 0 || month == 0 || day == 0) {
            return null;
        }
        return ("20" + ""
                + DeviceUtil.getOneByteToDec(year)
                + "-" + DeviceUtil.getOneByteToDec(month)
                + "-" + DeviceUtil.getOneByteToDec(day));
    }

    // 获取步数第几条记录对应的时间
    public static String getStepDateByCount(String date, int itemIndex) {
        int countMinute = 5;
        // Each record covers 5 minutes: index 30 gives 150 minutes, which is hour 2 and minute 30;
        // index 288 reaches hour 24 and returns 23:59:59.
        int times = countMinute * itemIndex;
        int hour = times / 60;
        int minute = times % 60;
        String hourStr = DeviceUtil.getOneByteToDec(hour);
        String minuteStr = DeviceUtil.getOneByteToDec(minute);
        if (hour == 24) {
            return date + " 23:59:59";
        }
        return date + " " + hourStr + ":" + minuteStr + ":00";
    }

    // 获取步数第几条记录对应的时间 - 按小时
    public static String getStepDateHourByCount(String date, int itemIndex) {
        // Hourly records: index n is labeled n:00:00, and index 24 becomes 23:59:59.
        String hourStr = DeviceUtil.getOneByteToDec(itemIndex);
        if (itemIndex == 24) {
            return date + " 23:59:59";
        }
        return date + " " + hourStr + ":00:00";
    }

    // 获取距离第几条记录对应的时间
    public static String getDistanceDateByCount(String date, int itemIndex) {
        int countMinute = 5;
        // Each index here is 30 seconds (5 × 6): index 150 gives 4500 s, which is hour 1, minute
        // 15 and second 0; index 2880 reaches hour 24.
        int times = (countMinute * itemIndex) * 6;
        int hour = times / 60 / 60;
        int minute = times / 60 % 60;
        int second = times % 60;
        String hourStr = DeviceUtil.getOneByteToDec(hour);
        String minuteStr = DeviceUtil.getOneByteToDec(minute);
        String secondStr = DeviceUtil.getOneByteToDec(second);

        if (hour == 24) {
            return date + " 23:59:59";
        }
        return date + " " + hourStr + ":" + minuteStr + ":" + secondStr;
    }

    // 获取距离第几条记录对应的时间 - 按小时
    public static String getDistanceDateHourByCount(String date, int itemIndex) {
        // Same hourly mapping as the step variant, used for distance records.
        String hourStr = DeviceUtil.getOneByteToDec(itemIndex);

        if (itemIndex == 24) {
            return date + " 23:59:59";
        }
        return date + " " + hourStr + ":00:00";
    }
}
