/*
 * Holds one record: aname, aid and sm as text, hcoin as an int and time as a string kept unparsed.
 */
package com.zenbenex.squaredance.bean;

/**
 * 我的红币和积分
 */

public class MyHbInfo {
    /**
     * Not set by the four-argument constructor, so it stays null unless setAname is called; the
     * sample reply in MyHbJson has no aname key, so a record like that sample leaves it null while
     * aid carries the source text.
     */
    private String aname;
    private String aid;  //得分来源
    private String sm;    //兑换商品
    private int hcoin;    //得分
    private String time;   //日期

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public MyHbInfo() {
        super();
    }

    public MyHbInfo(String aid, String sm, int hcoin, String time) {
        super();
        this.aid = aid;
        this.sm = sm;
        this.hcoin = hcoin;
        this.time = time;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public int getHcoin() {
        return hcoin;
    }

    public void setHcoin(int hcoin) {
        this.hcoin = hcoin;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
