package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 计划的动作列表(/GetMovementlist)
 */
public class SportJsonInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private SportDataInfo data;

    public int getCode() { return Code; }
    public SportDataInfo getSportDataInfo() { return data; }

    public static class SportDataInfo {
        private List<SportInfo> sportresult;

        public List<SportInfo> getSportresult() { return sportresult; }
    }
}
