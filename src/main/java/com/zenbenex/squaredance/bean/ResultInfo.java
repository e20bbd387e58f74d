package com.zenbenex.squaredance.bean;

import java.io.Serializable;

/**
 * 要打开并分享的网页，作为 Intent 附加数据 "resultInfo" 传给 WebActivity
 */
public class ResultInfo implements Serializable {
    private String url;

    public String getUrl() { return url; }
}
