/*
 * Wraps a reply carrying an EvaListData payload together with the Code, Message and RequestId
 * fields shared with the other reply wrappers in this package.
 */
package com.zenbenex.squaredance.bean;

public class EvaListJson {
    private int Code;
    private String Message;
    private String RequestId;
    /**
     * Null until setData runs, since only the implicit constructor exists.
     */
    private EvaListData data;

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

    public EvaListData getData() {
        return data;
    }

    public void setData(EvaListData data) {
        this.data = data;
    }
}
