package com.zenbenex.squaredance.inteface;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 文件下载/上传进度回调，各方法默认空实现，使用者按需重写
 */
public class MyProgressCallBack<T> implements Callback.ProgressCallback<File> {

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void onSuccess(File result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
