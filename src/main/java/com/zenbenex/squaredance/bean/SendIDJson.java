package com.zenbenex.squaredance.bean;

/**
 * 俱乐部的部门列表(/getdepartmentlist)
 */
public class SendIDJson {
    private int Code;
    private String Message;
    private String RequestId;
    private SendIdData data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public SendIdData getData() { return data; }
}
