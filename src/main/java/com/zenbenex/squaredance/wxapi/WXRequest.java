package com.zenbenex.squaredance.wxapi;

/**
 * 微信支付下单(/getorderinfo)的返回，data 为 null 表示无需支付
 */
public class WXRequest {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String appid;
        private String mch_id;//商户号
        private String prepay_id;//预支付交易会话标识
        private String nonce_str;

        public String getAppid() { return appid; }
        public String getMch_id() { return mch_id; }
        public String getPrepay_id() { return prepay_id; }
        public String getNonce_str() { return nonce_str; }
    }
}
