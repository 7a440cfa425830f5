/*
 * Builds the battery query frame and parses its reply into a list of two-hex-character fields. The
 * reply layout is chosen by content length: a long form of 9 or 10 bytes, or a short form of 1 to
 * 3 bytes holding one level byte.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;

import java.util.ArrayList;
import java.util.List;

public class Command15 {

    // 电池电量获取
    public static String getBattery() {
        try {
            return battery();
        } catch (Exception e) {

        }
        return "";
    }

    private static String battery() {
        return "EE02" + "0F" + "00" + "FF".toUpperCase();
    }

    // 解析电池电量
    public static List<String> parseBattery(String command) {
        List<String> result = new ArrayList<>();
        CommandResp resp = new CommandResp(command);
        String key = resp.key;
        String con = resp.content;
        int lengthCon = resp.lengthByteCon;

        // A reply with another key, or with any other content length, returns null instead of a
        // partial list.
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_0F)) {
            if (lengthCon == 9 || lengthCon == 10) {
                // 电量内容
                String vCone = con.substring(0, 2); // BCD
                String vCtwo = con.substring(2, 4); // BCD
                String vCthree = con.substring(4, 6); // BCD
                String vCfour = con.substring(6, 8); // BCD
                String vCfive = con.substring(8, 10); // BCD
                String vCsix = con.substring(10, 12); // BCD
                String bleLow = con.substring(12, 14); // DEC
                String bleHei = con.substring(14, 16); // DEC
                String stepTotalEar = con.substring(16, 18); // HEX
                result.add(vCone);
                result.add(vCtwo);
                result.add(vCthree);
                result.add(vCfour);
                result.add(vCfive);
                result.add(vCsix);
                result.add(bleLow);
                result.add(bleHei);
                result.add(stepTotalEar);
                // The tenth byte exists only in the 10-byte form, so the list holds 10 entries
                // there and 9 otherwise.
                if (lengthCon == 10) {
                    String stepTotalRing = con.substring(18, 20); // HEX
                    result.add(stepTotalRing);
                }
            } else if (lengthCon == 1 || lengthCon == 2 || lengthCon == 3) {
                // Short form: the list holds only the first byte's raw two hex characters; for
                // example, "5A" stays "5A" rather than 90.
                String bleLow = con.substring(0, 2); // DEC
                int power = Integer.parseInt(bleLow, 16);
                result.add(bleLow);
            } else {
                return null; // 数据异常
            }
        } else {
            return null; // 数据异常
        }
        return result;
    }
}
