/*
 * Two-character hex key bytes for command frames. Builders put them into requests, and reply
 * handlers compare a reply's CommandResp key against them ignoring case. KEY_COMMAND_0C is also
 * used as the byte that comes before the key.
 */
package com.telvivo.anxincircle.android.bluetooth.impl;


public interface CommandKey {
    String KEY_COMMAND_01 = "01";
    String KEY_COMMAND_03 = "03";
    String KEY_COMMAND_04 = "04";
    String KEY_COMMAND_05 = "05";
    String KEY_COMMAND_06 = "06";
    String KEY_COMMAND_08 = "08";


    String KEY_COMMAND_09 = "09";
    String KEY_COMMAND_0A = "0A";
    String KEY_COMMAND_0C = "0C";

    String KEY_COMMAND_0F = "0F";


    String KEY_COMMAND_11 = "11";
    String KEY_COMMAND_12 = "12";
    String KEY_COMMAND_14 = "14";

    String KEY_COMMAND_15 = "15";

    String KEY_COMMAND_16 = "16";
    String KEY_COMMAND_17 = "17";
    String KEY_COMMAND_18 = "18";
    String KEY_COMMAND_19 = "19";
}
