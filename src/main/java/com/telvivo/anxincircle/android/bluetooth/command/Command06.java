/*
 * Parses the real-time distance reply into eight four-hex-digit values, and builds the frames that
 * switch real-time distance reporting on or off.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;

import java.util.ArrayList;
import java.util.List;

public class Command06 {

    // 解析 - 实时距离
    public static List<String> parseDistance(String command) {
        CommandResp resp = new CommandResp(command);
        String key = resp.key;
        String con = resp.content;
        int lengthCon = resp.lengthByteCon;
        List<String> distList = new ArrayList<>();
        // Only a KEY_COMMAND_06 reply with 16 content bytes yields a list: the content is cut into
        // eight 4-character chunks, for example "00120034…" gives "0012", then "0034"; every other
        // key or length returns null.
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_06)) {
            if (lengthCon == 16) {
                for (int i = 0; i < 8; i++) {
                    String distEach = con.substring(i * 4, i * 4 + 4);
                    distList.add(distEach);
                }
                return distList;
            } else if (lengthCon == 8 || lengthCon == 9) {
                // 异常
                return null;
            } else if (lengthCon == 1 || lengthCon == 2) {
                // 异常
                return null;
            }
        }
        return null;
    }

    // 获取实时距离 （开启 ｜ 关闭）
    public static String getDistanceEnable(boolean bool) {
        try {
            if (bool) {
                // The two frames differ only in the byte before the trailer: 01 when enabling and
                // 00 when disabling.
                return "EE020601FF";
            }
            return "EE020600FF";
        } catch (Exception e) {

        }
        return "";
    }
}
