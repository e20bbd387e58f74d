/*
 * Contract that a countdown timer calls whenever its state changes.
 */
package com.zenbenex.squaredance.utils.CountDownTime;

/**
 * 倒计时的监听事件,需要实现此的类,则需要实现改变后的状态.
 *
 */
public interface CountDownTimerListener {
    void onChange();
}
