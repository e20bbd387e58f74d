package com.zenbenex.squaredance.bean;

/**
 * 提现进度(/gettxinfo)，data.status 1 为已到账
 */
public class WithdrawalingJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int status;

        public int getStatus() { return status; }
    }
}
