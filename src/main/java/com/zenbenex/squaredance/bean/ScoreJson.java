package com.zenbenex.squaredance.bean;

/**
 * 我的积分(/getuserintegral)
 */
public class ScoreJson {
    private int Code;
    private String Message;
    private String RequestId;
    private ScoreInfo data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public ScoreInfo getData() { return data; }
}
