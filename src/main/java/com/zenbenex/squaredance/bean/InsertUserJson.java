/*
 * Carries the values sent when saving a player's activity: the token, activity id and type, points
 * earned, a list of InsertUserInfo entries, an overall duration and rating, six ride metrics and
 * the device identify string. Every setter stores its value unchecked, so ranges such as type 1 to
 * 3 or rating 1 to 5 are left to the caller.
 */
package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 保存玩家活动数据
 */
public class InsertUserJson {
    private String token;   //token
    private int id;     //活动id
    private int type;   //活动类型  1课程 2舞区 3广场舞
    private int integral; //所得积分
    /**
     * Stored as the given reference, so the getter hands back the same list object; null until
     * setList is called.
     */
    private List<InsertUserInfo> list;
    /**
     * Same int limit as InsertUserInfo: at most 2,147,483,647 ms, about 24.8 days.
     */
    private int longtime;  //活动时间  毫秒
    private int perfect;   //活动评价  1-5
    /**
     * The six ride values are capitalised fields whose accessors use the usual camel case, for
     * example getCyclingTime and setCyclingTime.
     */
    private int CyclingTime;//时长
    private int Distance;//距离
    private int Pace;//配速
    private int Speed;//时速
    private int Heart;//心率
    private int Calorie;//卡路里
    private String identify;//手机唯一标识

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public int getCyclingTime() {
        return CyclingTime;
    }

    public void setCyclingTime(int cyclingTime) {
        CyclingTime = cyclingTime;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public int getPace() {
        return Pace;
    }

    public void setPace(int pace) {
        Pace = pace;
    }

    public int getSpeed() {
        return Speed;
    }

    public void setSpeed(int speed) {
        Speed = speed;
    }

    public int getHeart() {
        return Heart;
    }

    public void setHeart(int heart) {
        Heart = heart;
    }

    public int getCalorie() {
        return Calorie;
    }

    public void setCalorie(int calorie) {
        Calorie = calorie;
    }

    public int getLongtime() {
        return longtime;
    }

    public void setLongtime(int longtime) {
        this.longtime = longtime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getPerfect() {
        return perfect;
    }

    public void setPerfect(int perfect) {
        this.perfect = perfect;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<InsertUserInfo> getList() {
        return list;
    }

    public void setList(List<InsertUserInfo> list) {
        this.list = list;
    }
}
