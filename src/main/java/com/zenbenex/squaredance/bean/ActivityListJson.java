/*
 * Wraps a reply that pairs Code, Message and RequestId with an ActivityListData page.
 */
package com.zenbenex.squaredance.bean;

/**
 * Description 广场舞活动列表http回复
 */

public class ActivityListJson {
    private int Code;
    private String Message;
    private String RequestId;
    private ActivityListData data;

    /**
     * The capitalised fields are assigned without this. because the lower-case parameters do not
     * shadow them, while data needs this. since its parameter shares its name.
     */
    public ActivityListJson(int code, String message, String requestId, ActivityListData data) {
        Code = code;
        Message = message;
        RequestId = requestId;
        this.data = data;
    }

    public ActivityListJson() {

    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public ActivityListData getData() {
        return data;
    }

    public void setData(ActivityListData data) {
        this.data = data;
    }
}
