package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 运动记录按天分组：日期、是否当天的第一组、当天的动作记录
 */
public class DaySportInfo {
    private String date;
    private boolean first;
    private List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public boolean isFirst() { return first; }
    public void setFirst(boolean first) { this.first = first; }
    public List<GetSportListJson.DataBean.ResultBean.List1Bean> getDaylist() { return daylist; }
    public void setDaylist(List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist) { this.daylist = daylist; }
}
