package com.zenbenex.squaredance.bean;

/**
 * 排行榜(/getranklistnew)
 */
public class RankJsonInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private RankDataInfo data;

    public int getCode() { return Code; }
    public String getRequestId() { return RequestId; }
    public RankDataInfo getRankData() { return data; }
}
