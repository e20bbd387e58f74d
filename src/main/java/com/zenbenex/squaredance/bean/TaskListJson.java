package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 某天的任务完成情况(/GetDateIntegral)
 */
public class TaskListJson {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<TaskListInfo> result;

        public List<TaskListInfo> getResult() { return result; }
    }
}
