/*
 * Shows the score from the last dance or bike workout and lets the user share it to one of six
 * social platforms through ShareSDK, then awards share points once per day key. onCreate reads the
 * score, login token and workout extras, prepares a cached share image and, for logged-in users,
 * the day count since registration; every share method reads these fields. A click builds
 * platform-specific share parameters, fills the wording through fillShareText, starts the share
 * with a ShareActionListener and then calls recordShareIntegral. When a share completes, the
 * listener finishes the activity after a one-second delay on the shared handler.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.utils.FileUtil;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 分享得分
 */
public class ShareScoreActivity extends Activity implements View.OnClickListener {
	private RelativeLayout weixinLayout;
	private RelativeLayout qqZoneLayout;
	private RelativeLayout weixinFriendLayout;
	private RelativeLayout sinaWeiboLayout;
	private RelativeLayout tencentWeiboLayout;
	private RelativeLayout tenxunQqLayout;

	private ImageButton cancelButton;

	private TextView scoreText;
	/**
	 * Score that is shown on screen and used to choose the share wording; a value of 80 or more
	 * switches to the score or calorie wording.
	 */
	private int score;
	private DbManager dbManager;
	private QZone.ShareParams qzoneParams;
	private SinaWeibo.ShareParams sinaWeiboParams;
	private Wechat.ShareParams wechatParams;
	private TencentWeibo.ShareParams tencentWeiboParams;
	private QQ.ShareParams qqParams;
	private List<SportListDBInfo> sportList;
	private String token;
	/**
	 * Days since registration. It stays null when there is no token, and it is only read in
	 * branches that require a token, so it is set before any read.
	 */
	private Integer dayCount;
	/**
	 * Runs the delayed finish after a completed share; onDestroy clears it.
	 */
	private Handler handler = new Handler();
	private int calories;
	private double mileage;
	private boolean isBike = false;
	private String sportName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_score);
		ShareSDK.initSDK(ShareScoreActivity.this);
		dbManager = ((XutilsApplication) x.app()).getDbManager();
		initViews();
		// The isBike extra chooses where the numbers come from: a bike score comes from
		// preferences and the calories and mileage from intent extras, while a dance score and its
		// sport name come only from preferences.
		isBike = getIntent().getBooleanExtra("isBike", false);
		token = SPUtil.getString(x.app(), "token");
		if (isBike) {
			scoreText.setText("" + SPUtil.getInt(x.app(), "bicycledata_perfect", 0));
			score = SPUtil.getInt(x.app(), "bicycledata_perfect");
			calories = getIntent().getIntExtra("CALORIES",0);
			mileage = getIntent().getDoubleExtra("mileage",0.0);
		}else{
			try {
				// Loads every saved sport record; on a database error the list stays null and the
				// rest of onCreate continues.
				sportList = dbManager.findAll(SportListDBInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			sportName = SPUtil.getString(x.app(),"sportname");
			score = SPUtil.getInt(x.app(), "fperfectscore");
			scoreText.setText("" + score);
		}

		// Every share method passes shareImagePath to its platform. The PNG is reused from the
		// cache directory when present, otherwise it is copied there from assets; if the copy
		// fails the path stays null.
		File cacheDir = FileUtil.getCacheDir();
		String filePath = cacheDir.getAbsolutePath()
				+ File.separator
				+ "shareimg" + File.separator
				+ "share80.png";
		File file = new File(filePath);
		if (file.exists()) {
			shareImagePath = file.getAbsolutePath();
		} else {
			if (FileUtil.copyFileFromAssets(this, cacheDir.getAbsolutePath() + File.separator
					+ "shareimg", "share80.png")) {
				shareImagePath = file.getAbsolutePath();
			}
		}
		// The day count depends on a stored registration time, so it is only computed for a
		// logged-in user.
		if(token != null && !token.equals("")){
			dayCount = calculateDayCount();
		}

	}

	private void initViews() {
		weixinLayout = (RelativeLayout) findViewById(R.id.rlayout_sharescore_weixin);
		qqZoneLayout = (RelativeLayout) findViewById(R.id.rlayout_sharescore_qqzone);
		weixinFriendLayout = (RelativeLayout) findViewById(R.id.rlayout_sharescore_weixinfriend);
		sinaWeiboLayout = (RelativeLayout) findViewById(R.id.rlayout_sharescore_sinaweibo);
		tencentWeiboLayout = (RelativeLayout) findViewById(R.id.rlayout_sharescore_tencentweibo);
		tenxunQqLayout = (RelativeLayout) findViewById(R.id.rlayout_sharescore_tenxunqq);
		cancelButton = (ImageButton) findViewById(R.id.imgbtn_sharescore_cancel);
		scoreText = (TextView) findViewById(R.id.tv_sharescore);

		cancelButton.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		qqZoneLayout.setOnClickListener(this);
		weixinFriendLayout.setOnClickListener(this);
		sinaWeiboLayout.setOnClickListener(this);
		tencentWeiboLayout.setOnClickListener(this);
		tenxunQqLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed finish so it cannot run against an already destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		// Each platform row starts its share and then records share points straight away, so the
		// points depend on the click and not on the listener's outcome. The cancel button only
		// closes the screen.
		switch (v.getId()) {
			case R.id.rlayout_sharescore_weixin:
				shareToWechat();
				recordShareIntegral();
				break;
			case R.id.rlayout_sharescore_weixinfriend:
				shareToWechatMoments();
				recordShareIntegral();
				break;
			case R.id.rlayout_sharescore_tenxunqq:
				shareToQQ();
				recordShareIntegral();
				break;
			case R.id.rlayout_sharescore_sinaweibo:
				shareToSinaWeibo();
				recordShareIntegral();
				break;
			case R.id.rlayout_sharescore_qqzone:
				shareToQZone();
				recordShareIntegral();
				break;
			case R.id.rlayout_sharescore_tencentweibo:
				shareToTencentWeibo();
				recordShareIntegral();
				break;
			case R.id.imgbtn_sharescore_cancel:
				finish();
				break;

		}

	}

	/**
	 * 分享到微博
	 */
	private void shareToSinaWeibo() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sinaWeiboParams = sp;
		fillShareText(sp);
		sp.setTitle("8H广场舞");
		sp.setTitleUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImagePath(shareImagePath);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(new ShareActionListener(
				ShareScoreActivity.this));
		// Success, failure and cancel are reported to ShareActionListener; on success it finishes
		// this activity.
		weibo.share(sp);
	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQZone() {
		QZone.ShareParams sp = new QZone.ShareParams();
		fillShareText(sp);
		sp.setTitle("8H广场舞");
		sp.setTitleUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImagePath(shareImagePath);
		Platform weibo = ShareSDK.getPlatform(QZone.NAME);
		weibo.setPlatformActionListener(new ShareActionListener(
				ShareScoreActivity.this));
		weibo.share(sp);
	}

	/**
	 * 分享到腾讯微博
	 */
	private void shareToTencentWeibo() {
		TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
		tencentWeiboParams = sp;
		fillShareText(sp);
		sp.setTitle("8H广场舞");
		sp.setTitleUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImagePath(shareImagePath);
		Platform weibo = ShareSDK.getPlatform(TencentWeibo.NAME);
		weibo.setPlatformActionListener(new ShareActionListener(
				ShareScoreActivity.this));
		weibo.share(sp);
	}

	/**
	 * 分享到QQ好友
	 */
	private void shareToQQ() {
		// No title is set for QQ; the text, link and image come from the same sources as the other
		// platforms.
		QQ.ShareParams sp = new QQ.ShareParams();
		qqParams = sp;
		fillShareText(sp);
		sp.setTitleUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setSite("发布分享的网站名称");
		sp.setSiteUrl("发布分享网站的地址");
		sp.setImagePath(shareImagePath);
		Platform weibo = ShareSDK.getPlatform(QQ.NAME);
		weibo.setPlatformActionListener(new ShareActionListener(
				ShareScoreActivity.this));
		weibo.share(sp);
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void shareToWechatMoments() {
		// Moments displays the title, so the title repeats fillShareText's choice of wording. For
		// a logged-in user scoring below 80 it uses the day count.
		Platform.ShareParams sp = new Platform.ShareParams();
		fillShareText(sp);
		if (token != null && !token.equals("")) {
			if(score>=80 && !isBike){
				sp.setTitle("本次广场舞《"+ sportName +"》我的综合得分为"+score+"，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			}else if(score>=80 && isBike){
				sp.setTitle("我用8H健身单车运动了5分钟，消耗热量"
						+calories+"千卡");
			}else{
				sp.setTitle("我已经做了" + dayCount + "天的广场舞，大家一起来试试吧~");
			}
		} else {
			sp.setTitle("拿着手机玩的体感广场舞，有点意思~");
		}
		sp.setImagePath(shareImagePath);
		sp.setUrl("http://app.example/gcwdown.html"); // 标题的超链接
		// Sets both the file path and bitmap data decoded from the bundled share80 drawable, sent
		// as a web-page card.
		sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weibo = ShareSDK.getPlatform(WechatMoments.NAME);
		weibo.setPlatformActionListener(new ShareActionListener(
				ShareScoreActivity.this));
		weibo.share(sp);
	}

	/**
	 * Picks the wording from login state, score and mode. Without a token it uses a generic
	 * invite; with a token, a score of 80 or more gives the dance result with sport name, or the
	 * bike calories, and anything lower gives the day count. Example: token present, isBike false,
	 * score 85 gives the dance-score line. The day-count branch sets only the text and leaves the
	 * comment unset.
	 */
	private void fillShareText(Platform.ShareParams sp) {
		if (token != null && !token.equals("")) {
			if(score>=80 && !isBike){
				sp.setText("本次广场舞《"+ sportName +"》我的综合得分为"+score+"，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
				sp.setComment("本次广场舞《"+ sportName +"》我的综合得分为"+score+"，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
			}else if(score>=80 && isBike){
				sp.setText("我用8H健身单车运动了5分钟，消耗热量"
						+calories+"千卡");
				sp.setComment("我用8H健身单车运动了5分钟，消耗热量"
						+calories+"千卡");
			}else{
				sp.setText("我已经做了" + dayCount + "天的广场舞，大家一起来试试吧~");
			}
		} else {
			sp.setText("拿着手机玩的体感广场舞，有点意思~");
			sp.setComment("拿着手机玩的体感广场舞，有点意思~");
		}
	}

	/**
	 * 分享到微信好友
	 */
	private void shareToWechat() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("8H广场舞");
		fillShareText(sp);
		sp.setImagePath(shareImagePath);
		sp.setUrl("http://app.example/gcwdown.html"); // 标题的超链接
		sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weibo = ShareSDK.getPlatform(Wechat.NAME);
		weibo.setPlatformActionListener(new ShareActionListener(
				ShareScoreActivity.this));
		weibo.share(sp);
	}

	/**
	 * Reports share results with toasts. The context must be this activity, because onComplete
	 * casts it to Activity in order to finish it.
	 */
	class ShareActionListener implements PlatformActionListener {
		private Context context;

		public ShareActionListener(Context context) {
			this.context = context;
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			T.toast("分享失败，请重新分享");
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			T.toast("分享完成");
			// The finish is delayed by 1000 ms on the activity's handler, which onDestroy clears.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					((Activity) context).finish();
				}
			}, 1000);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			T.toast("退出分享");
		}
	}

	/**
	 * Absolute path of the cached share80.png, or null when the asset copy failed.
	 */
	private String shareImagePath = null;


	/**
	 * 计算从注册当天到今天的天数
	 *
	 * @return
	 */
	private int calculateDayCount() {
		// Both dates are reduced to yyyyMMdd strings and parsed back, so the time of day is
		// dropped and the difference counts whole days.
		String time = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The stored registration time must start with at least 10 characters in a dash-separated
		// year-month-day form; substring throws on a shorter value, and a failed parse leaves
		// start null.
		String startT = SPUtil.getString(x.app(), "registertime").substring(0, 10);
		startT = startT.replace("-", "");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date start = null;
		Date end = null;
		try {
			start = format.parse(startT);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			end = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = new GregorianCalendar();
		Calendar cal2 = new GregorianCalendar();
		cal.setTime(start);
		cal2.setTime(end);
		// The millisecond difference is divided by 86,400,000 and truncated. Registration on the
		// same day gives 0, and two calendar days apart gives 2.
		dayCount = (int) ((cal2.getTimeInMillis() - cal.getTimeInMillis()) / (1000 * 3600 * 24));
		Log.i("dayCount", dayCount + "");
		return dayCount;
	}

	private void recordShareIntegral() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int mounth = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// 每天只记录一次分享积分
		int data = year * 10000 + mounth * 100 + day;
		Log.i("data", "" + SPUtil.getInt(x.app(), "shareAppTime"));
		// The new key is saved before the points call, so a second share the same day is skipped
		// whatever that call's outcome.
		if ((token != null && !token.equals("")) && SPUtil.getInt(x.app(), "shareAppTime")!= data) {
			Log.i("day",data+"");
			SPUtil.put(x.app(),"shareAppTime",data);
			InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);
		}
	}
}
