// Stand-in for ShareSDK (not served by a registry): called members only, see the class comment.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry).
 * show() 弹出平台列表；选中后把内容交给定制回调改写，再分享到该平台。
 * 结果回调在分享时才读取，所以 show() 之后再 setCallback 也有效。
 */
public class OnekeyShare {

    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "新浪微博", "QQ", "QQ空间"};

    private String title, titleUrl, text, url, comment, site, siteUrl, imagePath, imageUrl;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    /** 没有客户端，SSO 本来就不用 */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context).setItems(LABELS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share(ShareSDK.getPlatform(PLATFORMS[which]));
            }
        }).show();
    }

    private void share(Platform platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        sp.setText(text);
        sp.setUrl(url);
        sp.setComment(comment);
        sp.setSite(site);
        sp.setSiteUrl(siteUrl);
        sp.setImagePath(imagePath);
        sp.setImageUrl(imageUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, sp);
        }
        platform.setPlatformActionListener(callback);
        platform.share(sp);
    }
}
