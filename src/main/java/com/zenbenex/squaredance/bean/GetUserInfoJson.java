package com.zenbenex.squaredance.bean;

/**
 * 当前用户资料(/getuserext)
 */
public class GetUserInfoJson {
    private int Code;
    private String Message;
    private String RequestId;
    private GetUserInfo data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public GetUserInfo getData() { return data; }

    public static class GetUserInfo {
        private String name;
        private String wxname;
        private String phone;
        private String sex;//"1"男 "2"女
        private String birthday;
        private String height;
        private String weight;
        private String profession;
        private String company;
        private String department;
        private String code;//俱乐部ID
        private String coverurl;
        private int isphone;
        private int iswx;
        private int isgzh;
        private int isreview;

        public String getName() { return name; }
        public String getWxname() { return wxname; }
        public String getPhone() { return phone; }
        public String getSex() { return sex; }
        public String getBirthday() { return birthday; }
        public String getHeight() { return height; }
        public String getWeight() { return weight; }
        public String getProfession() { return profession; }
        public String getCompany() { return company; }
        public String getDepartment() { return department; }
        public String getCode() { return code; }
        public String getCoverurl() { return coverurl; }
        public int getIsphone() { return isphone; }
        public int getIswx() { return iswx; }
        public int getIsgzh() { return isgzh; }
        public int getIsreview() { return isreview; }
    }
}
