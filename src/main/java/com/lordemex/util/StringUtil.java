/*
 * Builds random strings by drawing each character independently from 62 letters and digits with
 * one shared Random.
 */
package com.lordemex.util;

import java.util.Random;

public class StringUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /**
     * length random letters and digits.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        // A length of zero or less gives "".
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
