/*
 * Builds frames that open or close all communication IDs, or one given ID. The byte after the
 * command key selects the action: 01 opens all, 00 closes all, 02 closes one and 03 opens one. For
 * single-ID frames the caller's ID is inserted as given and is not upper-cased.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

public class Command12 {

    // 开启所有通信ID
    public static String getOpenAll() {
        try {
            return "EE080C01000000000000FF".toUpperCase();
        } catch (Exception e) {

        }
        return "";
    }

    // 关闭所有通信ID
    public static String getCloseAll() {
        try {
            return "EE080C00000000000000FF".toUpperCase();
        } catch (Exception e) {

        }
        return "";
    }

    // 关闭指定ID
    public static String getCloseCommId(String commId) {
        try {
            return "EE080C02" + commId + "FF".toUpperCase();
        } catch (Exception e) {

        }
        return "";
    }

    // 打开指定ID
    public static String getOpenCommId(String commId) {
        try {
            return "EE080C03" + commId + "FF".toUpperCase();
        } catch (Exception e) {

        }
        return "";
    }
}
