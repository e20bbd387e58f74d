package com.zenbenex.squaredance.bean;

import java.util.Date;

/**
 * 服务器时间(/gettime)，time 由 Gson 按默认格式或 ISO-8601 解析
 */
public class ServerTimeJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private Date time;

        public Date getTime() { return time; }
    }
}
