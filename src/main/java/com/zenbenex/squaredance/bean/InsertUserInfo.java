/*
 * Holds three plain ints per list entry: an id, a duration and a rating, stored by the setters
 * with no range checks.
 */
package com.zenbenex.squaredance.bean;

/**
 * 保存玩家活动数据回复的list
 */
public class InsertUserInfo {
    private int mid; //id
    /**
     * As an int of milliseconds it tops out at 2,147,483,647, about 24.8 days.
     */
    private int longtime;  //活动时间  毫秒
    private int perfect;   //活动评价  1-5

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getLongtime() {
        return longtime;
    }

    public void setLongtime(int longtime) {
        this.longtime = longtime;
    }

    public int getPerfect() {
        return perfect;
    }

    public void setPerfect(int perfect) {
        this.perfect = perfect;
    }
}
