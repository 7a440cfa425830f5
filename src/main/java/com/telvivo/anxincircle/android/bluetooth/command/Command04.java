package com.telvivo.anxincircle.android.bluetooth.command;

import com.telvivo.anxincircle.android.utils.DeviceUtil;

public class Command04 {

    // 绑定地址
    public static String getBindCommId(String addressIndex, String userName) {
        try {
            return bindCommId(addressIndex, userName);
        } catch (Exception e) { }
        return "";
    }

    private static String bindCommId(String addressIndex, String userName) {
        // 需要转换成GB2312编码
        String name = "";
        try {
            // Each GB2312 byte becomes two hex chars.
            byte[] tempValue = userName.getBytes("GB2312");
            name = DeviceUtil.bytesToHexString(tempValue);
            // 少于8位则需要补足
            int nameLen = name.length();
            // Short names are right-padded with '0' to 8 chars, e.g. a 2-byte name gets "0000".
            // Longer names are cut to their first 4 bytes, the name's fixed length in the frame.
            if (nameLen > 8) name = name.substring(0, 8);
            int countPad = 8 - nameLen;
            for (int i = 0; i < countPad; i++) {
                name += "0";
            }
        } catch (Exception e) {

        }
        return "EE0B" + "04" + addressIndex + name + "FF".toUpperCase();
    }
}
