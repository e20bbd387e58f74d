/*
 * Pairs a booktitle string with a bookinfo string; the title is written through setBooktitile and
 * read through getBooktitle.
 */
package com.zenbenex.squaredance.bean;

public class ContentItem {
    private   String booktitle;
    private   String bookinfo;

    public void setBooktitile(String booktitile) {
        this.booktitle = booktitile;
    }

    public String getBooktitle() {
        return booktitle;
    }

    public void setBookinfo(String bookinfo) {
        this.bookinfo = bookinfo;
    }

    public String getBookinfo() {
        return bookinfo;
    }
}
