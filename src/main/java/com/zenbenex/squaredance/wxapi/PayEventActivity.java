/*
 * Payment screen that shows the text passed in the "payinfo" extra and pays for the order whose id
 * comes in the "id" extra. Tapping pay posts the order id, app id and type 1 to /getorderinfo via
 * XUtil.md5Post, disables the button and shows a loading dialog. The callback parses the reply
 * into a WXRequest. With code 200 and payment data, it builds a PayReq, signs it with WXPayManager
 * and sends it to WeChat. With code 200 and no data, it opens the join success screen. With code
 * 500, it shows the server's message. Errors and cancellation close the dialog and re-enable the
 * button so the user can retry.
 */
package com.zenbenex.squaredance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.JionSuccessActivity;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.xutils.common.Callback;

public class PayEventActivity extends Activity{
    private TextView tv_zhifu,tv_quxiao,tv_payevent_message;
    /**
     * Zero means no order id; it is also the default when the "id" extra is absent.
     */
    private int payid;
    private Intent mIntent;
    private LoadingDialog dialog;
    private String message;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payevent);

        // This instance, not the shared one from WXPayManager.init, is the one that sends the
        // payment request below.
        api = WXAPIFactory.createWXAPI(this, WXPayManager.APP_ID);
        // Creates and registers the shared WXPayManager API only on the first call; later calls
        // reuse it.
        WXPayManager.init(this.getApplicationContext());

        mIntent = getIntent();
        message = mIntent.getStringExtra("payinfo");
        payid = mIntent.getIntExtra("id",0);

        tv_zhifu = (TextView) findViewById(R.id.tv_payevent_zhifu);
        tv_quxiao = (TextView) findViewById(R.id.tv_payevent_quxiao);
        tv_payevent_message = (TextView) findViewById(R.id.tv_payevent_message);

        tv_payevent_message.setText(message);

        tv_zhifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "id" extra reads as 0, so the request is refused before anything is
                // sent.
                if(payid ==0){
                    T.toast("订单号获取失败");
                }else{
                    Map<String,Object> map = T.getMap();
                    map.put("id", payid);
                    map.put("appid",WXPayManager.APP_ID);
                    map.put("type", 1);
                    XUtil.md5Post("/getorderinfo", map, mCallBack, T.getIMEI());
                    // Keeps the order request from being sent twice while it is in flight; the
                    // error paths and the success branches restore or close the screen.
                    tv_zhifu.setEnabled(false);
                    dialog=new LoadingDialog(PayEventActivity.this,"正在支付中");
                    dialog.show();
                }
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayEventActivity.this.finish();
            }
        });
    }

    /**
     * Every path checks dialog.isShow before closing the dialog, because onFinished may run after
     * a branch has already closed it.
     */
    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>(){
        WXRequest wxRequest;
        @Override
        public void onCancelled(CancelledException cex) {
            if(dialog.isShow){
                dialog.close();
            }
            T.toast("网络请求出错,请重新参加");
            tv_zhifu.setEnabled(true);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if(dialog.isShow){
                dialog.close();
            }
            T.toast("网络请求出错,请重新参加");
            tv_zhifu.setEnabled(true);
        }

        @Override
        public void onFinished() {
            if(dialog.isShow){
                dialog.close();
            }
        }

        @Override
        public void onSuccess(String result) {
            Log.i("WXarg",result);
            // Only codes 200 and 500 are handled below; any other code takes no branch, and the
            // dialog is then closed by onFinished.
            wxRequest = new Gson().fromJson(result, WXRequest.class);
            if(wxRequest.getCode()==200&&wxRequest.getData()!=null){
                //拉起微信支付
                WXRequest.DataBean data = wxRequest.getData();
                String appid = data.getAppid();
                // A reply without an app id cannot be turned into a WeChat request, so it is
                // reported as a failed order lookup and the screen closes.
                if(appid == null ||appid.length()==0){
                    T.toast("订单号获取失败,请重新支付");
                    tv_zhifu.setEnabled(true);
                    if(dialog.isShow){
                        dialog.close();
                    }
                    PayEventActivity.this.finish();
                    return;
                }
                if(dialog.isShow){
                    dialog.close();
                }
                // The request fields map from the server data: mch_id becomes the partner id, the
                // package is fixed to "Sign=WXPay", and the timestamp is the current time in
                // seconds. The sign must be computed last because genSign reads all the other
                // fields.
                PayReq req = new PayReq();
                req.appId = data.getAppid();
                req.partnerId = data.getMch_id();
                req.prepayId = data.getPrepay_id();
                req.packageValue = "Sign=WXPay";
                req.nonceStr = data.getNonce_str();
                req.timeStamp = WXPayManager.genTimeStamp();
                req.sign =WXPayManager.genSign(req);
                T.toast("正在开启微信支付");
                // Hands the request to the WeChat app. The payment outcome is reported later to
                // WXPayEntryActivity's onResp, so this screen closes right away.
                api.sendReq(req);
                tv_zhifu.setEnabled(true);
                PayEventActivity.this.finish();
                }else if(wxRequest.getCode()==200&&wxRequest.getData()==null){
                if(dialog.isShow){
                    dialog.close();
                }
                Intent intent = new Intent(PayEventActivity.this, JionSuccessActivity.class);
                startActivity(intent);
                PayEventActivity.this.finish();
            }else if(wxRequest.getCode() == 500){
                if(dialog.isShow){
                    dialog.close();
                }
                T.toast(wxRequest.getMessage());
                PayEventActivity.this.finish();
            }
        }
    };
}
