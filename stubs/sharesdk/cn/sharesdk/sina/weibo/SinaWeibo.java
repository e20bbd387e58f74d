// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (not served by any registry).
 * 只有平台名和分享内容类型；平台本身由 ShareSDK.getPlatform(NAME) 给出。
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }
}
