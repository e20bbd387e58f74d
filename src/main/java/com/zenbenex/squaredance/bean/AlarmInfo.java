package com.zenbenex.squaredance.bean;

/**
 * 闹钟（本地数据库 AlarmDBManager 保存），repeating_days 下标 0-6 为周日到周六
 */
public class AlarmInfo {
    private long id;
    private Integer hour;
    private Integer minute;
    private boolean[] repeating_days = new boolean[7];
    private boolean enable;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public Integer getHour() { return hour; }
    public void setHour(Integer hour) { this.hour = hour; }
    public Integer getMinute() { return minute; }
    public void setMinute(Integer minute) { this.minute = minute; }
    public boolean[] getRepeating_days() { return repeating_days; }
    public void setRepeating_days(boolean[] repeating_days) { this.repeating_days = repeating_days; }
    public boolean getRepeating_day(int day) { return repeating_days[day]; }
    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
}
