package com.zenbenex.squaredance.dao;

/**
 * 一对键值，签到记录用日期(yyyy-MM-dd)作 name
 */
public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
