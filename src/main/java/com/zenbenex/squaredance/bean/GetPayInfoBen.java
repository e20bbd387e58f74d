package com.zenbenex.squaredance.bean;

/**
 * /GetActivityMoney 的返回，data.str 为付费说明，data 为 null 时提示 Message
 */
public class GetPayInfoBen {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String str;

        public String getStr() { return str; }
    }
}
