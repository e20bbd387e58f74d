// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (not served by any registry).
 * 分享、登录的结果回调，在主线程调用。
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
