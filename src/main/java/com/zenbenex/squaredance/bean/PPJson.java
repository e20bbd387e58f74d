package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 登录后取回的我的运动计划(/GetUserMovementStore)：计划 id 和它的动作
 */
public class PPJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int msid;//计划 id
        private List<SportInfo> result;

        public int getMsid() { return msid; }
        public List<SportInfo> getResult() { return result; }
    }
}
