/*
 * Shows the web page whose URL arrives in the "resultInfo" extra and lets the user share that URL.
 * onCreate loads the page, wires the share icon to share() and the back area to finish. share()
 * opens the share dialog and, at most once per calendar day while a token is stored, records share
 * points through InsertUserIntegralUtil, using the "shareWnTime" preference as the date guard.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.ResultInfo;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;

import java.util.Calendar;
import java.util.HashMap;

public class WebActivity extends Activity {

    private WebView webView;
    private ImageView shareButton;
    private RelativeLayout backLayout;

    private ResultInfo resultInfo;

    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.wv);
        shareButton = (ImageView) findViewById(R.id.iv_fx);
        backLayout = (RelativeLayout) findViewById(R.id.rl_web_back);

        // The "resultInfo" extra is required; without it, getUrl throws a null pointer exception
        // during onCreate.
        resultInfo = (ResultInfo) getIntent().getSerializableExtra("resultInfo");

        applyStatusBarColor();

        Log.i("webviewUrl", resultInfo.getUrl());
        webView.loadUrl(resultInfo.getUrl());


        shareButton.setOnClickListener(shareClickListener);
        // The token is read once at creation; share() checks it only for null.
        token = SPUtil.getString(this, "token");
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                WebActivity.this.finish();
            }
        });
    }

    private void applyStatusBarColor() {
        StatusBarUtils.setColor(this,
                getResources().getColor(R.color.header_bg));
    }

    /**
     * 绑定分享点击事件
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            share();// 分享
        }
    };

    // 分享
    private void share() {

        // 初始化分享
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("8H-办公室里的私人微运动助手");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(resultInfo.getUrl());
        // text是分享文本
        oks.setText("全城的职场精英都在【8H】做微运动，你呢？");
        oks.setUrl(resultInfo.getUrl());
        // comment我对这条分享的评论
        oks.setComment("全城的职场精英都在【8H】做微运动，你呢？");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(resultInfo.getUrl());
        // 分享回调
        oks.setCallback(shareCallback);
        // Points are recorded right after the dialog opens, whatever the user then does, because
        // shareCallback ignores every outcome.
        oks.show(this);

        // 每天只记录一次分享积分
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // This key packs the year, the zero-based month and the day of the month, so each date
        // gives its own number.
        int day = year * 10000 + month * 100 + calendar.get(Calendar.DAY_OF_MONTH);

        Log.i("data", SPUtil.getInt(this, "shareWnTime") + "");

        // A second share on the same day finds the stored date equal to today and skips the award.
        // The date is written before the call, so a failed award is not retried that day.
        if (token != null && SPUtil.getInt(this, "shareWnTime") != day) {// 不为空
            Log.i("day", day + "");
            SPUtil.put(this, "shareWnTime", day);// 分享日期
            InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 6, 0, 0);
        }
    }


    /**
     * All three callbacks are empty, so the share result changes nothing in this activity.
     */
    private PlatformActionListener shareCallback = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> result) {
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };
}
