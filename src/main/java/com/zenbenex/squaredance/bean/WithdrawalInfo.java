package com.zenbenex.squaredance.bean;

/**
 * 提现记录一项：status 0审核中 1成功 其他失败，money 单位分
 */
public class WithdrawalInfo {
    private int money;
    private int status;
    private String txtime;//申请时间
    private String cgtime;//到账时间

    public int getMoney() { return money; }
    public int getStatus() { return status; }
    public String getTxtime() { return txtime; }
    public String getCgtime() { return cgtime; }
}
