/*
 * Holds a list of ContentItem entries; setList stores the reference given and getList returns it,
 * null until set.
 */
package com.zenbenex.squaredance.bean;

import java.util.List;

public class BookInfo {
    private List<ContentItem> list;



    public void setList(List<ContentItem> list) {
        this.list = list;
    }

    public List<ContentItem> getList() {
        return list;
    }

}
