/*
 * Hashes text with MD5 and renders each of the 16 digest bytes as two lowercase hex digits.
 */
package com.lordemex.channel.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 lowercase hex characters of the UTF-8 bytes; null gives "".
     */
    public static String toMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255; for example, -1 becomes 255 and
                // prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
