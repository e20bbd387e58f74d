package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 签到记录(/getcheckInlist)，result 按时间升序
 */
public class MySignJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int num;//签到天数
        private List<MySignInfo> result;

        public int getNum() { return num; }
        public List<MySignInfo> getResult() { return result; }
    }
}
