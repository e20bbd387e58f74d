/*
 * Base implementation of the xUtils common callback in which every method does nothing, so a
 * subclass can override only the events it cares about.
 */
package com.zenbenex.squaredance.utils.handle_http;

import org.xutils.common.Callback;

public class XhttpCallBack<ResultType> implements Callback.CommonCallback<ResultType>{

    /**
     * 解析结果的类型为T的对象
     * @param result
     */
    @Override
    public void onSuccess(ResultType result) {

    }

    /**
     * 解析失败
     * @param ex
     * @param isOnCallback
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    /**
     * 网络请求取消
     * @param cex
     */
    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

}
