package com.zenbenex.squaredance.bean;

import java.util.List;

public class EvaHistoryData {
    private List<EvaHistoryInfo> result;

    public List<EvaHistoryInfo> getResult() { return result; }
}
