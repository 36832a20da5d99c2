package com.lordemex.channel.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A plain Base64 decoder (RFC 4648, standard alphabet). Characters outside the alphabet are
 * skipped and decoding stops at the first '='.
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * The decoded bytes as UTF-8 text; null gives null.
     */
    public static String decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=') {
                break;
            }
            int v = ALPHABET.indexOf(c);
            if (v < 0) {
                continue;
            }
            buffer = (buffer << 6) | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return out.toString();
        }
    }
}
