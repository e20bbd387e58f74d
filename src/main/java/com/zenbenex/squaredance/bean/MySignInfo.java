package com.zenbenex.squaredance.bean;

/**
 * 签到记录一项
 */
public class MySignInfo {
    private String checkintime;//签到时间 yyyy-MM-dd HH:mm:ss

    public String getCheckintime() { return checkintime; }
}
