package com.zenbenex.squaredance.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 运动计划库里的一个计划（本地表），由 SportLibraryBean 的结果生成，type "5"
 */
@Table(name = "sport_item")
public class SportItemBean {
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "label")
    private String label;
    @Column(name = "img")
    private String img;
    @Column(name = "value")
    private String value;
    @Column(name = "type")
    private String type;
    @Column(name = "infourl")
    private String infourl;
    @Column(name = "isvideo")
    private int isvideo;
    @Column(name = "headerurl")
    private String headerurl;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public void setValue(String value) { this.value = value; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getInfourl() { return infourl; }
    public void setInfourl(String infourl) { this.infourl = infourl; }
    public void setIsvideo(int isvideo) { this.isvideo = isvideo; }
    public String getHeaderurl() { return headerurl; }
    public void setHeaderurl(String headerurl) { this.headerurl = headerurl; }
}
