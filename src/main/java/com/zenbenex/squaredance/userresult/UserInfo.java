package com.zenbenex.squaredance.userresult;

/**
 * 用户的 token 信息
 */
public class UserInfo {
    private int id;
    private String token;
    private String timeout;//token 过期时间
    private String registertime;

    public int getId() { return id; }
    public String getToken() { return token; }
    public String getTimeout() { return timeout; }
    public String getRegistertime() { return registertime; }
}
