/*
 * Wraps platform queries for Bluetooth support, this app's package version, the ANDROID_ID and the
 * screen width, and holds string helpers for hex frames and MAC identifiers. Frames travel as hex
 * text: the byte helpers convert between bytes and that text, and the getOrder methods cut fields
 * at fixed offsets without validating, leaving isOrderCorrect as the only check of a frame's
 * layout.
 */
package com.telvivo.anxincircle.android.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device and app facts, plus the hex helpers of the Bluetooth frames
 * (EE | length | key | content | FF, length counting key and content bytes).
 */
public class DeviceUtil {

    public static boolean checkSupportBT(Context context) {
        // The context is ignored; a null default adapter means the device has no Bluetooth
        // hardware.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean checkSupportBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getAppVersionCode(Context context) {
        // Both version getters look up this app's own package; a failed lookup gives 0 here and ""
        // in getAppVersion.
        try {
            return packageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels of the default display, as reported through the activity's window manager.
        return dm.widthPixels;
    }

    /**
     * A random angle in [min, max).
     */
    public static double getRadomAngle(int min, int max) {
        // With min 30, max 60 and Math.random() at 0.5 this gives 45.0.
        return min + Math.random() * (max - min);
    }

    /**
     * Lower-case hex, two digits a byte; null for null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
            // instead of a sign-extended value.
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        // Two characters per byte: "0aff" gives {10, -1}; an odd trailing character is dropped,
        // and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 12 → "0c".
     */
    public static String getOneByteToHex(short value) {
        // Masks to the low byte, so 300 gives "2c".
        return String.format(Locale.US, "%02x", value & 0xff);
    }

    /**
     * 5 → "05".
     */
    public static String getOneByteToDec(int value) {
        // No masking or limit: 123 gives "123", three digits.
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * 16 hex digits.
     */
    public static String getEightByteToHex(long value) {
        // Negative values print as their two's-complement bits, so -1 gives sixteen f characters.
        return String.format(Locale.US, "%016x", value);
    }

    /**
     * Starts with EE, ends with FF, and its length byte matches the frame's size.
     */
    public static boolean isOrderCorrect(String order) {
        // Short, odd-length or wrongly bracketed text fails before any parsing; requiring at least
        // 10 characters means the length byte must be at least 2.
        if (order == null || order.length() < 10 || order.length() % 2 != 0
                || !order.substring(0, 2).equalsIgnoreCase("EE")
                || !order.substring(order.length() - 2).equalsIgnoreCase("FF")) {
            return false;
        }
        try {
            // Hex length is 2 for EE, 2 for the length byte, two per counted byte and 2 for FF:
            // "EE020A01FF" has length byte 2, and 2 * 2 + 6 = 10 matches.
            return Integer.parseInt(order.substring(2, 4), 16) * 2 + 6 == order.length();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String getOrderLength(String order) {
        // The length field as two hex characters, not a number; "" when the text is too short.
        return order == null || order.length() < 4 ? "" : order.substring(2, 4);
    }

    public static String getOrderKey(String order) {
        // Case is kept: "0A" for "EE020A01FF".
        return order == null || order.length() < 6 ? "" : order.substring(4, 6);
    }

    /**
     * Everything between the key and the last byte, by position.
     */
    public static String getOrderContent(String order) {
        // For "EE020A01FF" this is "01"; the length byte is not consulted, so a malformed frame
        // still yields whatever lies between.
        return order == null || order.length() < 8 ? "" : order.substring(6, order.length() - 2);
    }

    /**
     * "AA:BB:CC:DD:EE:FF" → "aabbccddeeff".
     */
    public static String macToIdentify(String mac) {
        return mac.replace(":", "").toLowerCase(Locale.US);
    }

    /**
     * "aabbccddeeff" → "AA:BB:CC:DD:EE:FF"; a MAC is returned as given.
     */
    public static String identifyToMac(String identify) {
        // Any colon means it is already a MAC; otherwise pairs are joined with colons and an odd
        // last character stands alone: "aabbc" gives "AA:BB:C".
        if (identify.contains(":")) return identify;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < identify.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(identify, i, Math.min(i + 2, identify.length()));
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
