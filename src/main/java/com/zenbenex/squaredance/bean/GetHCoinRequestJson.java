package com.zenbenex.squaredance.bean;

/**
 * 上传运动积分(/InsertGCWIntegral)的返回，data.hcoin 为本次获得的H币
 */
public class GetHCoinRequestJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getRequestId() { return RequestId; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int hcoin;

        public int getHcoin() { return hcoin; }
    }
}
