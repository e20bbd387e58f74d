/*
 * Shows the user's score on the ranking screen. onCreate posts a request to /getranklistnew for
 * page 1 with 20 entries, and rankCallback parses the response with Gson and writes the user's
 * integral value into rankText. The back layout finishes the screen, and onResume/onPause mark the
 * "MyRank" page for analytics.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.RankDataInfo;
import com.zenbenex.squaredance.bean.RankJsonInfo;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class MyRankActivity extends Activity {
	
	private RelativeLayout backLayout;
	private TextView rankText;
	private String token;
	
	private RankDataInfo rankData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrank);
		backLayout = (RelativeLayout)findViewById(R.id.rl_back);
		rankText = (TextView)findViewById(R.id.tv_ranking);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		token = SPUtil.getString(this, "token");
		
		Map<String,Object> params = new HashMap<>();
		// Page and size are sent as strings, as in the app's other list requests. Only the
		// response's rankData is read.
		params.put("pagecurrent", "1");
		params.put("pagesize", "20");

		XUtil.md5Post("/getranklistnew", params, rankCallback, T.getIMEI());
	}
	
	private Callback.CommonCallback<String> rankCallback = new Callback.CommonCallback<String>() {
		
		@Override
		public void onSuccess(String result) {
			
			parseRankInfo(result);
			
		}

		// Parses the whole response into RankJsonInfo and takes its rankData. The user's integral
		// value from it becomes the text of rankText.
		private void parseRankInfo(String result) {
			
			RankJsonInfo rankJson = new Gson().fromJson(result, RankJsonInfo.class);
			rankData = rankJson.getRankData();
			// The "" prefix turns the value into a String before it reaches setText.
			rankText.setText(""+rankData.getUserintegral());
		}
		
		@Override
		public void onFinished() {
			
		}
		
		@Override
		public void onError(Throwable arg0, boolean arg1) {
			
		}
		
		@Override
		public void onCancelled(Callback.CancelledException arg0) {
			
		}
	};

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so analytics counts the time this
        // screen is in the foreground.
        MobclickAgent.onPageStart("MyRank");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyRank");
    }
}
