/*
 * Wraps a reply whose payload is an EvaHistoryData, next to the Code, Message and RequestId fields
 * shared with the other reply wrappers in this package.
 */
package com.zenbenex.squaredance.bean;

public class EvaHistoryJson {
    private int Code;//200是成功
    private String Message;//message=succeed
    private String RequestId;//KkJdO-ncwSgWvzbu
    /**
     * No constructor is declared, so the implicit one leaves this null and Code 0 until the
     * setters run.
     */
    private EvaHistoryData data;

    public int getCode() { return this.Code; }
    public void setCode(int value) { this.Code = value; }

    public String getMessage() { return this.Message; }
    public void setMessage(String value) { this.Message = value; }

    public String getRequestId() { return this.RequestId; }
    public void setRequestId(String value) { this.RequestId = value; }

    public EvaHistoryData getData() { return this.data; }
    public void setData(EvaHistoryData value) { this.data = value; }
}
