// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject (not served by any registry).
 * 微信消息里的 App 扩展内容。
 */
public class WXAppExtendObject {

    public String extInfo;
}
