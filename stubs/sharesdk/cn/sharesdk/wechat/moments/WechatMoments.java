// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (not served by any registry).
 * 只有平台名和分享内容类型；平台本身由 ShareSDK.getPlatform(NAME) 给出。
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
