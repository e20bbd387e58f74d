package com.zenbenex.squaredance.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zenbenex.squaredance.bean.UpdateInfo;
import com.zenbenex.squaredance.utils.XUtil;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检查更新：向服务器取当前版本信息 GET <服务器地址>/update.json，如{"version":"1.0","url":"http://.../app.apk"}
 * 同步请求，要在子线程里调用
 */
public class UpdateInfoService {

    private Context context;

    public UpdateInfoService(Context context) {
        this.context = context;
    }

    /**
     * 取不到时返回version为null的UpdateInfo(视为没有更新)，欢迎页照常进入下一页
     */
    public UpdateInfo getUpdateInfo() {
        RequestParams params = new RequestParams(XUtil.getBaseUrl() + "/update.json");
        try {
            String result = x.http().getSync(params, String.class);
            UpdateInfo updateInfo = new Gson().fromJson(result, UpdateInfo.class);
            if (updateInfo != null) {
                return updateInfo;
            }
        } catch (Throwable e) {
            Log.i("update", "检查更新失败: " + e);
        }
        return new UpdateInfo();
    }
}
