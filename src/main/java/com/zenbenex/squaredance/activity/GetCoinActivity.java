/*
 * Shows a coin-reward animation and sound for a notice, then closes itself after two seconds.
 * onCreate posts the notice id to /upnoticestatus and schedules the close. Only a 200 reply starts
 * the GIF, the "+hCoin" text and the sound. The close task releases the player if one was created.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class GetCoinActivity extends Activity {
	private ImageView coinImage;
	private TextView hcoinText;
	private MediaPlayer player;
	private Handler handler;
	private String hCoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_hcoins);

		coinImage = (ImageView) findViewById(R.id.iv_hcoins);
		hcoinText = (TextView) findViewById(R.id.tv_gethcoins_sure);
		handler = new Handler();
		// hCoin is only displayed, while id identifies the notice sent to the server.
		hCoin = getIntent().getStringExtra("hCoin");
		String id = getIntent().getStringExtra("id");
		Log.i("token",SPUtil.getString(this,"token"));
		Map<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("id", id);
		XUtil.md5Post("/upnoticestatus", hashMap, updateCallback,T.getIMEI());

		// The close runs 2000 ms after onCreate whether or not the reply has arrived, so a slow or
		// failed request closes the screen with no animation.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// player stays null unless a 200 reply created it, hence the check before release.
				if (player != null)
					player.release();
				finish();
			}
		}, 2000);
	}

	public MediaPlayer createPlayer() {
		MediaPlayer player = null;
		player = MediaPlayer.create(getApplicationContext(),
				R.raw.get_coins);
		// MediaPlayer.create returns an already prepared player, and stop moves it to the stopped
		// state; this is why handleResponse calls prepare before start.
		player.stop();
		return player;
	}

	private Callback.CommonCallback<String> updateCallback = new Callback.CommonCallback<String>() {

		// Network errors are ignored; the timed close still ends the screen.
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
		}

		@Override
		public void onSuccess(String result) {
			handleResponse(result);

		}

		@Override
		public void onCancelled(CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}

		public void handleResponse(String response) {
			RegisterRequestJson registerRequestJson = new Gson().fromJson(
					response, RegisterRequestJson.class);
			if (registerRequestJson.getCode() == 200) {
				ImageOptions imageOptions = new ImageOptions.Builder()
						.setIgnoreGif(false)
						.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
						.build();
				// Binding with GIF support kept on plays the animated coins.gif from assets,
				// center-cropped into the image view.
				x.image().bind(coinImage, "assets://coins.gif",
						imageOptions);
				hcoinText.setText("+" + hCoin);
				player = createPlayer();
				try {
					player.prepare();
					player.start();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetCoin");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetCoin");
	}
}
