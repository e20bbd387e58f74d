/*
 * Shows the coins just earned and a score after a session, plays a short coin sound, and lets the
 * user share a result message through six social platforms via ShareSDK. onCreate reads the coin
 * amount from the launching intent and reads the token, score and registration time from SPUtil;
 * onResume finds the share image and the sport name. Each share method builds its params and picks
 * a score message when perfectScore is at least 80, or a day-count message otherwise. It then
 * hands the params to the platform with a ShareResultListener, which toasts the outcome and closes
 * the screen after a completed share. Each share click also tries to award the once-a-day share
 * points.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.utils.FileUtil;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.xutils.x;

public class ShareCoinActivity extends Activity implements View.OnClickListener {

	private ImageView hCoinsIcon;
	private TextView hCoinText;
	private ImageView weixinButton;
	private ImageView weixinFriendButton;
	private ImageView qqButton;
	private ImageView qzoneButton;
	private ImageView sinaWeiboButton;
	private ImageView tencentWeiboButton;
	private ImageView returnButton;
	private String hCoinValue;
	private MediaPlayer coinSound;
	private ImageView coinIcon;
	private Integer dayCount;
	private String sportName;
	private String token;
	private TextView perfectScoreText;
	private int perfectScore;
	/**
	 * Set in onResume; stays null when the image is neither cached nor copied from assets. Every
	 * share method writes this value over the image path that attachShareImage just set.
	 */
	private String sharePicPath = null;
	/**
	 * One handler posts both the delayed sound release and the delayed finish; onDestroy drops all
	 * of its pending callbacks at once.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_hcoins);
		initViews();
		ShareSDK.initSDK(this);
		hCoinValue = getIntent().getStringExtra("hCoin");
		token = SPUtil.getString(x.app(), "token");
		perfectScore = SPUtil.getInt(x.app(), "fperfectscore");
		// Computed once here, so every share message uses the day count from when the screen was
		// opened.
		dayCount = computeDayCount();
		// Logs only whether a token exists, not the token itself.
		Log.i("token", "token present: " + (token != null && !token.equals("")));
		// The player is released 2000 ms after onCreate whatever its state, so the coin sound
		// plays for at most about two seconds.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(coinSound != null){
					coinSound.release();
					coinSound = null;
				}
			}
		}, 2000);
		hCoinText.setText("+"+hCoinValue);
		perfectScoreText.setText(perfectScore+"");
		// createCoinPlayer returns a stopped player, so prepare must run before start. An
		// IOException from prepare is only printed, and the screen stays silent.
		coinSound = createCoinPlayer();
		try {
			coinSound.prepare();
			coinSound.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void initViews() {
		hCoinsIcon = (ImageView) findViewById(R.id.iv_sharehcoins_hcoins);
		hCoinText = (TextView) findViewById(R.id.tv_sharehcoins_sure);
		perfectScoreText = (TextView) findViewById(R.id.tv_getcoin_perfectscore);
		weixinButton = (ImageView) findViewById(R.id.img_getcoin_weixin);
		weixinFriendButton = (ImageView) findViewById(R.id.img_getcoin_weixinfriend);
		qqButton = (ImageView) findViewById(R.id.img_getcoin_tenxunqq);
		qzoneButton = (ImageView) findViewById(R.id.img_getcoin_qqzone);
		sinaWeiboButton = (ImageView) findViewById(R.id.img_getcoin_sinaweibo);
		tencentWeiboButton = (ImageView) findViewById(R.id.img_getcoin_tencentweibo);
		returnButton = (ImageView) findViewById(R.id.img_getcoin_return);
		weixinButton.setOnClickListener(this);
		weixinFriendButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		sinaWeiboButton.setOnClickListener(this);
		tencentWeiboButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
	}
	/**
	 * MediaPlayer.create gives an already prepared player; stop moves it to the stopped state,
	 * which is why onCreate prepares it again before starting it.
	 */
	public MediaPlayer createCoinPlayer(){
		MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.get_coins);
		mediaPlayer.stop();
		return mediaPlayer;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetCoin"); 
		// Reuses share80.png from the cache's shareimg folder, or copies it there from assets on
		// first use. If the copy fails, sharePicPath keeps its previous value.
		File cacheDir = FileUtil.getCacheDir();
		String imageFileName = cacheDir.getAbsolutePath() + File.separator
				+ "shareimg" + File.separator + "share80.png";
		File imageFile = new File(imageFileName);
		if (imageFile.exists()) {
			sharePicPath = imageFile.getAbsolutePath();
		} else {
			if(FileUtil.copyFileFromAssets(this, cacheDir.getAbsolutePath()
					+ File.separator + "shareimg", "share80.png")){
				sharePicPath=imageFile.getAbsolutePath();
			}
		}
		String temp = SPUtil.getString(x.app(),"sportname");
		// Drops the first three characters of the stored sport name, so a stored "abcXYZ" becomes
		// "XYZ". A stored value shorter than three characters makes substring throw.
		sportName = temp.substring(3);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetCoin"); 
	}
	//微信朋友圈
	private void shareToWechatMoments() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// A score of 80 or more gives the score message with the sport name and also sets the
		// comment. A score of 79 falls to the day-count text, and no comment is set.
		if (perfectScore >= 80) {
			sp.setText("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			sp.setComment("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
		} else {
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
		sp.setTitle(this.getString(R.string.app_name));
		// The path set by attachShareImage is overwritten on the next line by sharePicPath, so the
		// path found in onResume is the one sent.
		attachShareImage(sp);
		sp.setImagePath(sharePicPath);
		sp.setUrl("http://download.example/gcwdown.html");
		// Image data is also decoded from the bundled drawable, and the share type is webpage, so
		// the download url is the link the platform shows.
		sp.setImageData(BitmapFactory.decodeResource(this.getResources(), R.drawable.share80));
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weixinzone = ShareSDK.getPlatform(WechatMoments.NAME);
		weixinzone.setPlatformActionListener(new ShareResultListener());
		weixinzone.share(sp);
	}
	//微信好友
	private void shareToWechat() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(this.getString(R.string.app_name));
		if (perfectScore >= 80) {
			sp.setText("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			sp.setComment("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
		} else {
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
		attachShareImage(sp);
		sp.setImagePath(sharePicPath);
		sp.setUrl("http://download.example/gcwdown.html");
		sp.setImageData(BitmapFactory.decodeResource(this.getResources(), R.drawable.share80));
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new ShareResultListener());
		wechat.share(sp);
	}
	/**
	 * Only onComplete closes the activity, one second later through the shared handler; on error
	 * or cancel the screen stays open so the user can share again.
	 */
	class ShareResultListener implements PlatformActionListener {
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			T.toast("分享失败，请重新分享");
		}
		@Override
		public void onComplete(Platform platform, int i,
				HashMap<String, Object> hashMap) {
    			T.toast("分享完成");
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
		}

		@Override
		public void onCancel(Platform platform, int i) {
			T.toast("退出分享");
		}
	}
	private void shareToSinaWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		if (perfectScore >= 80) {
			sp.setText("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			sp.setComment("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
		} else {
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
		sp.setTitle(this.getString(R.string.app_name));
		attachShareImage(sp);
		sp.setImagePath(sharePicPath);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// The client check only prints to stdout and does not change what is shared.
		if (weibo.isClientValid()) {
			System.out.println("安装了新浪微博");
		} else {
			System.out.println("没有安装了新浪微博");
		}
		// An existing authorization is removed before sharing, so each Sina Weibo share starts
		// from a fresh login.
		if (weibo.isAuthValid()) {
			weibo.removeAccount(true);
			ShareSDK.removeCookieOnAuthorize(true);
		}
		weibo.setPlatformActionListener(new ShareResultListener());
		weibo.share(sp);
	}
	private void shareToQq() {
		// The QQ, QZone and Tencent Weibo methods give the link with setTitleUrl instead of
		// setUrl, and they set no share type.
		QQ.ShareParams sp = new QQ.ShareParams();
		if (perfectScore >= 80) {
			sp.setText("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			sp.setComment("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
		} else {
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
		sp.setTitle(this.getString(R.string.app_name));
		attachShareImage(sp);
		sp.setTitleUrl("http://download.example/gcwdown.html");
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImagePath(sharePicPath);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new ShareResultListener());
		qq.share(sp);
	}
	/**
	 * Repeats the lookup done in onResume, but sets the path to null when the asset copy fails. It
	 * does not update sharePicPath.
	 */
	private void attachShareImage(Platform.ShareParams sp) {
		String imageFileName = null;
		File cacheDir = FileUtil.getCacheDir();
		imageFileName = cacheDir.getAbsolutePath() + File.separator
				+ "shareimg" + File.separator + "share80.png";
		File imageFile = new File(imageFileName);
		if (imageFile.exists()) {
			imageFileName = imageFile.getAbsolutePath();
		} else {
			if(FileUtil.copyFileFromAssets(this, cacheDir.getAbsolutePath()
					+ File.separator + "shareimg", "share80.png")){
				imageFileName=imageFile.getAbsolutePath();
			}else{
				imageFileName = null;
			}
		}
		sp.setImagePath(imageFileName);
	}
	//QQ空间
	private void shareToQzone() {
		QZone.ShareParams sp = new QZone.ShareParams();
		if (perfectScore >= 80) {
			sp.setText("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			sp.setComment("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
		} else {
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
		sp.setTitle(this.getString(R.string.app_name));
		attachShareImage(sp);
		sp.setTitleUrl("http://download.example/gcwdown.html");
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImagePath(sharePicPath);
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new ShareResultListener());
		qzone.share(sp);
	}
	private void shareToTencentWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		if (perfectScore >= 80) {
			sp.setText("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			sp.setComment("本次广场舞" + sportName + "我的综合得分为"
					+ perfectScore + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
		} else {
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
		sp.setTitle(this.getString(R.string.app_name));
		attachShareImage(sp);
		sp.setTitleUrl("http://download.example/gcwdown.html");
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImagePath(sharePicPath);
		Platform tencentWeibo = ShareSDK.getPlatform(TencentWeibo.NAME);
		tencentWeibo.setPlatformActionListener(new ShareResultListener());
		tencentWeibo.share(sp);
	}
	// Days elapsed since the stored registration date.
	private int computeDayCount() {
		String dataStr1 = null;
		Date date1 = null;
		Date date2 = null;
		dataStr1 = (new SimpleDateFormat("yyyyMMdd"))
		.format(new Date());
		String todayData = SPUtil.getString(x.app(),"registertime");
		// Expects registertime to begin with a ten-character date whose parts are separated by
		// hyphens; removing the hyphens leaves the eight digits that sdf parses.
		String dataStr2 = todayData.substring(0,10).replace("-", "");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		GregorianCalendar d1 = new GregorianCalendar();
		GregorianCalendar d2 = new GregorianCalendar();
		try {
			date1 = sdf.parse(dataStr2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date2 = sdf.parse(dataStr1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		d1.setTime(date1);
		d2.setTime(date2);
		long diff = d2.getTimeInMillis() - d1.getTimeInMillis();
		// Writes the field as well as returning it. Integer division truncates any partial day.
		dayCount = (int) (diff / (1000 * 60 * 60 * 24));
		Log.i("dayCount", dayCount+"");
		return dayCount;
	}
	@Override
	public void onClick(View v) {
		// Every share button awards points right after the share starts. The award does not wait
		// for the share to complete, fail or be cancelled.
		switch (v.getId()) {
		case R.id.img_getcoin_return:
			finish();
			break;
		case R.id.img_getcoin_weixin:
			shareToWechat();
			insertDailyShareIntegral();
			break;
		case R.id.img_getcoin_weixinfriend:
			shareToWechatMoments();
			insertDailyShareIntegral();
			break;
		case R.id.img_getcoin_tenxunqq:
			shareToQq();
			insertDailyShareIntegral();
			break;
		case R.id.img_getcoin_qqzone:
			shareToQzone();
			insertDailyShareIntegral();
			break;
		case R.id.img_getcoin_sinaweibo:
			shareToSinaWeibo();
			insertDailyShareIntegral();
			break;
		case R.id.img_getcoin_tencentweibo:
			shareToTencentWeibo();
			insertDailyShareIntegral();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both the pending sound release and any pending finish, so neither runs after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if(coinSound != null){
			coinSound.release();
			coinSound = null;
		}
	}
	// Awards share points at most once per day key.
	private void insertDailyShareIntegral() {
		// Builds a per-day key. Calendar.MONTH is zero-based, so March 5 of year Y gives Y*10000 +
		// 2*100 + 5. Keys stay distinct because day is below 100.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int data = year*10000+month*100+day;
        Log.i("data", SPUtil.getInt(x.app(),"shareAppTime")+"");
        // Points go out only with a non-empty token and a stored key different from today's. The
        // key is saved before the award call, so a second share on the same day is skipped even if
        // the award request fails.
        if(token != null && !(token.equals("")) && SPUtil.getInt(x.app(),"shareAppTime") != data){
        	Log.i("day", data+"");
        	SPUtil.put(x.app(), "shareAppTime", data);
        	InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);
        }
	}
	
}
