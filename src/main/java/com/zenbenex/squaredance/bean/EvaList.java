package com.zenbenex.squaredance.bean;

import java.io.Serializable;

/**
 * 测评列表一项：封面图和测评网页地址（作为 Intent 附加数据 "evaList" 传递）
 */
public class EvaList implements Serializable {
    private String img;
    private String url;

    public String getImg() { return img; }
    public String getUrl() { return url; }
}
