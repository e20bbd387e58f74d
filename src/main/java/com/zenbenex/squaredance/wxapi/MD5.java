/*
 * Hashes a byte array with MD5 and returns the digest as a lowercase hexadecimal string, or null
 * if hashing throws.
 */
package com.zenbenex.squaredance.wxapi;

import java.security.MessageDigest;

/**
 * 通过MessageDigest生成MD5十六进制字符串
 */

public class MD5 {

    private MD5() {

    }

    public static final String getMessageDigest(byte[] source) {

        char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        String temp = null;

        try {

            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(source);

            // MD5算法加密后,生成128位的字节数组

            byte[] str = md.digest();

            // 将字节数组转换成字符串

            char[] strs = new char[str.length * 2];
            int k = 0;

            // Each digest byte becomes two characters, high nibble first, so the 16-byte digest
            // yields 32 characters. The mask after the unsigned shift drops sign-extended bits:
            // byte 0xAB (-85) is widened to 0xFFFFFFAB, shifted to 0x0FFFFFFA, and masked to 0xA,
            // giving 'a' and then 'b'.
            for (byte b : str) {

                strs[k++] = hexChar[b >>> 4 & 0xf];

                strs[k++] = hexChar[b & 0xf];

            }

            temp = new String(strs);

        } catch (Exception e) {

        }

        // Stays null when an exception was caught, because the catch block leaves it unset.
        return temp;

    }

}
