package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 消息列表，用于判断有无未读消息
 */
public class NoticeJsonInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private NoticeDataInfo data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public NoticeDataInfo getNoticeDataInfo() { return data; }

    public static class NoticeDataInfo {
        private List<NoticeInfo> result;

        public List<NoticeInfo> getResult() { return result; }
    }
}
