// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by any registry).
 * 一个平台的登录资料。登录后存着本机身份：userID、openid、unionid 都是身份 id，
 * nickname 是昵称，icon、headimgurl 是头像地址。
 */
public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<String, String>();

    PlatformDb() {
    }

    /** 以本机身份登录，返回同样的资料（回调 onComplete 用） */
    synchronized HashMap<String, Object> signIn() {
        values.put("userID", ShareSDK.localUserId);
        values.put("openid", ShareSDK.localUserId);
        values.put("unionid", ShareSDK.localUserId);
        values.put("nickname", ShareSDK.localUserName);
        values.put("icon", ShareSDK.localUserIcon);
        values.put("headimgurl", ShareSDK.localUserIcon);
        return new HashMap<String, Object>(values);
    }

    synchronized void clear() {
        values.clear();
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public synchronized String exportData() {
        return new JSONObject(values).toString();
    }
}
