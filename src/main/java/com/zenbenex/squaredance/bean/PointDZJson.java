package com.zenbenex.squaredance.bean;

/**
 * 点赞(/DZ)的返回
 */
public class PointDZJson {
    private int Code;
    private String Message;
    private String RequestId;

    public int getCode() { return Code; }
}
