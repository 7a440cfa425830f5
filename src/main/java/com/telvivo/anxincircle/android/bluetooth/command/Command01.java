/*
 * Builds the frame that sets a safe distance for an address slot: a fixed header, the slot string
 * as given, the distance as four hex digits, then the trailer. Any exception yields "".
 */
package com.telvivo.anxincircle.android.bluetooth.command;

public class Command01 {

    // 设置安全距离
    public static String getSafeDistance(String addressIndex, int distance) {
        try {
            return safeDistance(addressIndex, distance);
        } catch (Exception e) {

        }
        return "";
    }

    private static String safeDistance(String addressIndex, int distance) {
        // %04x renders 300 as "012c" in lower case, because toUpperCase applies only to the "FF"
        // literal.
        return "EE09" + "01" + addressIndex + String.format("%04x", distance) + "FF".toUpperCase();
    }
}
