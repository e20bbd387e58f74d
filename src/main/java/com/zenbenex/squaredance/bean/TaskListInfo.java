package com.zenbenex.squaredance.bean;

/**
 * 当天积分记录一项：type 1运动 2签到 4分享，time 获得时间，jf 积分
 */
public class TaskListInfo {
    private int type;
    private String time;
    private int jf;

    public int getType() { return type; }
    public String getTime() { return time; }
    public int getJf() { return jf; }
}
