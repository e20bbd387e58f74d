/*
 * Wraps a reply whose Code, Message and RequestId describe the outcome and whose data holds an
 * ActivityInfo.
 */
package com.zenbenex.squaredance.bean;

/**
 * 通过id请求活动详情的json结构
 */
public class ActivityJson {
    private int Code;//200是成功
    private String Message;//message=succeed
    private String RequestId;//KkJdO-ncwSgWvzbu
    /**
     * Only the implicit constructor exists, so this stays null until setData runs and callers must
     * null-check getData().
     */
    private ActivityInfo data;

    public int getCode() { return this.Code; }
    public void setCode(int value) { this.Code = value; }

    public String getMessage() { return this.Message; }
    public void setMessage(String value) { this.Message = value; }

    public String getRequestId() { return this.RequestId; }
    public void setRequestId(String value) { this.RequestId = value; }

    public ActivityInfo getData() { return this.data; }
    public void setData(ActivityInfo value) { this.data = value; }
}
