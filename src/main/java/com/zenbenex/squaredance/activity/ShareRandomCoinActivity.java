/*
 * Shows the reward screen after a finished task. It displays the coin amount passed in the intent
 * and a perfect score read from shared preferences, adds calories and mileage for bike sessions,
 * and plays a coin sound once. Six share buttons each build ShareSDK parameters for one platform,
 * five of them through fillShareContent, whose text depends on whether the perfect score reaches
 * 80 and whether the session is a bike one. Fields set in onCreate (isBike, perfectScore,
 * calories, sportName, dayCount, token) are read later by the share and reward methods. A
 * completed share closes the screen after one second, and each share click also tries a
 * once-per-day integral reward.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.xutils.x;

/**
 * 完成任务获取随机能量之分享页面
 */
public class ShareRandomCoinActivity extends Activity implements View.OnClickListener {

	private TextView tvSureCoins;
	private TextView tvPerfectScore;
	private ImageView imgCoin;
	private ImageView imgShare;
	private ImageView imgWeixin;
	private ImageView imgWeixinFriend;
	private ImageView imgQq;
	private ImageView imgQzone;
	private ImageView imgSinaWeibo;
	private ImageView imgTencentWeibo;
	private TextView tvReturn;
	private MediaPlayer coinPlayer;
	private RelativeLayout bicycleLayout;
	private TextView tvCalories;
	private TextView tvMileage;
	private double mileage;
	private int calories;
	private String sportName;
	
	private String hCoin;// 随机能量
	private int perfectScore;// 完美分
	/**
	 * Chooses which preference key supplies the perfect score, whether the bicycle layout is
	 * shown, and which sentence the score-based share text uses.
	 */
	private boolean isBike = false;// 是否是单车数据统计
	/**
	 * The ".#" pattern keeps at most one fraction digit, and US symbols force '.' as the separator
	 * so Double.parseDouble can read the result whatever the device locale is.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));// 距离

	/**
	 * Created with the activity on the main thread; it carries the delayed sound release and the
	 * delayed finish, and onDestroy clears both.
	 */
	private Handler handler = new Handler();

	/**
	 * Whole days since registration, used in the share text whenever the perfect score is below
	 * 80.
	 */
	private Integer dayCount;
	/**
	 * A null or empty token disables the daily share reward.
	 */
	private String token;// 用户凭证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharerandomscore_activity);
		initViews();
		// 初始化shareSDK
		ShareSDK.initSDK(this);
		// 获取随机能量
		hCoin = getIntent().getStringExtra("hCoin");
		// Missing extras fall back to false here and to 0 for calories and mileage below, so a
		// plain launch takes the non-bike branch.
		isBike = getIntent().getBooleanExtra("isBike", false);
		if(isBike) {
			perfectScore = SPUtil.getInt(x.app(), "bicycledata_perfect", 0);
			//单车数据统计页面会传来距离、卡路里等去分享
			bicycleLayout.setVisibility(View.VISIBLE);
			calories = getIntent().getIntExtra("CALORIES", 0);
			mileage = getIntent().getDoubleExtra("mileage", 0);
			sportName = SPUtil.getString(x.app(), "sportname");
			String str = mileage + "";
			tvCalories.setText(calories + "");
			if (str != null) {
				double mile = 0;
				// Rounds for display, e.g. 3.456 formats to "3.5" and shows 3.5, while 0.04
				// formats to ".0" and shows 0.0.
				mile = Double.parseDouble(decimalFormat.format(mileage));
				tvMileage.setText(mile + "");
			} else {
				tvMileage.setText("0.0");
			}
		} else {
			bicycleLayout.setVisibility(View.GONE);
			perfectScore = SPUtil.getInt(x.app(), "fperfectscore");
			sportName = SPUtil.getString(x.app(), "sportname");
		}

		token = SPUtil.getString(x.app(), "token");
		// Computed here, before any click, because every share text built for scores under 80
		// reads it.
		dayCount = computeDayCount();
		// 播放结束后释放声音
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Frees the player once the short coin sound has had two seconds to play; setting
				// the field to null stops onDestroy from releasing it a second time.
				if(coinPlayer != null) {
					coinPlayer.release();
					coinPlayer = null;
				}
			}
		}, 2000);
		tvSureCoins.setText("+" + hCoin);
		if(isBike) {
			tvPerfectScore.setText(SPUtil.getInt(x.app(), "bicycledata_perfect", 0) + "");
		} else {
			tvPerfectScore.setText(perfectScore + "");
		}
		// The player comes back stopped, so prepare() must run before start(); an IOException from
		// prepare is only logged and the screen stays without sound.
		coinPlayer = createCoinPlayer();
		try {
			coinPlayer.prepare();
			coinPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		tvSureCoins = (TextView) findViewById(R.id.tv_sharerandomhcoins_sure);
		tvPerfectScore = (TextView) findViewById(R.id.tv_randomrandomhcoins_perfectscore);
		imgWeixin = (ImageView) findViewById(R.id.img_randomrandomhcoins_weixin);
		imgWeixinFriend = (ImageView) findViewById(R.id.img_randomrandomhcoins_weixinfriend);
		imgQq = (ImageView) findViewById(R.id.img_randomrandomhcoins_tenxunqq);
		imgQzone = (ImageView) findViewById(R.id.img_randomrandomhcoins_qqzone);
		imgSinaWeibo = (ImageView) findViewById(R.id.img_randomrandomhcoins_sinaweibo);
		imgTencentWeibo = (ImageView) findViewById(R.id.img_randomrandomhcoins_tencentweibo);
		tvReturn = (TextView) findViewById(R.id.tv_randomrandomhcoins_return);
		bicycleLayout = (RelativeLayout) findViewById(R.id.rl_sharerandomhcoins_bicycle);
		tvCalories = (TextView) findViewById(R.id.tv_sharerandomhcoins_calories);
		tvMileage = (TextView) findViewById(R.id.tv_sharerandomhcoins_mileage);
		imgWeixin.setOnClickListener(this);
		imgWeixinFriend.setOnClickListener(this);
		imgQq.setOnClickListener(this);
		imgQzone.setOnClickListener(this);
		imgSinaWeibo.setOnClickListener(this);
		imgTencentWeibo.setOnClickListener(this);
		tvReturn.setOnClickListener(this);
	}
	/**
	 * 建立声音
	 */
	public MediaPlayer createCoinPlayer() {
		// MediaPlayer.create returns an already prepared player, and stop() moves it to the
		// stopped state, which is why onCreate prepares it again before starting.
		MediaPlayer player = MediaPlayer.create(getApplicationContext(),
				R.raw.get_coins);
		player.stop();
		return player;
	}

	// 友盟统计功能
	@Override
	public void onResume() {
		super.onResume();
		// Page name "GetCoin" must match the onPageEnd call in onPause so the analytics page time
		// is paired.
		MobclickAgent.onPageStart("GetCoin");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetCoin");
	}

	// 分享到微信朋友圈
	private void shareToWechatMoments() {
		ShareParams sp = new ShareParams();
		// Example: a non-bike score of 85 shares the dance name and score, while a score of 79
		// falls through to the day-count sentence. Unlike fillShareContent, this path also sets
		// the title to the same text.
		if (perfectScore >= 80) {// 完美分不低于80时分享标题内容为综合得分
			if(!isBike) {
				sp.setText("本次广场舞" + sportName + "我的综合得分为" + perfectScore
						+ "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
				sp.setComment("本次广场舞" + sportName + "我的综合得分为" + perfectScore
						+ "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
				sp.setTitle("本次广场舞" + sportName + "我的综合得分为" + perfectScore
						+ "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			} else {
				sp.setText("我用8H健身单车运动了5分钟，消耗热量" + calories + "千卡");
				sp.setComment("我用8H健身单车运动了5分钟，消耗热量" + calories + "千卡");
				sp.setTitle("我用8H健身单车运动了5分钟，消耗热量" + calories + "千卡");				
			}
		} else {
			// 分享锻炼天数
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
			sp.setTitle("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
		sp.setImageUrl("http://app.example/icon.png");
		sp.setUrl("http://app.example/gcwdown.html");
		// 分享图片
		Resources res = getResources();
		// Bitmap is decoded from resources on every call and sent alongside the image URL.
		sp.setImageData(BitmapFactory.decodeResource(res, R.drawable.share80));
		sp.setShareType(4);

		Platform wm = ShareSDK.getPlatform(WechatMoments.NAME);
		wm.setPlatformActionListener(new ShareActionListener());
		wm.share(sp);
	}

	// 分享到微信好友
	private void shareToWechat() {
		ShareParams sp = new ShareParams();
		sp.setTitle(getString(R.string.app_name));
		// 封装要分享的内容
		fillShareContent(sp);
		sp.setImageUrl("http://app.example/icon.png");
		sp.setUrl("http://app.example/gcwdown.html");
		// 分享图片
		Resources res = getResources();
		sp.setImageData(BitmapFactory.decodeResource(res, R.drawable.share80));
		sp.setShareType(4);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new ShareActionListener());
		wechat.share(sp);
	}

	// 分享到新浪微博
	private void shareToSinaWeibo() {
		ShareParams sp = new ShareParams();
		// 封装要分享的内容
		fillShareContent(sp);
		sp.setTitle(getString(R.string.app_name));
		sp.setImageUrl("http://app.example/icon.png");
		Platform sinaweibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// The client check only logs; the share runs whether or not the client is installed.
		if(sinaweibo.isClientValid()) {
			System.out.println("安装了新浪微博");
		} else {
			System.out.println("没有安装了新浪微博");
		}
		// When a stored authorization exists, it and its cookies are dropped so the share goes
		// through authorization again.
		if(sinaweibo.isAuthValid()) {
			sinaweibo.removeAccount(true);
			ShareSDK.removeCookieOnAuthorize(true);
		}
		sinaweibo.setPlatformActionListener(new ShareActionListener());
		sinaweibo.share(sp);
	}

	// 封装要分享的内容
	private void fillShareContent(ShareParams sp) {

		// Sets only text and comment, so the callers' titles are unaffected whether they set them
		// before or after this call; the below-80 branch leaves the comment unset.
		if (perfectScore >= 80) {// 完美分不低于80时分享内容为综合得分
			if(!isBike) {
				sp.setText("本次广场舞" + sportName + "我的综合得分为" + perfectScore
						+ "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
				sp.setComment("本次广场舞" + sportName + "我的综合得分为" + perfectScore
						+ "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			} else {
				sp.setText("我用8H健身单车运动了5分钟，消耗热量" + calories + "千卡");
				sp.setComment("我用8H健身单车运动了5分钟，消耗热量" + calories + "千卡");
			}
		} else {
			// 分享锻炼天数
			sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
		}
	}

	// 分享到腾讯QQ
	private void shareToQQ() {
		// QQ.ShareParams is accepted by fillShareContent because it takes the base ShareParams
		// type.
		QQ.ShareParams sp = new QQ.ShareParams();
		// 封装要分享的内容
		fillShareContent(sp);
		sp.setTitle(getString(R.string.app_name));
		sp.setTitleUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImageUrl("http://app.example/icon.png");
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new ShareActionListener());
		qq.share(sp);

	}

	// 分享到腾讯QQ空间
	private void shareToQZone() {
		QZone.ShareParams sp = new QZone.ShareParams();
		// 封装要分享的内容
		fillShareContent(sp);
		sp.setTitle(getString(R.string.app_name));
		sp.setTitleUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImageUrl("http://app.example/icon.png");
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new ShareActionListener());
		qzone.share(sp);

	}

	// 分享到腾讯微博
	private void shareToTencentWeibo() {
		ShareParams sp = new ShareParams();
		// 封装要分享的内容
		fillShareContent(sp);
		sp.setTitle(getString(R.string.app_name));
		sp.setTitleUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImageUrl("http://app.example/icon.png");
		Platform tencentweibo = ShareSDK.getPlatform(TencentWeibo.NAME);
		tencentweibo.setPlatformActionListener(new ShareActionListener());
		tencentweibo.share(sp);

	}

	// 计算从注册日期到今天共间隔了几天
	private int computeDayCount() {
		// 获取当前时间
		String currentTime = new SimpleDateFormat("yyyyMMdd")
				.format(new Date());
		// 获取注册时间
		String registerTime = SPUtil.getString(x.app(), "registertime");
		// 得到年月日
		String registerDate = registerTime.substring(0, 10).replace("-", "");
		// Both strings are parsed with the same pattern, so both dates fall at local midnight and
		// their difference is a whole number of days. The registertime value needs at least ten
		// characters that become yyyyMMdd once dashes are removed.
		SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
		Date date1 = null;
		try {
			date1 = sim.parse(registerDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;// 获取当前日期
		try {
			date2 = sim.parse(currentTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 拿到注册对象
		GregorianCalendar pre = new GregorianCalendar();
		// 拿到当前对象
		GregorianCalendar now = new GregorianCalendar();
		// Example: registration on the 5th and today the 12th of the same month give a 7 ×
		// 86,400,000 ms difference, and dividing by 86,400,000 yields 7.
		pre.setTime(date1);// 把注册日期赋给注册对象
		now.setTime(date2);// 把当前日期赋给今天对象

		// 计算间隔了几天
		dayCount = (int) ((now.getTimeInMillis() - pre.getTimeInMillis()) / (24 * 60 * 60 * 1000));
		Log.i("dayCount", dayCount + "");
		return dayCount;
	}

	@Override
	public void onClick(View v) {
		// Every share case calls rewardDailyShare right after starting the share, so the reward
		// does not wait for the listener's success, error or cancel result.
		switch (v.getId()) {
		case R.id.img_randomrandomhcoins_weixin:
			shareToWechat();
			rewardDailyShare();
			break;
		case R.id.img_randomrandomhcoins_weixinfriend:
			shareToWechatMoments();
			rewardDailyShare();
			break;
		case R.id.img_randomrandomhcoins_tenxunqq:
			shareToQQ();
			rewardDailyShare();
			break;
		case R.id.img_randomrandomhcoins_qqzone:
			shareToQZone();
			rewardDailyShare();
			break;
		case R.id.img_randomrandomhcoins_sinaweibo:
			shareToSinaWeibo();
			rewardDailyShare();
			break;
		case R.id.img_randomrandomhcoins_tencentweibo:
			shareToTencentWeibo();
			rewardDailyShare();
			break;
		case R.id.tv_randomrandomhcoins_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the outcome of each platform share; only a completed share closes the screen.
	 */
	class ShareActionListener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			// 分享失败
			T.toast("分享失败，请重新分享");
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			// 分享成功
			T.toast("分享完成");

			// 分享完成后界面再关闭
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs through the shared handler, so if the activity is destroyed first,
					// onDestroy cancels this pending finish.
					finish();
				}
			}, 1000);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			// 分享取消
			T.toast("退出分享");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending sound release and finish runnables so none runs on a destroyed
		// activity, then releases the player if the two-second release has not run yet.
		handler.removeCallbacksAndMessages(null);
		if (coinPlayer != null) {
			coinPlayer.release();
			coinPlayer = null;
		}
	}

	// 每日分享奖励，一天只奖励一次
	private void rewardDailyShare() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so the third month, day 5, gives year × 10000 + 2 × 100 +
		// 5, i.e. year × 10000 + 205; the value only needs to differ between days.
		int day = year * 10000 + month * 100 + dayOfMonth;
		Log.i("data", SPUtil.getInt(x.app(), "shareAppTime")+"");
		// The day is stored before the integral request, so any later share on the same day, from
		// any button, skips the reward.
		if(token != null && !token.equals("") &&SPUtil.getInt(x.app(), "shareAppTime")!= day) {
			Log.i("day", day+"");
			SPUtil.put(x.app(), "shareAppTime", day);
			// The request result is not checked here; the day has already been marked as rewarded.
			InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);
		}
	}

}
