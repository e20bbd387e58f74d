/*
 * Mutable holder pairing an index, title and description with one SportItem; the fields read 0 and
 * null until set, and getItem returns the same reference that setItem stored.
 */
package com.zenbenex.squaredance;

public class SportSection {
    private int index;

    private String title;

    private String desc;

    private SportItem item;

    public SportSection() {

    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setItem(SportItem item) {
        this.item = item;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public SportItem getItem() {
        return item;
    }
}
