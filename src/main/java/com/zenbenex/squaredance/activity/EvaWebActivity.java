/*
 * Opens an evaluation page in a WebView. The EvaList passed in the "evaList" extra supplies a base
 * URL, and the saved "userId" preference is appended directly to it, so base A with user id 42
 * loads A42.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.EvaList;
import com.zenbenex.squaredance.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

public class EvaWebActivity extends Activity {
	/** 评估页面的Webview*/
	private WebView webView;
	/** list的实体类*/
	private EvaList evaInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eva_web);
		webView = (WebView) findViewById(R.id.wv_eva);
		String userId = SPUtil.getString(getApplicationContext(), "userId");
		evaInfo = (EvaList) getIntent().getSerializableExtra("evaList");
		Log.i("evaurl",evaInfo.getUrl()+userId);
		webView.loadUrl(evaInfo.getUrl()+userId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start under "EvaWeb" to the analytics agent, paired with the page end
		// in onPause.
		MobclickAgent.onPageStart("EvaWeb");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EvaWeb");
	}

}
