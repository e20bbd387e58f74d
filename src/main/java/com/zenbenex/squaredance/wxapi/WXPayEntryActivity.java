/*
 * Receives WeChat's payment result. The launching intent, and any later intent delivered through
 * onNewIntent, is handed to the WeChat API with this activity as the event handler. When a pay
 * response has errCode 0, the success screen opens. Any other code posts WXPayManager.AID to
 * /PayFail; if that report succeeds, the error screen opens. Each outcome of that report finishes
 * this activity.
 */
package com.zenbenex.squaredance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.xutils.common.Callback;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
		private IWXAPI api;
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

		@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 api= WXAPIFactory.createWXAPI(this, WXPayManager.APP_ID);
		api.handleIntent(getIntent(), this);
		// The field keeps this second instance, and onNewIntent uses it for intents that arrive
		// while the activity is alive.
		api = WXAPIFactory.createWXAPI(this, WXPayManager.APP_ID, false);

		try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that later getIntent calls return the newest one rather
		// than the launch intent.
		setIntent(intent);
       api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat only produce a toast here; other request types are ignored.
		switch (req.getType()) {
		
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			T.toast("正在调起微信COMMAND_GETMESSAGE_FROM_WX");
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			T.toast("正在调起微信COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Only errCode 0 counts as paid; every other value is reported to the server as a
			// failure.
			if (resp.errCode == 0) {
				startActivity(new Intent(WXPayEntryActivity.this, WXPaySuccessActivity.class));
				this.finish();
			} else {
				//支付失败 通知后台该事件
				Map<String,Object> map = T.getMap();
				// AID is a mutable static in WXPayManager and stays 0 unless other code sets it.
				map.put("aid",WXPayManager.AID);
				XUtil.md5Post("/PayFail", map, mCallBack, T.getIMEI());
				Log.i("resp.errCode",resp.errStr+"");
			}
		}
	}

	/**
	 * While the failure report is in flight the activity stays open. Error, cancel and finish
	 * callbacks all close it, and only a successful report opens the error screen.
	 */
	private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onCancelled(CancelledException cex) {
			T.toast("网络请求失败");
			WXPayEntryActivity.this.finish();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			T.toast("网络请求失败");
			WXPayEntryActivity.this.finish();
		}

		@Override
		public void onFinished() {
			WXPayEntryActivity.this.finish();

		}

		@Override
		public void onSuccess(String result) {
			Log.i("resp.arg0",result);
			Intent intent = new Intent(WXPayEntryActivity.this, WXPayErrorActivity.class);
			startActivity(intent);
			WXPayEntryActivity.this.finish();
		}
	};
	}
