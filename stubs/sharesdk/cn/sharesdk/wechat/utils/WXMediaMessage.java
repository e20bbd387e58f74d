// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage (not served by any registry).
 * 从微信来的消息，mediaObject 是其内容（如 WXAppExtendObject）。
 */
public class WXMediaMessage {

    public Object mediaObject;
}
