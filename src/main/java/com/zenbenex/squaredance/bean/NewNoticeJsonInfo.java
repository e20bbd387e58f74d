package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 消息列表(/getnoticelist)
 */
public class NewNoticeJsonInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() { return result; }

        public static class ResultBean {
            private int id;
            private int type;//1系统消息 4H币 5活动
            private int status;//0未领取/未参加 1已领取/已参加
            private int islook;//0未读 1已读
            private int hcoin;
            private String sendname;
            private String ctime;
            private String content;//type 4 时为 JSON 字符串

            public int getId() { return id; }
            public int getType() { return type; }
            public int getStatus() { return status; }
            public int getIslook() { return islook; }
            public int getHcoin() { return hcoin; }
            public String getSendname() { return sendname; }
            public String getCtime() { return ctime; }
            public String getContent() { return content; }
        }
    }
}
