package com.zenbenex.squaredance.bean;

/**
 * 积分记录一项：type 1运动 2签到 4/6分享，jf 积分
 */
public class ScroeDetailInfo {
    private int type;
    private int jf;

    public int getType() { return type; }
    public int getJf() { return jf; }
}
