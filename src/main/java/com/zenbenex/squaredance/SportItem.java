/*
 * Plain mutable data holder for one exercise entry: thirteen fields, nine strings and four ints,
 * each read and written through its own getter and setter, with no validation or derived values.
 */
package com.zenbenex.squaredance;

public class SportItem {
    private int id, type, interval, num;
    private String name, gif, png, place, profiles, btText, mediaUrl, subtitle, remark;

    /**
     * After this constructor every int reads 0 and every string reads null until the matching
     * setter is called.
     */
    public SportItem(){}

    /**
     * The argument order differs from the field declarations: id comes first, then the nine
     * strings, and interval, num and type come last, so positional calls must follow this order
     * rather than the field list. A call with interval 1800, num 150 and type 0 stores exactly
     * those values, unchanged.
     */
    public SportItem(int id, String name, String gif, String png, String place, String profiles, String btText, String mediaUrl, String subtitle, String remark, int interval, int num, int type) {
        this.id = id;
        this.name = name;
        this.gif = gif;
        this.png = png;
        this.place = place;
        this.profiles = profiles;
        this.btText = btText;
        this.mediaUrl = mediaUrl;
        this.subtitle = subtitle;
        this.remark = remark;
        this.interval = interval;
        this.num = num;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    /**
     * Setters store the value or reference as given; no null, range or duplicate check is made, so
     * any int, including negative ones, is accepted.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getProfiles() {
        return profiles;
    }

    public void setProfiles(String profiles) {
        this.profiles = profiles;
    }

    public String getBtText() {
        return btText;
    }

    public void setBtText(String btText) {
        this.btText = btText;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
