package com.zenbenex.squaredance.bean;

import com.zenbenex.squaredance.utils.handle_http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * 运动计划库(/GetMovementKeyWord)
 */
@HttpResponse(parser = JsonResponseParser.class)
public class SportLibraryBean {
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
            private int id;
            private String label;
            private String img;
            private String headerurl;
            private String infourl;
            private int isvideo;
            private String value;

            public int getId() { return id; }
            public String getLabel() { return label; }
            public String getImg() { return img; }
            public String getHeaderurl() { return headerurl; }
            public String getInfourl() { return infourl; }
            public int getIsvideo() { return isvideo; }
            public String getValue() { return value; }
        }
    }
}
