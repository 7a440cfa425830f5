/*
 * Builds the fixed request frame that lists every communication ID on the device, returning "" if
 * building it fails.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

public class Command09 {

    // 获取当前所有通信ID
    public static String getCommIdList() {
        try {
            return cmmIdList();
        } catch (Exception e) {

        }
        return "";
    }

    private static String cmmIdList() {
        return "EE02" + "09" + "00" + "FF".toUpperCase();
    }
}
