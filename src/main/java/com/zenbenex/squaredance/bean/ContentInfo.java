/*
 * Holds four values with matching getters and setters: an integer HCoin, a Name, and STime and
 * ETime kept as raw strings, with no parsing and no ordering check between the two times.
 */
package com.zenbenex.squaredance.bean;

public class ContentInfo {
    private int HCoin;
    private String Name;
    private String STime;
    private String ETime;

    public int getHCoin() {
        return HCoin;
    }

    public void setHCoin(int HCoin) {
        this.HCoin = HCoin;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getSTime() {
        return STime;
    }

    public void setSTime(String STime) {
        this.STime = STime;
    }

    public String getETime() {
        return ETime;
    }

    public void setETime(String ETime) {
        this.ETime = ETime;
    }
}
