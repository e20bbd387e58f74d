package com.zenbenex.squaredance.db.info;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 各运动计划的动作缓存（本地表），keyPlace 为计划 id，id 为服务器的动作 id
 * 同一动作可属于多个计划，所以主键另用自增的 dbId
 */
@Table(name = "all_sport_list")
public class AllSportListDBInfo {
    @Column(name = "dbId", isId = true, autoGen = true)
    private int dbId;
    @Column(name = "keyPlace")
    private String keyPlace;
    @Column(name = "id")
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private int type;
    @Column(name = "interval")
    private int interval;
    @Column(name = "num")
    private int num;
    @Column(name = "png")
    private String png;
    @Column(name = "gif")
    private String gif;
    @Column(name = "place")
    private String place;
    @Column(name = "profiles")
    private String profiles;
    @Column(name = "bt_text")
    private String bt_text;
    @Column(name = "isvideo")
    private int isvideo;

    public String getKeyPlace() { return keyPlace; }
    public void setKeyPlace(String keyPlace) { this.keyPlace = keyPlace; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public String getPng() { return png; }
    public void setPng(String png) { this.png = png; }
    public String getGif() { return gif; }
    public void setGif(String gif) { this.gif = gif; }
    public String getPlace() { return place; }
    public void setPlace(String place) { this.place = place; }
    public String getProfiles() { return profiles; }
    public void setProfiles(String profiles) { this.profiles = profiles; }
    public String getBt_text() { return bt_text; }
    public void setBt_text(String bt_text) { this.bt_text = bt_text; }
    public int getIsvideo() { return isvideo; }
    public void setIsvideo(int isvideo) { this.isvideo = isvideo; }
}
