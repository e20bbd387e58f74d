package com.zenbenex.squaredance.bean;

import java.util.List;

public class EvaListData {
    private List<EvaList> result;

    public List<EvaList> getResult() { return result; }
}
