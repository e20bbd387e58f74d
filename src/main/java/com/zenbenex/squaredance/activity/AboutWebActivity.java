/*
 * Hosts a web page inside the screen. onCreate inflates the layout, starts loading a fixed address
 * in the WebView, and adjusts its settings for fitting, scripts and zoom. It then wires the back
 * area to finish the activity.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

public class AboutWebActivity extends Activity {
    private WebView webView;
    private RelativeLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_web);

        webView = (WebView) findViewById(R.id.wv_about);
        backButton = (RelativeLayout) findViewById(R.id.rl_about_web_back);
        //加载url
        webView.loadUrl("http://www.vendor.example");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Overview mode, together with the wide viewport set below, makes the page open zoomed out
        // so that its width fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        //设置支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //支持页面变大
        webView.getSettings().setSupportZoom(true);
        //允许缩放
        webView.getSettings().setBuiltInZoomControls(true);
        // With a wide viewport, the page's viewport meta tag or a desktop-width layout decides the
        // layout width, rather than the screen width.
        webView.getSettings().setUseWideViewPort(true);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
