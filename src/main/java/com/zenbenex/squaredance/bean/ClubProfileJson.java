package com.zenbenex.squaredance.bean;

/**
 * /JoinClub、/UpClubProfile、/UpUserReview 的返回
 */
public class ClubProfileJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String code;//俱乐部ID
        private String name;//俱乐部名称

        public String getCode() { return code; }
        public String getName() { return name; }
    }
}
