/*
 * Distance counterpart of the step-history code. It builds query frames for the days with records
 * and for one day's distance, parses the date list, and splits reply packets into counters. The
 * JSON builder reports each hourly value divided by ten with one decimal, using the value as
 * received rather than subtracting the previous hour.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.CommandUtil;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Command21 {

    // 获取有哪些日期有记录
    public static String getDate() {
        // Fixed query frame asking which days hold distance records.
        return "EE051500000000FF";
    }

    // 获取指定日期的距离
    public static String getRecordByDate(String dateStr) {
        // Same date encoding as for steps: "2024-03-05" gives 24, 3 and 5 after the century digits
        // are dropped; a bad format returns "".
        try {
            String[] date = dateStr.split("-");
            String dYear = DeviceUtil.getOneByteToHex(
                    Short.parseShort(date[0].substring(2)));
            String dMon = DeviceUtil.getOneByteToHex(
                    Short.parseShort(date[1]));
            String dDay = DeviceUtil.getOneByteToHex(
                    Short.parseShort(date[2]));
            return "EE0515" + "01" + (dYear + dMon + dDay).toUpperCase() + "FF";
        } catch (Exception e) {

        }
        return "";
    }

    // 获取指定日期的距离
    public static String getRecordByDateHex(String dateStr) {
        try {
            // Takes the six already-encoded hex date characters and upper-cases them before
            // insertion.
            return "EE0515" + "01" + dateStr.toUpperCase() + "FF";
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
        // Same flag rule as for step dates: a flag of 1 reads five 3-byte dates from 16 content
        // bytes, otherwise two dates are read from the 7-byte form; entries that decode to null
        // are skipped.
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_15)) {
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
    public static List<String> parseDistanceList(String command) {
        if (TextUtils.isEmpty(command)) {
            return null;
        }
        String key = command.substring(0, 2);
        String body;
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_15)) {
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

            if (command.length() != 36) {
                // error package
                return null;
            }
        }
        List<String> result = new ArrayList<>();
        // 动态生成
        int tailLenth;
        if (command.length() == 40) {
            tailLenth = 9;
        } else {
            tailLenth = 8;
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
                if (stepStr.equalsIgnoreCase("FFFF") ||
                        stepStr.equalsIgnoreCase("FFFD")) { // 有误差
                    stepStr = "0000";
                }
                int step = Integer.parseInt(stepStr, 16);
                // At most 24 entries are produced; the loop stops at index 24 even if more values
                // arrive.
                if (i <= 23) {
                    // 一天最多只有24个时间点
                    float distance = step / 10f;
                    String stepDBit = String.format("%.1f", distance);
                    stepMap.put("distance", stepDBit);
                    stepMap.put("communication", commId);
                    stepMap.put("time", CommandUtil.getDistanceDateHourByCount(date, i + 1));

                    jsonArray.put(stepMap);
                } else {
                    break;
                }
            }
            // Exceptions are swallowed and null is returned.
            return jsonArray.toString();
        } catch (Exception e) {

        }
        return null;
    }
}
