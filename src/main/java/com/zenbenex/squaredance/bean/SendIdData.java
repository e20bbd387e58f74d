package com.zenbenex.squaredance.bean;

import java.util.List;

public class SendIdData {
    private String cname;//俱乐部名称
    private List<SendIdInfo> result;

    public String getCname() { return cname; }
    public List<SendIdInfo> getResult() { return result; }
}
