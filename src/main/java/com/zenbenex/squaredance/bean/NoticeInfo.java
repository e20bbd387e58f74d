package com.zenbenex.squaredance.bean;

/**
 * 消息一项，只用到是否已读
 */
public class NoticeInfo {
    private int islook;//0未读 1已读

    public int getIslook() { return islook; }
}
