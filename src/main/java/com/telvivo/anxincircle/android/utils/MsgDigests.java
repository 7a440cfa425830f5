/*
 * Hashes text with MD5 and renders the digest as fixed-width hex.
 */
package com.telvivo.anxincircle.android.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MsgDigests {

    /**
     * 32 lower-case hex digits of the UTF-8 text's MD5.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Signum 1 keeps the value positive; %032x restores the leading zero digits that
            // BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
