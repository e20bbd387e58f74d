// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (not served by any registry).
 * 微信好友平台，行为见 Platform。
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
