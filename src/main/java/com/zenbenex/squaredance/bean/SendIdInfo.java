package com.zenbenex.squaredance.bean;

/**
 * 部门
 */
public class SendIdInfo {
    private String name;

    public String getName() { return name; }
}
