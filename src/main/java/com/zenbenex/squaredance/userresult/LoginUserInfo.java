package com.zenbenex.squaredance.userresult;

/**
 * 登录(/login、/wxlogin、/QQLogin)的返回：token 及用户和所属俱乐部信息
 */
public class LoginUserInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int id;
        private String token;
        private String timeout;//token 过期时间
        private String registertime;
        private String phone;
        private String name;
        private String wxname;
        private String md5phone;
        private String companyAdminName;//俱乐部名称
        private int companyAdminCode;//俱乐部ID，0 为未加入
        private int isCompanyAdmin;//1 为俱乐部管理员
        private int isReview;//1 为已通过审核

        public int getId() { return id; }
        public String getToken() { return token; }
        public String getTimeout() { return timeout; }
        public String getRegistertime() { return registertime; }
        public String getPhone() { return phone; }
        public String getName() { return name; }
        public String getWxname() { return wxname; }
        public String getMd5phone() { return md5phone; }
        public String getCompanyAdminName() { return companyAdminName; }
        public int getCompanyAdminCode() { return companyAdminCode; }
        public int getIsCompanyAdmin() { return isCompanyAdmin; }
        public int getIsReview() { return isReview; }
    }
}
