/*
 * Decodes a salted, shifted string back to its Base64 payload. The first character picks an offset
 * and a salt window, each later character is shifted back by that offset and by one salt
 * character, and the shifted text goes to the Base64 decoder. md5 supplies the salt as a lowercase
 * hex digest, and main runs the decoder on a fixed sample.
 */
package com.lordemex.channel.activity.friend.newfriend;

import com.lordemex.channel.utils.Base64;

import java.security.MessageDigest;

public class CodeOpenUitls {
    public static final String HASH_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+";
    public static String HASH_KEY = "YOUR_HASH_KEY";

    public static void main(String[] args) {
        System.out.println(decodeRandomHash("vTKnqWYwfY7aX5Km8Ul24"));
    }

    public static String decodeRandomHash(String hash) {
        // An empty hash fails here with StringIndexOutOfBoundsException before any decoding.
        char rand = hash.charAt(0);
        int randPos = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+".indexOf(rand);
        int mod = randPos % 8;
        String salt = md5(HASH_KEY + rand);
        // The window starts at mod and is mod + 7 long, so it spans 7 to 14 hex chars. For
        // example, randPos 10 gives mod 2 and chars 2 to 10, which stays inside the 32-char
        // digest.
        salt = salt.substring(mod, mod + mod + 7);
        String inputParam = hash.substring(1);
        StringBuilder output = new StringBuilder();
        int position = 0;
        int saltLength = inputParam.length();

        for (int i = 0; i < saltLength; ++i) {
            if (position == salt.length()) {
                position = 0;
            }

            int charAt = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+".indexOf(inputParam.charAt(i)) - randPos;
            int code = charAt - salt.codePointAt(position++);

            // This wraps the value into 0..63. For example, index 2, randPos 10 and salt '5' (53)
            // give -61, then 3, so 'd' is appended.
            while (code < 0) {
                code += 64;
            }

            output.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=+".charAt(code));
        }

        return Base64.decodeBase64(output.toString());
    }

    public static String md5(String plainText) {
        String result = "";
        if (plainText == null) {
            result =  "";
        } else {
            StringBuffer buf = new StringBuffer();
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(plainText.getBytes());
                byte[] b = md.digest();

                for (int i = 0; i < b.length; ++i) {
                    if ((b[i] & 255) < 16) {
                        buf.append("0" + Integer.toHexString(b[i] & 255));
                    } else {
                        buf.append(Integer.toHexString(b[i] & 255));
                    }
                }
            } catch (Exception e) {
            }

            result = buf.toString();
        }
        return result;
    }
}
