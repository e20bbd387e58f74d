// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry).
 * share() 直接算分享完成；showUser() 以本机身份（ShareSDK.setLocalUser）登录，把资料存进 getDb()。
 * 结果都在主线程交给 PlatformActionListener 的 onComplete。
 */
public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return ShareSDK.getDb(name);
    }

    /** 已登录（db 里有用户 id） */
    public boolean isValid() {
        return getDb().getUserId() != null;
    }

    public boolean isAuthValid() {
        return isValid();
    }

    /** 本机没有各平台的客户端 */
    public boolean isClientValid() {
        return false;
    }

    public void removeAccount() {
        getDb().clear();
    }

    public void removeAccount(boolean removeCookie) {
        removeAccount();
    }

    /** 没有客户端，SSO 设置不起作用 */
    public void SSOSetting(boolean disable) {
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE, new HashMap<String, Object>());
    }

    public void showUser(String account) {
        report(ACTION_USER_INFOR, getDb().signIn());
    }

    private void report(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** 分享内容 */
    public static class ShareParams {
        private String text, title, comment, imageUrl, url, titleUrl, site, siteUrl, imagePath;
        private Bitmap imageData;
        private int shareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
