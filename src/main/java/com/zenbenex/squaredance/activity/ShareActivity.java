/*
 * Shows a share panel that posts a promotional message for the app to WeChat chat, WeChat Moments,
 * QQ or Sina Weibo through ShareSDK. onCreate fills the fields from stored preferences and the
 * launching intent, and makes sure a cached copy of the share image exists. The share methods then
 * read those fields. A click on a panel entry dispatches to the matching share method, which
 * builds a params object, picks one of three message texts and hands it to that ShareSDK platform.
 * Every text choice uses the same test: a non-empty token gives the day-count message, otherwise a
 * score of 80 or more gives the score message, otherwise the string resource is used.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.utils.FileUtil;
import com.zenbenex.squaredance.utils.SPUtil;

import java.io.File;
import java.util.HashMap;

import org.xutils.x;

/**
 * Each click handler builds a new SinaWeibo.ShareParams, and all four platforms use that same
 * params type.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    private ImageView close;
    private LinearLayout wechat;
    private LinearLayout qq;
    private LinearLayout friend;
    private LinearLayout weibo;
    /**
     * Stays null if the cached image is missing and the asset copy fails, and null is then passed
     * to setImagePath unchanged.
     */
    private String imagePath = null;
    /**
     * A score of 80 or more selects the score message; for example 85 qualifies and 79 falls back
     * to the sharetext resource.
     */
    private int perfectScore;
    private String token;
    /**
     * Set only when the token is non-empty. The share methods read it only under that same token
     * check, so it is not used while it is still null.
     */
    private Integer dayCount;
    private String sportName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        close = (ImageView) findViewById(R.id.iv_stop);
        wechat = (LinearLayout) findViewById(R.id.ll_weixing);
        qq = (LinearLayout) findViewById(R.id.ll_qq);
        friend = (LinearLayout) findViewById(R.id.ll_friend);
        weibo = (LinearLayout) findViewById(R.id.ll_weibo);

        // Drops the first three characters of the stored sport name; for example, a stored
        // "abcSalsa" becomes "Salsa".
        sportName = SPUtil.getString(x.app(), "sportname").substring(3);
        token = SPUtil.getString(x.app(), "token");
        perfectScore = SPUtil.getInt(x.app(), "oneperfectscore");

        // Uses the same token test as the share methods, so the day count is loaded exactly when
        // the day-count message would use it.
        if (token != null && !token.equals("")) {
            dayCount = (Integer) getIntent().getSerializableExtra("dayCount");
        }
        File dir = FileUtil.getCacheDir();
        // The resulting path is <cache dir>/shareimg/share80.png.
        String fileName = dir.getAbsolutePath() + File.separator + "shareimg" + File.separator + "share80.png";
        File file = new File(fileName);
        // Reuses an existing cached copy. Otherwise it copies share80.png from assets into the
        // shareimg folder and keeps the path only when the copy reports success.
        if (file.exists()) {
            imagePath = file.getAbsolutePath();
        } else if (FileUtil.copyFileFromAssets(this, dir.getAbsolutePath() + File.separator + "shareimg", "share80.png")) {
            imagePath = file.getAbsolutePath();
        }
        // Listeners are attached only after every field is filled, so no share method runs with
        // unset state.
        close.setOnClickListener(this);
        wechat.setOnClickListener(this);
        qq.setOnClickListener(this);
        friend.setOnClickListener(this);
        weibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each panel entry maps to one platform, and iv_stop closes the panel without sharing.
        switch (v.getId()) {
            case R.id.ll_weixing:
                shareToWechat();
                break;
            case R.id.ll_friend:
                shareToMoments();
                break;
            case R.id.ll_qq:
                shareToQq();
                break;
            case R.id.ll_weibo:
                shareToWeibo();
                break;
            case R.id.iv_stop:
                finish();
                break;
            default:
                break;
        }
    }

    private void shareToMoments() {
        // The SDK is initialised on every share, before getPlatform is called.
        ShareSDK.initSDK(this);
        SinaWeibo.ShareParams wechatMoments = new SinaWeibo.ShareParams();
        // In the day-count branch only the text is set, with no comment. Both score branches set
        // the text and the comment to the same string.
        if (token != null && !token.equals("")) {
            wechatMoments.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        } else {
            if (perfectScore >= 80) {
                wechatMoments.setText("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                wechatMoments.setComment("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
            } else {
                wechatMoments.setText(getResources().getString(R.string.sharetext));
                wechatMoments.setComment(getResources().getString(R.string.sharetext));
            }
        }
        wechatMoments.setTitle(getString(R.string.app_name));
        wechatMoments.setImagePath(imagePath);
        wechatMoments.setUrl("http://share.example/gcwdown.html");
        // Supplies both the cached file path and a bitmap decoded from the share80 drawable, so
        // image data is present even when imagePath is null.
        wechatMoments.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
        // Uses the same share type value as shareToWechat.
        wechatMoments.setShareType(4);
        Platform wechatMoment = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoment.share(wechatMoments);
    }

    /**
     * Builds the same params as shareToMoments, including URL, image data and share type, but
     * sends them to the WeChat chat platform.
     */
    private void shareToWechat() {
        ShareSDK.initSDK(this);
        SinaWeibo.ShareParams weixinFriend = new SinaWeibo.ShareParams();
        weixinFriend.setTitle(getString(R.string.app_name));
        if (token != null && !token.equals("")) {
            weixinFriend.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        } else {
            if (perfectScore >= 80) {
                weixinFriend.setText("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                weixinFriend.setComment("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
            } else {
                weixinFriend.setText(getResources().getString(R.string.sharetext));
                weixinFriend.setComment(getResources().getString(R.string.sharetext));
            }
        }
        weixinFriend.setImagePath(imagePath);
        weixinFriend.setUrl("http://share.example/gcwdown.html");
        weixinFriend.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
        weixinFriend.setShareType(4);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.share(weixinFriend);
    }

    /**
     * Unlike the WeChat methods, this sets no URL, image data or share type, and it attaches a
     * result listener before sharing.
     */
    private void shareToWeibo() {
        ShareSDK.initSDK(this);
        SinaWeibo.ShareParams sinaWeibo = new SinaWeibo.ShareParams();
        if (token != null && !token.equals("")) {
            sinaWeibo.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        } else {
            if (perfectScore >= 80) {
                sinaWeibo.setText("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                sinaWeibo.setComment("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
            } else {
                sinaWeibo.setText(getResources().getString(R.string.sharetext));
                sinaWeibo.setComment(getResources().getString(R.string.sharetext));
            }
        }
        sinaWeibo.setTitle(getString(R.string.app_name));
        sinaWeibo.setImagePath(imagePath);
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // The listener is registered before share() so the platform's callbacks reach it. Only
        // errors are acted on, by printing the stack trace, while completion and cancellation are
        // ignored.
        weibo.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        weibo.share(sinaWeibo);
    }

    /**
     * For QQ the link goes in setTitleUrl and the site fields rather than setUrl, and no bitmap
     * data or share type is set.
     */
    private void shareToQq() {
        ShareSDK.initSDK(this);
        SinaWeibo.ShareParams qqFriend = new SinaWeibo.ShareParams();
        if (token != null && !token.equals("")) {
            qqFriend.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        } else {
            if (perfectScore >= 80) {
                qqFriend.setText("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                qqFriend.setComment("本次广场舞" + sportName + "我的综合得分为" + perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
            } else {
                qqFriend.setText(getResources().getString(R.string.sharetext));
                qqFriend.setComment(getResources().getString(R.string.sharetext));
            }
        }
        qqFriend.setTitle(getString(R.string.app_name));
        qqFriend.setTitleUrl("http://share.example/gcwdown.html");
        qqFriend.setSite("发布分享的网站名称");
        qqFriend.setSiteUrl("发布分享网站的地址");
        qqFriend.setImagePath(imagePath);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(qqFriend);
    }
}
