package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * 动作分解(/getmovementelement)：每步的图片和说明
 */
public class SportDetailInfo {
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public int getCode() { return Code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<Result> result;

        public List<Result> getResult() { return result; }
    }

    public static class Result {
        private String img;
        private String instructions;

        public String getImg() { return img; }
        public String getInstructions() { return instructions; }
    }
}
