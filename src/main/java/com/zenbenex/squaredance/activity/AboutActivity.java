package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenbenex.squaredance.R;

/**
 * 关于页面：产品介绍、常见问题、服务条款和官方网站四个入口，返回栏关闭本页。
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((RelativeLayout) findViewById(R.id.rl_about_back)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_about_introduce)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_about_faq)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_about_clause)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_about_website)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about_back:
                finish();
                break;
            case R.id.rl_about_introduce:
                startActivity(new Intent(this, IntroduceActivity.class));
                break;
            case R.id.rl_about_faq:
                startActivity(new Intent(this, FaqActivity.class));
                break;
            case R.id.rl_about_clause:
                startActivity(new Intent(this, ClauseActivity.class));
                break;
            case R.id.rl_about_website:
                startActivity(new Intent(this, AboutWebActivity.class));
                break;
            default:
                break;
        }
    }
}
