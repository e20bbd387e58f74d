// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (not served by any registry).
 * 只有平台名和分享内容类型；平台本身由 ShareSDK.getPlatform(NAME) 给出。
 */
public class QQ {

    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
    }
}
