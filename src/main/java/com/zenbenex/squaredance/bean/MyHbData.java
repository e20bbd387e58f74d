/*
 * Holds the data part of the MyHbJson reply: a total count, a page count and the list of MyHbInfo
 * records.
 */
package com.zenbenex.squaredance.bean;

import java.util.List;

public class MyHbData {
    private int hcoincount;  //积分总数
    private int total_page;  //总页数
    /**
     * Null until setResult runs; the class declares no constructor that fills it.
     */
    private List<MyHbInfo> result;

    public int getHcoincount() {
        return hcoincount;
    }

    public void setHcoincount(int hcoincount) {
        this.hcoincount = hcoincount;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public List<MyHbInfo> getResult() {
        return result;
    }

    public void setResult(List<MyHbInfo> result) {
        this.result = result;
    }
}
