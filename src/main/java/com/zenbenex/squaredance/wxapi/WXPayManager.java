/*
 * Holds the WeChat app id, keys and a shared IWXAPI, plus helpers that build and sign payment
 * requests. init creates and registers the API once. wxPrePay, wxPay and sendPayReq read the
 * static api directly, so init must run first. genSign joins the request fields in a fixed key
 * order, appends the merchant key, MD5-hashes the result and uppercases it.
 */
package com.zenbenex.squaredance.wxapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayManager {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_KEY = "YOUR_WECHAT_APP_KEY";
	public static final String USER_ID = "";
	public static final String Merchant_KEY = "YOUR_MERCHANT_KEY";
   /**
    * Mutable shared value that WXPayEntryActivity sends when reporting a failed payment.
    */
   public static int AID =0;
	
	private static final char SPLIT = '&';

    /**
     * Set only by init; stays null until init has run.
     */
    public static IWXAPI api;

	//初始化ID
	public synchronized static IWXAPI init(Context context) {

		// Together with the synchronized modifier, this check ensures the API is created and
		// registered only once per process.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, APP_ID, false);
			api.registerApp(APP_ID);
		}
		return api;
	}

	public synchronized static boolean wxPrePay(Context context) {
		boolean isOk = false;
		// True only when the installed WeChat reports a supported API level at or above this
		// threshold; throws if init has not run.
		if (api.getWXAppSupportAPI() >= 570425345)
			isOk = true;
		return isOk;
	}

	// 使用固定示例参数发起支付
	public synchronized static boolean wxPay(Context context) {
		boolean isOk = false;
		if (api.getWXAppSupportAPI() >= 570425345) {
			isOk = true;
			PayReq req= new PayReq();
	        req.appId="YOUR_DEMO_APP_ID";
	        req.partnerId="YOUR_DEMO_PARTNER_ID";
	        req.prepayId="1101000000140415649af9fc314aa427";
	        req.packageValue="Sign=WXPay";
	        req.nonceStr="1101000000140429eb40476f8896f4c9";
	        req.timeStamp="1398746574";
	        req.sign="7FFECB600D7157C5AA49810D2D8F28BC2811827B";
			// This local shadows the field, but init returns that same shared instance.
			IWXAPI api = init(context);
	        api.sendReq(req);
		}
		return isOk;
	}


	/**
	 * 生成签名
	 */

	public static String genSign(PayReq request) {
		// The keys are appended in ascending order with '&' between pairs, and the merchant key is
		// added last. For example,
		// appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=Q&timestamp=T&key=K is hashed
		// into 32 uppercase hex characters.
		StringBuilder sb = new StringBuilder();
		sb.append("appid=");
		sb.append(request.appId);
		sb.append(SPLIT);
		sb.append("noncestr=");
		sb.append(request.nonceStr);
		sb.append(SPLIT);
		sb.append("package=");
		sb.append(request.packageValue);
		sb.append(SPLIT);
		sb.append("partnerid=");
		sb.append(request.partnerId);
		sb.append(SPLIT);
		sb.append("prepayid=");
		sb.append(request.prepayId);
		sb.append(SPLIT);
		sb.append("timestamp=");
		sb.append(request.timeStamp);
		sb.append(SPLIT);
		sb.append("key=");
		sb.append(Merchant_KEY);// 商户密钥
		Log.i("genSign", MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase());
		return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}

	public static String genTimeStamp() {

		// Converts milliseconds to whole seconds, truncating: 1234567890123 ms becomes
		// "1234567890".
		return String.valueOf(System.currentTimeMillis() / 1000);

	}

	public static void sendPayReq(WXRequest.DataBean request) {
		String appid = request.getAppid();
		// A null or empty app id sends nothing and gives the caller no signal.
		if(appid == null ||appid.length()==0){
			return;
		}
		PayReq req = new PayReq();

		req.appId = request.getAppid();

		req.partnerId = request.getMch_id();
		req.prepayId = request.getPrepay_id();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = request.getNonce_str();
		req.timeStamp = genTimeStamp();


		// Must run after all other fields are set, because the signature covers them.
		req.sign = genSign(req);

		api.sendReq(req);
	}


}
