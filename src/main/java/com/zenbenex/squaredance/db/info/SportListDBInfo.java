package com.zenbenex.squaredance.db.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 当前运动计划里的动作（本地表），id 为服务器的动作 id，主键 dbId 自增
 * Parcelable：作为 Intent/Bundle 的附加数据在界面间传递
 */
@Table(name = "sport_list")
public class SportListDBInfo implements Parcelable {
    @Column(name = "dbId", isId = true, autoGen = true)
    private int dbId;
    @Column(name = "id")
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private int type;
    @Column(name = "interval")
    private int interval;
    @Column(name = "num")
    private int num;
    @Column(name = "png")
    private String png;
    @Column(name = "gif")
    private String gif;
    @Column(name = "place")
    private String place;
    @Column(name = "profiles")
    private String profiles;
    @Column(name = "isvideo")
    private int isvideo;

    public SportListDBInfo() {
    }

    protected SportListDBInfo(Parcel in) {
        dbId = in.readInt();
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        interval = in.readInt();
        num = in.readInt();
        png = in.readString();
        gif = in.readString();
        place = in.readString();
        profiles = in.readString();
        isvideo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dbId);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(interval);
        dest.writeInt(num);
        dest.writeString(png);
        dest.writeString(gif);
        dest.writeString(place);
        dest.writeString(profiles);
        dest.writeInt(isvideo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SportListDBInfo> CREATOR = new Creator<SportListDBInfo>() {
        @Override
        public SportListDBInfo createFromParcel(Parcel in) {
            return new SportListDBInfo(in);
        }

        @Override
        public SportListDBInfo[] newArray(int size) {
            return new SportListDBInfo[size];
        }
    };

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public void setPng(String png) { this.png = png; }
    public String getGif() { return gif; }
    public void setGif(String gif) { this.gif = gif; }
    public void setPlace(String place) { this.place = place; }
    public void setProfiles(String profiles) { this.profiles = profiles; }
    public void setIsvideo(int isvideo) { this.isvideo = isvideo; }
}
