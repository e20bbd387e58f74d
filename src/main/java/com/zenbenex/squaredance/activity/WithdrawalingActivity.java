/*
 * Shows the state of one withdrawal, identified by the "mno" intent extra, which is posted to
 * "/gettxinfo" when the screen opens. When the reply has code 200 and status 1, the callback hides
 * the status image. Any other reply, an error or a cancellation leaves the layout as inflated. Two
 * controls open WithdrawalHistoryActivity: one keeps this screen on the back stack, while the
 * confirm control finishes it.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.WithdrawalingJson;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class WithdrawalingActivity extends Activity {

	private String token ;
	private ImageView ivStatus ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawaling);
		RelativeLayout txSureLayout = (RelativeLayout) findViewById(R.id.rl_tx_sure);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_withdrawhistory_back);
		RelativeLayout txLayout = (RelativeLayout) findViewById(R.id.rl_tx);
		ivStatus = (ImageView) findViewById(R.id.iv_tx_wc);

		txLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(x.app(), WithdrawalHistoryActivity.class);
				startActivity(intent);
			}
		});
		// 提现
		txSureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(x.app(), WithdrawalHistoryActivity.class);
				startActivity(intent);
				// Finishing after starting the history means pressing back there skips this
				// screen.
				finish();
			}
		});
		//返回
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		token = SPUtil.getString(this, "token");
		String mno = getIntent().getStringExtra("mno");
		//接口
		Map<String,Object> map = new HashMap<>();
		map.put("mno",mno);
		XUtil.md5Post("/gettxinfo",map,callback, T.getIMEI());
	}

	private Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
		@Override
		public void onCancelled(CancelledException arg0) {

		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {

		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onSuccess(String result) {

			handleResult(result);
		}

		public void handleResult(String string) {
			Log.i("withdrawingstring", string);
			Gson gson = new Gson();
			WithdrawalingJson withdrawalingJson = gson.fromJson(string, WithdrawalingJson.class);
			// Only a code-200 reply with status 1 changes the view; INVISIBLE keeps the image's
			// space, so the layout does not shift.
			if (withdrawalingJson.getCode() == 200) {
				int status = withdrawalingJson.getData().getStatus();
				if (status == 1) {
					ivStatus.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
}
