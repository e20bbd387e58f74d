/*
 * Stores seven values per player, settable one by one or all at once through the seven-argument
 * constructor, and prints them all in toString.
 */
package com.zenbenex.squaredance.bean;

/**
 * 获得所有玩家的信息的data数据结构
 *
 */
public class GetuseractionInfo {
    private int uid;//用户的id
    private String name;//用户昵称
    private int num;//活动积分
    private String png;//玩家头像
    private String gif;//玩家的动图
    private String place;//玩家所处舞区的名字
    private String profiles;//俱乐部信息

    /**
     * Leaves uid and num at 0 and the five strings null.
     */
    public GetuseractionInfo() {
    }

    /**
     * Arguments follow field order uid, name, num, png, gif, place, profiles; the explicit super()
     * only runs Object's constructor and changes nothing.
     */
    public GetuseractionInfo(int uid, String name, int num, String png, String gif, String place, String profiles) {
        super();
        this.uid = uid;
        this.name = name;
        this.num = num;
        this.png = png;
        this.gif = gif;
        this.place = place;
        this.profiles = profiles;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getProfiles() {
        return profiles;
    }

    public void setProfiles(String profiles) {
        this.profiles = profiles;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration order and shows null for any unset string, so a
        // new empty instance prints uid=0, name=null and so on.
        return "GetuseractionInfo [uid=" + uid + ", name=" + name + ", num=" + num + ", png=" + png + ", gif=" + gif + ", place=" + place
                +", profiles=" + profiles+ "]";
    }

}
