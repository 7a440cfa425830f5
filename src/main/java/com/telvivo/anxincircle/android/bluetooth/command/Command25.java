/*
 * Builds key-19 frames for a communication id, converts a short name to and from GB2312 hex, and
 * checks its size. One frame carries sub-byte 00 and a zero name; the other carries 01 and the
 * padded name. checkName limits a name to four GB2312 bytes, setName pads it to exactly eight hex
 * characters, and parseHexToStr strips that padding before decoding.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.utils.DeviceUtil;


public class Command25 {


    public static String getDeviceName(String commId) {
        try {
            return deviceName(commId);
        } catch (Exception e) {
            return "";
        }
    }

    public static String setDeviceName(String commId, String name) {
        try {
            return setName(commId, name);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Accepts only names whose GB2312 encoding fits in 4 bytes: ASCII ABCD gives 8 hex characters
     * and passes, while two Chinese characters plus one letter give 10 and fail. Null, empty or
     * unencodable names return false.
     */
    public static boolean checkName(String name) {
        if (TextUtils.isEmpty(name))
            return false;
        String nameHex = "";
        try {
            nameHex = DeviceUtil.bytesToHexString(name.getBytes("GB2312"));
        } catch (Exception e) {
            return false;
        }
        if (nameHex.length() > 8)
            return false;
        return true;
    }


    /**
     * Removes at most four trailing 00 pairs, the padding setName adds, and then decodes the rest
     * as GB2312; 41420000 becomes 4142 and then AB. Content must not be null, because the trimming
     * runs before the try.
     */
    public static String parseHexToStr(String content) {
        String con = content;
        int index = 0;
        while (index < 4) {
            if (con.endsWith("00")) {
                con = con.substring(0, con.length() - 2);
            } else {
                break;
            }
            index++;
        }
        String nameStr = "";
        try {
            byte[] nameB = DeviceUtil.hexStringToBytes(con);
            nameStr = new String(nameB, "GB2312");
        } catch (Exception e) {
            return "";
        }
        return nameStr;
    }

    private static String deviceName(String commId) {
        // The zero-filled name gives 00 + commId + 00000000; with a 12-character commId the bytes
        // between 0C and FF number 12 (1+1+6+4). Unlike Command23, the result is not upper-cased,
        // so commId keeps its case.
        String comId = commId + "00000000";
        String com = "00" + comId;
        StringBuffer buffer = new StringBuffer();
        buffer.append("EE");
        buffer.append(CommandKey.KEY_COMMAND_0C);
        buffer.append(CommandKey.KEY_COMMAND_19);
        buffer.append(com);
        buffer.append("FF");
        return buffer.toString();
    }

    private static String setName(String commId, String name) {
        if (!checkName(name)) {
            return "";
        }
        String nameHex = "";
        try {
            nameHex = DeviceUtil.bytesToHexString(name.getBytes("GB2312"));
            // Pads with single zero characters up to 8; a hex string always has even length, so
            // the padding is whole 00 bytes, and 4142 becomes 41420000.
            int len = 8 - nameHex.length();
            for (int i = 0; i < len; i++) {
                nameHex += "0";
            }
        } catch (Exception e) {
        }
        String command = "01" + commId + nameHex;
        StringBuffer buffer = new StringBuffer();
        buffer.append("EE");
        buffer.append(CommandKey.KEY_COMMAND_0C);
        buffer.append(CommandKey.KEY_COMMAND_19);
        buffer.append(command);
        buffer.append("FF");
        return buffer.toString();
    }

}
