package com.zenbenex.squaredance.bean;

/**
 * 排行榜一项
 */
public class RankInfo {
    private int rank;
    private String name;
    private String integral;

    public int getRank() { return rank; }
    public String getName() { return name; }
    public String getIntegral() { return integral; }
}
