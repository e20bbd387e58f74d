package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 通讯录好友排行(/GetRankGCWList)
 */
public class MyFriendJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public String getMessage() { return Message; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() { return result; }

        public static class ResultBean {
            private int uid;
            private String name;
            private int rank;
            private int integral;
            private int dz;//被点赞数
            private boolean isdz;//我已给他点赞
            private boolean mydz;
            private String gcwname;
            private String img;
            private String cover;
            private String md5phone;

            public int getUid() { return uid; }
            public String getName() { return name; }
            public int getRank() { return rank; }
            public int getIntegral() { return integral; }
            public int getDz() { return dz; }
            public void setDz(int dz) { this.dz = dz; }
            public boolean isIsdz() { return isdz; }
            public void setIsdz(boolean isdz) { this.isdz = isdz; }
            public boolean isMydz() { return mydz; }
            public String getGcwname() { return gcwname; }
            public String getImg() { return img; }
            public String getCover() { return cover; }
            public String getMd5phone() { return md5phone; }
        }
    }
}
