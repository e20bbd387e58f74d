/*
 * Activity that receives WeChat callbacks after sharing, built on ShareSDK's
 * WechatHandlerActivity. On creation it passes the launching intent to a new WeChat API instance,
 * with this class's handler as the receiver, and then finishes at once. A message request from
 * WeChat relaunches the app's launch activity. A show-message request displays the extInfo of an
 * app-extend object as a toast.
 */
package com.zenbenex.squaredance.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享后的回调
 */
public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler field is set during construction, before onCreate runs, so it is already
        // non-null when the intent is dispatched here.
        WXAPIFactory.createWXAPI(this, WXPayManager.APP_ID, false).handleIntent(getIntent(), handler);
        finish();
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extend objects carry extInfo; null messages and other media types are ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Both callbacks only show a toast: onReq for requests coming from WeChat and onResp for
     * responses such as share results.
     */
    IWXAPIEventHandler handler=new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
            Toast.makeText(WXEntryActivity.this,"监听分享2",Toast.LENGTH_LONG).show();
        }


        @Override
        public void onResp(BaseResp baseResp) {
                    Toast.makeText(WXEntryActivity.this,"监听分享1",Toast.LENGTH_LONG).show();
        }
    };

}
