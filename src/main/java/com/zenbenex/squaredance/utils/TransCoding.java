/*
 * decoding first passes its input through XUtil.EncryptionXor, then halves every character code
 * with a one-bit right shift. value holds an encoded constant for it.
 */
package com.zenbenex.squaredance.utils;

public class TransCoding {

    public static String value = "\u0a68\u0a72\u0ac6\u0a62\u0a6a\u0a64\u0ac2\u0a6e\u0a6a\u0ac8\u0a6c\u0ac8\u0a64\u0a62\u0a64\u0acc\u0ac2\u0a70\u0a72\u0a64\u0a62\u0a68\u0a72\u0a6a\u0a66\u0a6e\u0a70\u0ad4\u0a68\u0a70\u0ace\u0a66";

    public static String decoding(String encryDecoding){
        String s = XUtil.EncryptionXor(encryDecoding);
        StringBuilder sb = new StringBuilder();
        char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // For example, code 200 becomes 100, and any low bit is dropped.
            char a = (char) (charArray[i] >> 1);
            sb.append(a);
        }
        return sb.toString();
    }


}
