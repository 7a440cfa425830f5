/*
 * Builds a fixed request frame and decodes the matching reply into a list of up to eight
 * sixteen-bit values. getSafeDistance wraps the frame builder and turns any exception into an
 * empty string. parseSafeDis accepts only a reply whose CommandResp key is 17 and whose
 * lengthByteCon is 16.
 */
package com.telvivo.anxincircle.android.bluetooth.command;

import com.telvivo.anxincircle.android.bluetooth.CommandResp;
import com.telvivo.anxincircle.android.bluetooth.impl.CommandKey;

import java.util.ArrayList;
import java.util.List;


public class Command23 {

    public static String getSafeDistance() {
        try {
            return safeDistance();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The frame is EE, 02, key 17, 00, FF; the 02 equals the two bytes that sit between it and FF
     * (the key and the 00).
     */
    private static String safeDistance() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("EE");
        buffer.append("02");
        buffer.append(CommandKey.KEY_COMMAND_17);
        buffer.append("00");
        buffer.append("FF");
        String str = buffer.toString();
        return str.toUpperCase();
    }

    /**
     * Returns null for a null input, a different key or any lengthByteCon other than 16. Otherwise
     * it returns the slots that are not FFFF, in slot order, so the list holds zero to eight
     * values.
     */
    public static List<Integer> parseSafeDis(String backCommand) {
        if (null == backCommand)
            return null;
        CommandResp resp = new CommandResp(backCommand);
        String key = resp.key;
        String content = resp.content;
        int lengthByteCon = resp.lengthByteCon;
        List<Integer> disList = null;
        if (key.equalsIgnoreCase(CommandKey.KEY_COMMAND_17)) {
            if (lengthByteCon == 16) {
                disList = new ArrayList<>();
                // Each slot is four hex characters (two bytes) parsed in base 16, so 0064 gives
                // 100; FFFF marks an empty slot and is skipped.
                String _01 = content.substring(0, 4);
                if (!_01.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_01, 16));
                String _02 = content.substring(4, 8);
                if (!_02.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_02, 16));
                String _03 = content.substring(8, 12);
                if (!_03.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_03, 16));
                String _04 = content.substring(12, 16);
                if (!_04.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_04, 16));
                String _05 = content.substring(16, 20);
                if (!_05.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_05, 16));
                String _06 = content.substring(20, 24);
                if (!_06.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_06, 16));
                String _07 = content.substring(24, 28);
                if (!_07.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_07, 16));
                String _08 = content.substring(28, 32);
                if (!_08.equalsIgnoreCase("FFFF"))
                    disList.add(Integer.parseInt(_08, 16));
            }
        }
        return disList;
    }

}
