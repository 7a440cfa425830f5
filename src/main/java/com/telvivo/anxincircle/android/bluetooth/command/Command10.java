/*
 * Builds the frame that deletes one communication ID, inserting the caller's ID string unchanged
 * between the fixed header and the trailer.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

public class Command10 {

    // 删除当前通信ID
    public static String getDeleteCommid(String commid) {
        try {
            return deleteCommid(commid);
        } catch (Exception e) {

        }
        return "";
    }

    private static String deleteCommid(String commid) {
        return "EE07" + "0A" + commid + "FF".toUpperCase();
    }
}
