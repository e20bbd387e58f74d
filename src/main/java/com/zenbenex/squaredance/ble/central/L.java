package com.zenbenex.squaredance.ble.central;

import android.util.Log;

/**
 * 蓝牙模块的日志开关，isDebug为true时才输出
 */
public class L {
    public static boolean isDebug = false;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }
}
