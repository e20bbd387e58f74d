package com.zenbenex.squaredance.utils.CountDownTime;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 单车运动开始前的倒计时，各单车页面共用一个实例
 * 状态见CountDownTimerUtil：开始后每秒回调一次监听，倒计时走完回到PREPARE并再回调一次
 */
public class CountDownTimerService {

    public static CountDownTimerService countDownTimerService;

    // 已经走过的时间(毫秒)
    private static volatile long timer_couting = 0;
    // 每次走的时间
    private static final long TIMER_UNIT = 1000;

    // 倒计时总时长(毫秒)
    private long totalTime;
    private CountDownTimerListener listener;
    private volatile int timerStatus = CountDownTimerUtil.PREPARE;
    private Timer timer;

    private CountDownTimerService() {
    }

    /**
     * 取共用实例，并换上新的监听和总时长
     */
    public static CountDownTimerService getInstance(CountDownTimerListener listener, long totalTime) {
        if (countDownTimerService == null) {
            countDownTimerService = new CountDownTimerService();
        }
        countDownTimerService.listener = listener;
        countDownTimerService.totalTime = totalTime;
        return countDownTimerService;
    }

    public static void setTimer_couting(int couting) {
        timer_couting = couting;
    }

    /**
     * 剩余时间(毫秒)
     */
    public long getCountingTime() {
        return totalTime - timer_couting;
    }

    public int getTimerStatus() {
        return timerStatus;
    }

    public synchronized void startCountDown() {
        if (timerStatus == CountDownTimerUtil.START) {
            return;
        }
        timerStatus = CountDownTimerUtil.START;
        final Timer countTimer = new Timer();
        timer = countTimer;
        countTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timer_couting += TIMER_UNIT;
                if (timer_couting >= totalTime) {
                    // 倒计时结束
                    countTimer.cancel();
                    timer_couting = 0;
                    timerStatus = CountDownTimerUtil.PREPARE;
                }
                if (listener != null) {
                    listener.onChange();
                }
            }
        }, TIMER_UNIT, TIMER_UNIT);
    }

    public synchronized void pauseCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerStatus = CountDownTimerUtil.PASUSE;
    }
}
