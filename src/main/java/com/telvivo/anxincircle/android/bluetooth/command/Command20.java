/*
 * Builds frames for step-history queries and turns their replies into dates, raw counters and
 * JSON. A caller asks for the days that have records with getDate and decodes the answer with
 * parseDateList. It then requests one day with getRecordByDate or getRecordByDateHex and splits
 * each reply packet with parseStepList. Finally, getJsonArrayList turns the day's counters into
 * hourly step entries. parseStepList expects the command key in the string's first two characters,
 * rather than a full frame handled by CommandResp.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.CommandUtil;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.utils.DeviceUtil;
import com.telvivo.anxincircle.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Command20 {

    // 获取有哪些日期有记录
    public static String getDate() {
        // Fixed query frame asking which days hold step records.
        return "EE051400000000FF";
    }

    // 获取指定日期的步数
    public static String getRecordByDate(String dateStr) {
        try {
            // Expects "yyyy-MM-dd": the century digits are dropped, so "2024-03-05" gives 24, 3
            // and 5, each encoded as one byte by DeviceUtil; a malformed string throws inside the
            // try and "" is returned.
            String[] date = dateStr.split("-");
            String dYear = DeviceUtil.getOneByteToHex(
                    Short.parseShort(date[0].substring(2)));
            String dMon = DeviceUtil.getOneByteToHex(
                    Short.parseShort(date[1]));
            String dDay = DeviceUtil.getOneByteToHex(
                    Short.parseShort(date[2]));
            return "EE0514" + "01" + (dYear + dMon + dDay).toUpperCase() + "FF";
        } catch (Exception e) {

        }
        return "";
    }

    // 获取指定日期的步数
    public static String getRecordByDateHex(String dateStr) {
        try {
            // Here dateStr is already the six encoded hex characters, as found in a date-list
            // reply, and is only upper-cased before insertion.
            return "EE0514" + "01" + dateStr.toUpperCase() + "FF";
        } catch (Exception e) {

        }
        return "";
    }

    // 解析 - 日期列表
    public static List<String> parseDateList(String command) {
        CommandResp resp = new CommandResp(command);
        String key = resp.key;
        String con = resp.content;
        int lengthCon = resp.lengthByteCon;
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_14)) {
            // Accepts 16 or 7 content bytes. The first byte is a flag: 1 means five dates are
            // read, any other value means two. Entry i starts at character 2 + 6i; for example,
            // five dates need 32 characters (16 bytes) and two need 14 (7 bytes). Dates that
            // decode to null are skipped.
            if (lengthCon == 16 || lengthCon == 7) {
                List<String> results = new ArrayList<>();
                String dateTotal = con.substring(0, 2);
                int dateLen = Integer.parseInt(dateTotal, 16);
                if (dateLen == 1) {
                    dateLen = 5;
                } else {
                    dateLen = 2;
                }

                for (int i = 0; i < dateLen; i++) {
                    String dateHex = con.substring(i * 6 + 2, i * 6 + 2 + 6);
                    String date = CommandUtil.getDateHexToDec(dateHex);
                    if (date != null) {
                        results.add(date);
                    }
                }
                return results;
            }
        }
        return null;
    }

    // 第一类解析 -- 拆解包
    public static List<String> parseStepList(String command) {
        if (TextUtils.isEmpty(command)) {
            return null;
        }
        // The key is the first two characters, and any other key returns null.
        String key = command.substring(0, 2);
        String body;
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_14)) {
            body = command.substring(2);
        } else {
            return null;
        }
        String numStr = body.substring(0, 2);
        int num = Integer.parseInt(numStr, 16);
        String dat = body.substring(2);
        // 包长度按完整命令判断
        if (num <= 2) {
            if (command.length() != 40) {
                // error package
                return null;
            }
        } else if (num >= 3) {

            if (command.length() != 28) {
                // error package
                return null;
            }
        }
        List<String> result = new ArrayList<>();
        // 动态生成
        int tailLenth;
        // After the 4 header characters, 40 leaves 36 characters, which is 9 counters, and 28
        // leaves 24, which is 6 counters of 4 hex digits each.
        if (command.length() == 40) {
            tailLenth = 9;
        } else {
            tailLenth = 6;
        }
        for (int i = 0; i < tailLenth; i++) {
            String stepOne = dat.substring(i * 4, i * 4 + 4);
            if (stepOne != null) {
                result.add(stepOne);
            }
        }
        return result;
    }

    // 第二类解析 - JSON化解析
    public static String getJsonArrayList(String date, String commId, List<String> timeStepList) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < timeStepList.size(); i++) {
                // 单条记录
                JSONObject stepMap = new JSONObject();
                String stepStr = timeStepList.get(i);
                // FFFF and FFFD are read as zero, both for the current value and for the previous
                // one below.
                if (stepStr.equalsIgnoreCase("FFFF") ||
                        stepStr.equalsIgnoreCase("FFFD")) { // 有误差
                    stepStr = "0000";
                }
                int step = Integer.parseInt(stepStr, 16);

                // Counters are cumulative, so each hour's value is the current counter minus the
                // previous one; the first entry and zero values are kept as is. For example,
                // "0064" then "00C8" gives 100, then 200 − 100 = 100.
                if (i > 0) {
                    String stepStrPrev = timeStepList.get(i - 1);
                    if (stepStrPrev.equalsIgnoreCase("FFFF") ||
                            stepStrPrev.equalsIgnoreCase("FFFD")) { // 有误差
                        stepStrPrev = "0000";
                    }
                    int stepPrev = Integer.parseInt(stepStrPrev, 16);
                    if (step > 0) {
                        step -= stepPrev; // 新的步数等于当前数值减去上一个记录的数值
                    }
                }

                stepMap.put("stepNum", step);
                stepMap.put("communication", commId);
                // Entry i is labeled hour i + 1, so the first value sits at 01:00:00 and the 24th
                // at 23:59:59.
                stepMap.put("time", CommandUtil.getStepDateHourByCount(date, i + 1));

                jsonArray.put(stepMap);
            }
            return jsonArray.toString();
        } catch (Exception e) {
            // Any exception is logged, and null is returned instead of partial JSON.
            LogUtil.LogE(e.toString());
        }
        return null;
    }
}
