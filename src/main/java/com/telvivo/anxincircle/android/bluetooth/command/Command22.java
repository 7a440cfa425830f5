/*
 * Builds the frame that sets the device clock to the phone's current local time.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import com.telvivo.anxincircle.android.utils.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Command22 {

    // 手机同步时间至手环
    public static String getDate() {
        try {
            return date();
        } catch (Exception e) {

        }
        return "";
    }

    private static String date() {
        // 获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yy,MM,dd,HH,mm,ss");
        String nowDate = sdf.format(new Date());
        String[] nowList = nowDate.split(",");
        String handDate = "";
        for (String dNow : nowList) {
            short date_short = Short.parseShort(dNow);
            String date_hex = DeviceUtil.getOneByteToHex(date_short);
            handDate = handDate + date_hex;
        }
        return "EE07" + "16" + handDate.toUpperCase() + "FF";
    }
}
