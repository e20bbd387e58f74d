/*
 * Integer codes for the three countdown timer states: preparing, started and paused.
 */
package com.zenbenex.squaredance.utils.CountDownTime;

public class CountDownTimerUtil {

    // 准备状态
    public static final int PREPARE = 0;
    // 开始状态
    public static final int START = 1;
    // 暂停状态
    public static final int PASUSE = 2;
}
