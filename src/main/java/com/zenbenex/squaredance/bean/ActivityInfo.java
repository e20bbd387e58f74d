/*
 * Carries seven text values and eight integers, built either in one call through the full
 * constructor or empty and then filled through setters. Every field is a String or an int, so
 * default Java serialization captures the whole object with no custom logic.
 */
package com.zenbenex.squaredance.bean;

import java.io.Serializable;

/**
 * 通过id请求活动详情的json的data数据结构
 *
 */
public class ActivityInfo implements Serializable {
    private String name;//活动名字
    private String stime;//活动开始时间
    private String etime;//活动结束时间
    private String gjctime;//报名截止时间
    private String company;//承办单位
    private String gjc;//关键词
    private String reward;//奖励

    private int aid;//活动编号
    private int day;//距离活动日期
    private int num;//参与人数
    private int hcoin;//活动可获得的积分
    /**
     * Neither the constructor nor setStatus checks the range, so any int is stored as given.
     */
    private int status;//活动状态(-1：已取消；0：待报名；1：报名中；2：报名已结束；3：正在进行；4已结束)
    private int cynum;//活动参与人数
    private int bmnum;//报名人数
    /**
     * Read and written through getNid and setNid, while the constructor takes it as lower-case
     * nid.
     */
    private int Nid;//我否报名参加，-1未报名，大于-1报名的人数

    /**
     * Parameters follow field order, the seven strings first and then the eight ints ending with
     * nid; swapping two adjacent int arguments such as num and hcoin still compiles, so callers
     * must match positions exactly.
     */
    public ActivityInfo(String name, String stime, String etime, String gjctime,
                        String company, String gjc, String reward, int aid, int day, int num,
                        int hcoin, int status, int cynum, int bmnum, int nid) {
        this.name = name;
        this.stime = stime;
        this.etime = etime;
        this.gjctime = gjctime;
        this.company = company;
        this.gjc = gjc;
        this.reward = reward;
        this.aid = aid;
        this.day = day;
        this.num = num;
        this.hcoin = hcoin;
        this.status = status;
        this.cynum = cynum;
        this.bmnum = bmnum;
        this.Nid = nid;
    }

    /**
     * Leaves every String null and every int 0, and 0 is not neutral here: status 0 reads as the
     * first listed waiting state, and Nid 0 falls on the signed-up side of its -1 rule, so an
     * object left partly unset still reports a real state and a sign-up.
     */
    public ActivityInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getGjctime() {
        return gjctime;
    }

    public void setGjctime(String gjctime) {
        this.gjctime = gjctime;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getGjc() {
        return gjc;
    }

    public void setGjc(String gjc) {
        this.gjc = gjc;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getHcoin() {
        return hcoin;
    }

    public void setHcoin(int hcoin) {
        this.hcoin = hcoin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCynum() {
        return cynum;
    }

    public void setCynum(int cynum) {
        this.cynum = cynum;
    }

    public int getBmnum() {
        return bmnum;
    }

    public void setBmnum(int bmnum) {
        this.bmnum = bmnum;
    }

    public int getNid() {
        return Nid;
    }

    public void setNid(int Nid) {
        this.Nid = Nid;
    }
}
