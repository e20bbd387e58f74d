/*
 * Wraps the MyHbData reply alongside Code, Message and RequestId, as the sample above shows.
 */
package com.zenbenex.squaredance.bean;

public class MyHbJson {
    /**
     * Code : 200
     * Message : succeed
     * RequestId : uMVVH4p4BGy1g44M
     * data : {"hcoincount":10,"result":[{"aid":"华强北活动","sm":"","hcoin":10,
     *"time":"2017/8/2 21:52:15"}],"total_page":1}
     */

    private int Code;
    private String Message;
    private String RequestId;
    /**
     * In the sample, hcoincount is 10, the one result entry's hcoin is also 10, and total_page is
     * 1; the class itself does no summing or checking.
     */
    private MyHbData data;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String RequestId) {
        this.RequestId = RequestId;
    }

    public MyHbData getData() {
        return data;
    }

    public void setData(MyHbData data) {
        this.data = data;
    }
}
