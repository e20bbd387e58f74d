/*
 * A countdown that keeps the given button unclickable and shows the seconds left on each tick.
 * When time runs out, it makes the button clickable again with a fixed prompt text.
 */
package com.zenbenex.squaredance.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 计时器类
 */
public class TimerCount extends CountDownTimer{

    private Button bnt;

    public TimerCount(long millisInFuture, long countDownInterval, Button bnt) {
        super(millisInFuture, countDownInterval);
        this.bnt = bnt;
    }

    public TimerCount(long millisInFuture, long countDownInterval){
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        bnt.setClickable(true);
        bnt.setText("获取验证码");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        bnt.setClickable(false);
        // Integer division drops the remainder, so 59900 ms left shows as 59.
        bnt.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }
}
