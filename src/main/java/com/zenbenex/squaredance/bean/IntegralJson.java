/*
 * Wraps a reply whose data is an IntegralInfo, beside the Code, Message and RequestId fields used
 * by the other reply wrappers in this package.
 */
package com.zenbenex.squaredance.bean;

/**
 * 请求玩家活动详情
 *
 */
public class IntegralJson {
    private int Code;//200是成功
    private String Message;//message=succeed
    private String RequestId;//KkJdO-ncwSgWvzbu
    /**
     * Only the implicit constructor exists, so this stays null until setData runs.
     */
    private IntegralInfo data;

    public int getCode() { return this.Code; }
    public void setCode(int value) { this.Code = value; }

    public String getMessage() { return this.Message; }
    public void setMessage(String value) { this.Message = value; }

    public String getRequestId() { return this.RequestId; }
    public void setRequestId(String value) { this.RequestId = value; }

    public IntegralInfo getData() { return this.data; }
    public void setData(IntegralInfo value) { this.data = value; }
}
