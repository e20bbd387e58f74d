/*
 * Holds one reply's list data: a total page count and three separate ActivityListInfo lists, kept
 * side by side with no merging, sorting or filtering.
 */
package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * Description 广场舞活动列表的data数据
 */

public class ActivityListData {
    private int total_page;
    private List<ActivityListInfo> waitlist;
    private List<ActivityListInfo> joininglist;
    private List<ActivityListInfo> oldjoinlist;

    /**
     * Stores the three list references as given, so later changes to a passed list show through
     * the getters.
     */
    public ActivityListData(int total_page, List<ActivityListInfo> waitlist, List<ActivityListInfo> joininglist, List<ActivityListInfo> oldjoinlist) {
        this.total_page = total_page;
        this.waitlist = waitlist;
        this.joininglist = joininglist;
        this.oldjoinlist = oldjoinlist;
    }

    /**
     * Leaves total_page 0 and all three lists null, so the getters return null rather than empty
     * lists in that state.
     */
    public ActivityListData() {

    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public List<ActivityListInfo> getWaitlist() {
        return waitlist;
    }

    public void setWaitlist(List<ActivityListInfo> waitlist) {
        this.waitlist = waitlist;
    }

    public List<ActivityListInfo> getJoininglist() {
        return joininglist;
    }

    public void setJoininglist(List<ActivityListInfo> joininglist) {
        this.joininglist = joininglist;
    }

    public List<ActivityListInfo> getOldjoinlist() {
        return oldjoinlist;
    }

    public void setOldjoinlist(List<ActivityListInfo> oldjoinlist) {
        this.oldjoinlist = oldjoinlist;
    }

    @Override
    public String toString() {
        // List fields print through List.toString, which calls each element's toString, and a list
        // left null prints as null.
        return "ActivityListData [total_page=" + total_page + ", waitlist=" + waitlist + ", joininglist=" + joininglist +
                ", oldjoinlist=" + oldjoinlist + "]";
    }
}
