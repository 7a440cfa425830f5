package com.telvivo.anxincircle.android.bluetooth.command;

import android.text.TextUtils;

import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;
import com.telvivo.anxincircle.android.utils.DeviceUtil;


public class Command24 {

    /**
     * Only an exactly 11-character number is accepted. Anything else, or an exception while
     * building, returns an empty string.
     */
    public static String getPhoneComand(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            return "";
        }
        try {
            return bindPhone(phone);
        } catch (Exception e) {
            return "";
        }
    }

    private static String bindPhone(String phone) {
        String phoneStr = "";
        // Each character is parsed on its own as a decimal digit and encoded separately. A
        // character that is not a digit gives the empty string.
        for (int i = 0; i < 11; i++) {
            try {
                phoneStr += DeviceUtil.getOneByteToHex(Short.parseShort(phone.charAt(i) + ""));
            } catch (Exception e) {
                return "";
            }
        }
        StringBuffer command = new StringBuffer();
        command.append("EE");
        command.append(CommandKey.KEY_COMMAND_0C);
        command.append(CommandKey.KEY_COMMAND_18);
        command.append(phoneStr);
        command.append("FF");

        return command.toString().toUpperCase();
    }

}
