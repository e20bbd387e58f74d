package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 我的积分：总经验值、签到天数和今天的积分记录
 */
public class ScoreInfo {
    private int integraltotal;
    private int innum;
    private List<ScroeDetailInfo> result;

    public int getIntegraltotal() { return integraltotal; }
    public int getInnum() { return innum; }
    public List<ScroeDetailInfo> getResult() { return result; }
}
