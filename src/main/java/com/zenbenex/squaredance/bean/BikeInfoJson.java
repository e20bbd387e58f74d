/*
 * Wraps a reply with Code, Message and RequestId plus a nested DataBean holding four ride figures.
 * Each value has a plain getter and setter with no checks or conversion.
 */
package com.zenbenex.squaredance.bean;

/**
 * Description 骑行结果发送给后台，后台回复信息
 */


public class BikeInfoJson {
    /**
     * Code : 200
     * Message : succeed
     * RequestId : 5gMpuh8CW67ficsj
     * data : {"createTime":1524401382816,"userId":3,"cyclingDate":1524321431261,
     * "cyclingTime":449,"cyclingCount":1,"distance":60000,"calorie":2700,"isDeleted":0,"id":3}
     */

    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }


    /**
     * The sample above lists nine data keys, among them createTime, userId, cyclingDate, isDeleted
     * and id, but this static nested class declares fields only for calorie, cycling count,
     * cycling time and distance, so nothing here holds the others; being static, it can be created
     * without an outer BikeInfoJson.
     */
    public static class DataBean {
        private int Calorie;
        private int CyclingCount;
        private int CyclingTime;
        private int Distance;

        public int getCyclingCount() {
            return CyclingCount;
        }

        public void setCyclingCount(int cyclingCount) {
            CyclingCount = cyclingCount;
        }

        public int getCyclingTime() {
            return CyclingTime;
        }

        public void setCyclingTime(int cyclingTime) {
            CyclingTime = cyclingTime;
        }

        public int getDistance() {
            return Distance;
        }

        public void setDistance(int distance) {
            Distance = distance;
        }

        public int getCalorie() {
            return Calorie;
        }

        public void setCalorie(int calorie) {
            Calorie = calorie;
        }
    }
}
