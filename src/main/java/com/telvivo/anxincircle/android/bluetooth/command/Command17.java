/*
 * Builds the query frame for the current step count, and reads the reply's content as one hex
 * number.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;

public class Command17 {

    // 当前步数获取
    public static String getStepNum() {
        try {
            return stepNum();
        } catch (Exception e) {

        }
        return "";
    }

    private static String stepNum() {
        return "EE02" + "11" + "00" + "FF".toUpperCase();
    }

    // 解析当前步数
    public static int parseStep(String command) {
        CommandResp resp = new CommandResp(command);
        String key = resp.key;
        String con = resp.content;
        int lengthCon = resp.lengthByteCon;
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_11)) {
            // Only a KEY_COMMAND_11 reply with exactly 2 content bytes is read; for example,
            // content "03E8" gives 1000. Any other key or length returns -1, so -1 signals no
            // valid reading.
            if (lengthCon == 2) {
                return Integer.parseInt(con, 16);
            }
        }
        return -1;
    }
}
