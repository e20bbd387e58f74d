package com.zenbenex.squaredance.bean;

import java.io.Serializable;

/**
 * 一个动作（/GetMovementlist 的 sportresult、/GetUserMovementStore 的 result 里的一项）
 * gif 实为视频地址；batchDownload、downloadProgress 只在本地下载时使用，服务器不发
 */
public class SportInfo implements Serializable {
    private int id;
    private String name;
    private int type;
    private int interval;
    private int num;
    private String png;
    private String gif;
    private String place;
    private String profiles;
    private String bt_text;//按钮文字，如"立即下载"
    private int isvideo;
    private boolean batchDownload;//正在批量下载
    private int downloadProgress;//下载进度 0-100

    public SportInfo(int id, String name, int type, int interval, int num, String png, String gif,
                     String place, String profiles, String bt_text, int isvideo) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.interval = interval;
        this.num = num;
        this.png = png;
        this.gif = gif;
        this.place = place;
        this.profiles = profiles;
        this.bt_text = bt_text;
        this.isvideo = isvideo;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getType() { return type; }
    public int getInterval() { return interval; }
    public int getNum() { return num; }
    public String getPng() { return png; }
    public String getGif() { return gif; }
    public String getPlace() { return place; }
    public String getProfiles() { return profiles; }
    public String getBt_text() { return bt_text; }
    public void setBt_text(String bt_text) { this.bt_text = bt_text; }
    public int getIsvideo() { return isvideo; }
    public void setBatchDownload(boolean batchDownload) { this.batchDownload = batchDownload; }
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
}
