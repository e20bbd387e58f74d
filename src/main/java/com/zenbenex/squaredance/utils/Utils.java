package com.zenbenex.squaredance.utils;

import java.util.Calendar;

/**
 * 手环协议用的字节工具(多字节数值均为高位在前)
 */
public class Utils {

    /**
     * 从offset起取4个字节转int，高位在前
     */
    public static int bytesToInt2(byte[] src, int offset) {
        return ((src[offset] & 0xFF) << 24)
                | ((src[offset + 1] & 0xFF) << 16)
                | ((src[offset + 2] & 0xFF) << 8)
                | (src[offset + 3] & 0xFF);
    }

    /**
     * 当前时间转字节：年(减2000)、月(1-12)、日、时、分、秒，共6字节
     */
    public static byte[] nowTimeToBytes() {
        Calendar calendar = Calendar.getInstance();
        return new byte[]{
                (byte) (calendar.get(Calendar.YEAR) - 2000),
                (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)
        };
    }

    /**
     * 加速度数据：每2个字节一个有符号16位数(高位在前)，6字节得到x、y、z
     */
    public static int[] testtoint(byte[] data) {
        int[] values = new int[data.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) (((data[i * 2] & 0xFF) << 8) | (data[i * 2 + 1] & 0xFF));
        }
        return values;
    }
}
