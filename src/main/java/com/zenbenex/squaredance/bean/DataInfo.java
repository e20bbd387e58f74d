package com.zenbenex.squaredance.bean;

/**
 * JsonResInfo 的 data，提现(/tx)时带回提现单号 mno
 */
public class DataInfo {
    private String mno;

    public String getMno() { return mno; }
}
