package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 提现记录(/txlist)
 */
public class WithdrawalJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<WithdrawalInfo> result;

        public List<WithdrawalInfo> getResult() { return result; }
    }
}
