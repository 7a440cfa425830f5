/*
 * Builds seven-day runs of dates and formats dates as Chinese year and month labels. setData fills
 * the seven public beans, bean1 oldest to bean7 newest, for the week ending week*7 days after a
 * base date. getAllTimeFor3Weeks calls setData three times and joins the dates. The beans and
 * baseDate are shared instance state, so each setData call overwrites the previous result, and
 * callers must read the beans right after it.
 */
package com.telvivo.anxincircle.android.utils;

import com.telvivo.anxincircle.android.model.WorkdateBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期操作相关
 */
public class WorkweekUtil {

    /**
     * setData fills these beans: dateTime as yyyy-MM-dd, week as a weekday label and dayMonth as
     * the day of the month.
     */
    public WorkdateBean bean1 = new WorkdateBean();
    public WorkdateBean bean2 = new WorkdateBean();
    public WorkdateBean bean3 = new WorkdateBean();
    public WorkdateBean bean4 = new WorkdateBean();
    public WorkdateBean bean5 = new WorkdateBean();
    public WorkdateBean bean6 = new WorkdateBean();
    public WorkdateBean bean7 = new WorkdateBean();
    public Date baseDate;

    /**
     * 设置周，-1代表上一周
     *
     * bean7 为 startdate 偏移 week*7 天后的日期，bean1~bean6 依次为其之前的六天
     */
    public void setData(Date startdate, int week) {

        baseDate = startdate;
        // Calendar and SimpleDateFormat use the default time zone and locale, so the dates follow
        // the device settings.
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        // With week -1 the calendar moves 7 days back, so bean7 is seven days before startdate and
        // bean1 is thirteen days before. With week 0, bean7 is startdate itself.
        cal.add(Calendar.DATE, week * 7);


        Date d7 = cal.getTime();
        bean7.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(d7);
        bean7.week = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        bean7.dayMonth = cal.get(Calendar.DAY_OF_MONTH);

        // Each step back one day fills the next lower bean, and Calendar.add rolls across the ends
        // of months and years.
        cal.add(Calendar.DATE, -1);
        Date d6 = cal.getTime();
        bean6.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(d6);
        bean6.week = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        bean6.dayMonth = cal.get(Calendar.DAY_OF_MONTH);

        cal.add(Calendar.DATE, -1);
        Date d5 = cal.getTime();
        bean5.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(d5);
        bean5.week = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        bean5.dayMonth = cal.get(Calendar.DAY_OF_MONTH);

        cal.add(Calendar.DATE, -1);
        Date d4 = cal.getTime();
        bean4.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(d4);
        bean4.week = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        bean4.dayMonth = cal.get(Calendar.DAY_OF_MONTH);


        cal.add(Calendar.DATE, -1);
        Date d3 = cal.getTime();
        bean3.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(d3);
        bean3.week = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        bean3.dayMonth = cal.get(Calendar.DAY_OF_MONTH);

        cal.add(Calendar.DATE, -1);
        Date d2 = cal.getTime();
        bean2.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(d2);
        bean2.week = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        bean2.dayMonth = cal.get(Calendar.DAY_OF_MONTH);

        cal.add(Calendar.DATE, -1);
        Date d1 = cal.getTime();
        bean1.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(d1);
        bean1.week = getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        bean1.dayMonth = cal.get(Calendar.DAY_OF_MONTH);
    }



    // 获取当前日期是周几
    public String getDayOfWeek(int dayOfWeek) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and any other value falls
        // through to the Sunday label.
        switch (dayOfWeek) {
            case 1:
                return "周日";
            case 2:
                return "周一";
            case 3:
                return "周二";
            case 4:
                return "周三";
            case 5:
                return "周四";
            case 6:
                return "周五";
            case 7:
                return "周六";
            default:
                break;
        }
        return "周日";
    }


    public static String getDateYear(Date date) {
        SimpleDateFormat dateFormat;
        // Formats a four-digit year followed by 年. The month formats below pad the month to two
        // digits with MM.
        dateFormat = new SimpleDateFormat("yyyy年");
        return dateFormat.format(date);
    }

    public static String getDateMonth(Date date) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("MM月");
        return dateFormat.format(date);
    }

    public static String getDateYearMonth(Date date) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyy年MM月");
        return dateFormat.format(date);
    }

    /**
     * 比较与另一个时间是否为同一个年月。
     * <p>
     *
     * @return true, 当栏日期所在年月与给定时间所在年月相同。 false, 当栏日期所在年月与给定时间所在年月不相同。
     */
    public static boolean isSameYearMonth(Date date, Date compareDate) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyyyMM");
        // Both dates go through the same yyyyMM pattern, so equal strings mean the same year and
        // month, and the day and time are ignored.
        return dateFormat.format(date).equals(dateFormat.format(compareDate));
    }

    /**
     * 返回上一周、本周、下一周共三周（21天）的所有日期，以逗号分隔
     * @param selTime 选择的时间
     */
    public String   getAllTimeFor3Weeks(String selTime) {

        Date date = DateUtil.StrToDate(selTime,"yyyy-MM-dd");
        StringBuilder dates = new StringBuilder();

        // The calls with -1, 0 and 1 give day offsets -13 to -7, -6 to 0 and 1 to 7 from selTime.
        // The 21 dates are therefore consecutive and ascending, ending seven days after selTime.
        setData(date, -1);
        dates.append(bean1.dateTime).append(",");
        dates.append(bean2.dateTime).append(",");
        dates.append(bean3.dateTime).append(",");
        dates.append(bean4.dateTime).append(",");
        dates.append(bean5.dateTime).append(",");
        dates.append(bean6.dateTime).append(",");
        dates.append(bean7.dateTime).append(",");

        setData(date, 0);
        dates.append(bean1.dateTime).append(",");
        dates.append(bean2.dateTime).append(",");
        dates.append(bean3.dateTime).append(",");
        dates.append(bean4.dateTime).append(",");
        dates.append(bean5.dateTime).append(",");
        dates.append(bean6.dateTime).append(",");
        dates.append(bean7.dateTime).append(",");

        // After this call the beans hold the following week, not the week ending on selTime.
        setData(date, 1);
        dates.append(bean1.dateTime).append(",");
        dates.append(bean2.dateTime).append(",");
        dates.append(bean3.dateTime).append(",");
        dates.append(bean4.dateTime).append(",");
        dates.append(bean5.dateTime).append(",");
        dates.append(bean6.dateTime).append(",");
        dates.append(bean7.dateTime).append(",");

        // The length is always above zero after 21 appends, so this only removes the trailing
        // comma.
        if (dates.length() > 0) {
            dates.deleteCharAt(dates.length() - 1);
        }
        return dates.toString();
    }
}
