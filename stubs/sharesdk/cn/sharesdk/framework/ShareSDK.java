// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any registry).
 * 本机版：没有第三方平台和客户端。平台按名字给出，各平台的登录信息（PlatformDb）存在本进程里；
 * 登录得到的是本机的一个身份，测试或启动时可用 setLocalUser 设定。
 */
public class ShareSDK {

    static String localUserId = "local";
    static String localUserName = "本机用户";
    static String localUserIcon = "";

    private static final HashMap<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();

    /** 设定登录时给出的本机身份（id、昵称、头像地址） */
    public static void setLocalUser(String id, String name, String icon) {
        localUserId = id;
        localUserName = name;
        localUserIcon = icon;
    }

    /** 没有要初始化的东西 */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name) {
        };
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /** 没有网页授权，也就没有 cookie */
    public static void removeCookieOnAuthorize(boolean remove) {
    }

    static synchronized PlatformDb getDb(String name) {
        PlatformDb db = dbs.get(name);
        if (db == null) {
            db = new PlatformDb();
            dbs.put(name, db);
        }
        return db;
    }
}
