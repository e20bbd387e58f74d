// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (not served by any registry).
 * 微信回调页的基类：子类重写下面两个方法处理从微信来的消息。
 */
public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
