/*
 * Converts between Date and text with a fresh SimpleDateFormat for each call, and builds on that
 * for relative release times, lenient integer parsing and day comparison.
 */
package com.telvivo.anxincircle.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String DateToStr(Date date, String pattern) {
        // A new formatter on every call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe; the default locale and time zone apply.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Null when the text is null or does not match the pattern.
     */
    public static Date StrToDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date StrToDate2(String str) {
        return StrToDate(str, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentDate() {
        return DateToStr(new Date(), "yyyy-MM-dd");
    }

    /**
     * 发布时间：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期；null 为空串
     */
    public static String getReleaseTime(Date date) {
        if (date == null) return "";
        // Whole minutes elapsed, truncated: 90 minutes ago gives 90 / 60 = 1 hour; a date in the
        // future gives a negative count and falls into the first branch.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        if (minutes < 30 * 24 * 60) return minutes / (24 * 60) + "天前";
        return DateToStr(date, "yyyy-MM-dd");
    }

    /**
     * The text as an Integer, 0 when it is not one.
     */
    public static Integer parseInteger(String str) {
        try {
            // Trims first, so " 42 " gives 42; a null string throws inside the try and also yields
            // 0.
            return Integer.valueOf(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when date ("yyyy-MM-dd") is after today; false for unreadable dates.
     */
    public static boolean dateComparator(String date, String today) {
        Date d = StrToDate(date, "yyyy-MM-dd");
        Date t = StrToDate(today, "yyyy-MM-dd");
        // Both sides parse to midnight of their day, so the same day gives false.
        return d != null && t != null && d.after(t);
    }
}
