package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 排行榜数据：当前用户的名字、积分、名次和榜单
 */
public class RankDataInfo {
    private String name;
    private int userintegral;
    private int userrank;
    private List<RankInfo> result;

    public String getName() { return name; }
    public int getUserintegral() { return userintegral; }
    public int getUserrank() { return userrank; }
    public List<RankInfo> getResult() { return result; }
}
