/*
 * Wraps a reply carrying a DataInfo payload with the same Code, Message and RequestId trio as the
 * other wrappers; the setters are declared before the getters but act as plain field accessors.
 */
package com.zenbenex.squaredance.bean;

/**
 * 引导页新手教程返回消息
 */

public class JsonResInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private DataInfo data;
    public void setCode(int Code) {
         this.Code = Code;
     }

    public void setMessage(String Message) {
         this.Message = Message;
     }

    public void setRequestId(String RequestId) {
         this.RequestId = RequestId;
     }

    public void setData(DataInfo data) {
         this.data = data;
     }

    public int getCode() {
         return Code;
     }

    public String getMessage() {
         return Message;
     }

    public String getRequestId() {
         return RequestId;
     }

    public DataInfo getData() {
         return data;
     }
}
