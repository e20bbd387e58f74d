package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 运动记录(/GetSportList)：每天一项，list1 为当天的每次运动，每次运动是一组动作记录
 */
public class GetSportListJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ResultBean> result;

        public List<ResultBean> getResult() { return result; }

        public static class ResultBean {
            private String date;
            private List<List<List1Bean>> list1;

            public String getDate() { return date; }
            public List<List<List1Bean>> getList1() { return list1; }

            public static class List1Bean {
                private String aname;//动作名
                private String mname;//运动项目(方案)名
                private String time;
                private int integral;
                private int score;
                private int perfect;

                public String getAname() { return aname; }
                public String getMname() { return mname; }
                public String getTime() { return time; }
                public int getIntegral() { return integral; }
                public int getScore() { return score; }
                public int getPerfect() { return perfect; }
            }
        }
    }
}
