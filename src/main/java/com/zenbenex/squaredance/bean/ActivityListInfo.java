package com.zenbenex.squaredance.bean;

/**
 * /getactivitylist 里 waitlist/joininglist/oldjoinlist 的一项：活动信息加上收费和报名情况
 */
public class ActivityListInfo extends ActivityInfo {
    private int money;//费用，money/10 为H币
    private int ismoney;//0免费，非0收费
    private int days;//活动固定天数
    private String jointime;//报名时间
    private int orgid;

    public int getMoney() { return money; }
    public int getIsmoney() { return ismoney; }
    public int getDays() { return days; }
    public String getJointime() { return jointime; }
    public int getOrgid() { return orgid; }

    @Override
    public String toString() {
        return "ActivityListInfo [aid=" + getAid() + ", name=" + getName() + ", status=" + getStatus()
                + ", ismoney=" + ismoney + ", money=" + money + ", days=" + days + ", jointime=" + jointime + "]";
    }
}
