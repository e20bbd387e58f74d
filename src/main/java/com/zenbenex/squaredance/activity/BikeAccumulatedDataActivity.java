/*
 * Shows accumulated cycling distance, calories and ride count, read from a one-day cache or from
 * the /GetBikeInfo endpoint. onCreate shows a loading dialog. If cached JSON exists, it parses
 * that and displays it at once. If not, it posts through XUtil.md5Post, and infoCallback parses
 * the reply, caches it on code 200 and displays it. Both paths end in showBikeInfo.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.BikeInfoJson;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.xutils.common.Callback;

public class BikeAccumulatedDataActivity extends Activity{

	private TextView mileageText;
	private TextView kcalText;
	private TextView cyclingCountText;
	private RelativeLayout backLayout;

	private ACache cache;

	private LoadingDialog loadingDialog;

	/**
	 * Every callback path calls hideLoading. onFinished can call it again after onSuccess or
	 * onError, which is fine because hideLoading checks isShow first.
	 */
	private Callback.CommonCallback<String> infoCallback = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {
			handleBikeInfo(result);
		}

		public void handleBikeInfo(String result) {
			Log.i("bikeInfoCallBack",result);

			hideLoading();
			Gson gson = new Gson();
			// A null or blank reply shows a network error and caches nothing.
			if (result == null || result.trim().equals("")){
				T.toast("网络连接错误");
				return;
			}
			BikeInfoJson myData = gson.fromJson(result,BikeInfoJson.class);
			// Only code 200 replies are stored, as the raw JSON string under the key onCreate
			// reads. Any other code shows the server's message instead.
			if (myData.getCode() == 200) {
				// 缓存一天
				cache.put("/GetBikeInfo",result,86400);
				BikeInfoJson.DataBean data = myData.getData();
				showBikeInfo(data);
			} else {
				T.toast(myData.getMessage());
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			hideLoading();
			T.toast("网络连接错误");
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			hideLoading();
		}

		@Override
		public void onFinished() {
			hideLoading();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_accumulated_data);
		StatusBarUtils.setColor(this,getResources().getColor(R.color.header_bg));
		cache = ACache.get(this);

		mileageText = findViewById(R.id.tv_bike_accumulated_mileage);
		kcalText = findViewById(R.id.tv_bike_accumulated_kcal);
		cyclingCountText = findViewById(R.id.tv_bike_accumulated_often);
		backLayout = findViewById(R.id.rl_bike_accumulated_back);

		String bikeInfo = cache.getAsString("/GetBikeInfo");
		loadingDialog = new LoadingDialog(this,"正在加载……");
		loadingDialog.show();
		// A null, empty or whitespace-only cache entry triggers a network request.
		if (bikeInfo == null || bikeInfo.isEmpty() || bikeInfo.trim().equals("")){
			XUtil.md5Post("/GetBikeInfo",new HashMap<>(), infoCallback,T.getIMEI());
		} else {
			Gson gson = new Gson();
			BikeInfoJson bikeInfoJson = gson.fromJson(bikeInfo, BikeInfoJson.class);
			// On a cache hit, the dialog shown just above is closed at once because no request is
			// made.
			if (loadingDialog.isShow) {
				loadingDialog.close();
			}
			showBikeInfo(bikeInfoJson.getData());
		}

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BikeAccumulatedDataActivity.this.finish();
			}
		});
	}

	public void showBikeInfo(BikeInfoJson.DataBean data) {
		// The ".#" pattern keeps at most one decimal, and the US symbols force a dot separator so
		// parseDouble can read the result. For example, a distance of 12345678 becomes about
		// 12.345 after both divisions, formats as "12.3" and is shown as 12.3.
		DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
		double mileage = Double.parseDouble(decimalFormat.format(data.getDistance() / 1000 / 1000.0));
		mileageText.setText(mileage+"");

		// The calorie value is divided by 1000 and rounded to one decimal. For example, 2560
		// becomes 2.56, then "2.6".
		double kcal = Double.parseDouble(decimalFormat.format((float) data.getCalorie() / 1000.0));
		kcalText.setText(kcal+"");

		// The ride count is shown as is, with no formatting.
		cyclingCountText.setText(data.getCyclingCount()+"");
	}
	public void hideLoading() {
		if (loadingDialog.isShow) {
			loadingDialog.close();
		}
	}
}
