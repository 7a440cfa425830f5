/*
 * Builds the fixed request frame for the firmware version; the wrapper returns "" if building it
 * throws.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

public class Command08 {

    // 蓝牙固件版本获取
    public static String getVersion() {
        try {
            return version();
        } catch (Exception e) {

        }
        return "";
    }

    private static String version() {
        return "EE02" + "08" + "00" + "FF".toUpperCase();
    }
}
