package com.zenbenex.squaredance.bean;

/**
 * 版本更新信息：最新版本号和安装包地址
 */
public class UpdateInfo {
    private String version;
    private String url;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
