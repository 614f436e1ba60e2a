/*
 * Hashes a string's default-charset bytes with MD5 and returns the 32-character lowercase hex
 * digest, or null if anything throws, including on a null input.
 */
package com.brarelix.novel.util;

import java.security.MessageDigest;


public class Md5Util {
    public static final String md5(String original) {
        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
            byte[] originalBytes = original.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(originalBytes);
            byte tmp[] = digest.digest();
            char result[] = new char[tmp.length * 2];
            for (int i = 0, k = 0; i < tmp.length; i++) {
                byte byte0 = tmp[i];
                // High nibble first; the & 0xf drops the sign bits that byte promotion adds, so
                // byte 0xA7 becomes 'a' then '7'.
                result[k++] = hexDigits[byte0 >>> 4 & 0xf];
                result[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }
}
