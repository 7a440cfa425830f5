/*
 * Splits a device reply frame into key, content and length using DeviceUtil helpers. A frame that
 * fails DeviceUtil.isOrderCorrect is replaced by a fixed fallback frame, so parsers always get
 * populated fields.
 */
package com.telvivo.anxincircle.android.bluetooth;

import com.telvivo.anxincircle.android.utils.DeviceUtil;

public class CommandResp {

    public String key;

    public String content;

    public String lengthHex;

    public int lengthByte;

    public int lengthByteCon; // CON 的长度是 lengthByte - 1

    public CommandResp(String command) {
        if (!DeviceUtil.isOrderCorrect(command)) {
            command = "EE020000FF";
        }
        this.key = DeviceUtil.getOrderKey(command);
        this.content = DeviceUtil.getOrderContent(command);
        this.lengthHex = DeviceUtil.getOrderLength(command);
        // The length field is read as base 16; for example, "0A" gives lengthByte 10 and
        // lengthByteCon 9.
        this.lengthByte = Integer.parseInt(lengthHex, 16);
        this.lengthByteCon = this.lengthByte - 1;
    }
}
