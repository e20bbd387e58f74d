package com.zenbenex.squaredance.bean;

/**
 * 我的测评记录一项
 */
public class EvaHistoryInfo {
    private String ctime;//测评时间

    public String getCtime() { return ctime; }
}
