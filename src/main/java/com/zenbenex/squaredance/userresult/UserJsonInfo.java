package com.zenbenex.squaredance.userresult;

/**
 * 用户信息返回，data 为 UserInfo
 */
public class UserJsonInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private UserInfo data;

    public int getCode() { return Code; }
    public UserInfo getUserInfo() { return data; }
}
