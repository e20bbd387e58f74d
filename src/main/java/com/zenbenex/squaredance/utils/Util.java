package com.zenbenex.squaredance.utils;

import android.content.Context;

import org.xutils.common.util.MD5;

/**
 * MD5、网络判断
 */
public class Util {

    /**
     * 字符串的MD5(小写十六进制)
     */
    public static String getMd5(String str) {
        return MD5.md5(str);
    }

    /**
     * 是否有可用网络
     */
    public static boolean hasNetwork(Context context) {
        return T.hasNetwork();
    }
}
