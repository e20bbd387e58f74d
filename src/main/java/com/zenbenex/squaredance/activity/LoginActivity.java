/*
 * Signs the user in with a phone number and password, or through WeChat or QQ authorization, then
 * saves the returned session data in shared preferences and opens the next screen. Password login
 * posts the form to /login, and passwordLoginCallback handles the reply. Third-party login first
 * gets a PlatformDb from ShareSDK, passes it through UIHandler to handleMessage, and posts its
 * fields to /wxlogin or /QQLogin; thirdPartyLoginCallback handles that reply. An account without a
 * bound phone goes to BindPhoneActivity, and a result of 200 repeats authorization. Both
 * successful paths request /GetUserMovementStore, whose reply replaces the locally stored sport
 * list.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.bean.PPJson;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.userresult.LoginUserInfo;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Acts as its own UIHandler callback, as the click listener for every button and as the ShareSDK
 * listener for the WeChat flow; the QQ flow uses a separate anonymous listener.
 */
public class LoginActivity extends Activity implements Handler.Callback, View.OnClickListener, PlatformActionListener {

    /**
     * Codes for messages sent through UIHandler and dispatched in handleMessage; WeChat has one
     * code for an existing authorization and one for a fresh one, QQ has a single code.
     */
    private static final int MSG_WECHAT_LOGIN = 1;
	private static final int MSG_LOGGING_IN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_WECHAT_AUTH_COMPLETE = 5;
	private static final int MSG_QQ_AUTH_COMPLETE = 6;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
    
	private TextView tvSkip;
	private RelativeLayout rlSubmit;
	private RelativeLayout rlWXSubmit;
	private RelativeLayout rlQQSubmit;

	private DbManager dbManager;
	private EditText etPhone;
	private EditText etPsw;
	private TextView tvZhuce;
	private TextView tvSy;
	private String intentPhone;
	/**
	 * Shared by both login paths: it is created on the password button click or in
	 * postQQLogin/postWechatLogin, and closed by several callbacks, so close may be called more
	 * than once.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Each is set when its button is clicked and nothing in this class resets it, so after both
	 * buttons are used both are true; onActivityResult then prefers WeChat, and
	 * thirdPartyLoginCallback applies both nickname rules, with the QQ one last.
	 */
	private boolean isWXClick=false;
	private boolean isQQClick=false;
	private String nickName;

	/**
	 * Request code for BindPhoneActivity, matched in onActivityResult.
	 */
	public static final int REQUEST_BIND_PHONE = 153;
	public static final int REQUEST_CODE_AUX = 144;
	private static String[] PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
    private String className=this.getClass().getSimpleName();
	private ACache cache;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);
		// Initializes ShareSDK before the click handlers create any Wechat instance or QQ
		// platform.
		ShareSDK.initSDK(this);
		cache=ACache.get(this);
		dbManager = ((XutilsApplication) x.app()).getDbManager();

		intentPhone = getIntent().getStringExtra("phone");
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPsw = (EditText) findViewById(R.id.et_psw);
		tvZhuce = (TextView) findViewById(R.id.tv_zhuce);
		tvSy = (TextView) findViewById(R.id.tv_sy);
		tvSkip = (TextView) findViewById(R.id.tv_xg);
		rlSubmit = (RelativeLayout) findViewById(R.id.rl_submit);
		rlWXSubmit=(RelativeLayout) findViewById(R.id.rl_wx_submit);
		rlQQSubmit=(RelativeLayout) findViewById(R.id.rl_qq_submit);
		rlQQSubmit.setOnClickListener(this);

		// The two focus listeners only warn when trimmed input is shorter than four characters;
		// they do not block a submit, and validateInput rejects only empty fields.
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					if (etPhone.getText().toString().trim().length() < 4) {
						Toast.makeText(LoginActivity.this, "用户名过短", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		etPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					if (etPsw.getText().toString().trim().length() < 4) {
						Toast.makeText(LoginActivity.this, "密码过短", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Prefills the form with the phone and password that a successful password login stored.
		String userPhone = SPUtil.getString(x.app(), "userPhone");
		String userPsw = SPUtil.getString(x.app(), "userPsw");
		etPhone.setText(userPhone);
		etPsw.setText(userPsw);

		tvSkip.setOnClickListener(this);
		tvZhuce.setOnClickListener(this);
		tvSy.setOnClickListener(this);
		rlSubmit.setOnClickListener(this);
		rlWXSubmit.setOnClickListener(this);
		
		// Only warns; the buttons stay usable without a network.
		if (!T.hasNetwork()) {
			T.toast("当前没有网络,请检查网络设置");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 200 from BindPhoneActivity restarts authorization for the chosen platform,
		// so the newly bound account passes through thirdPartyLoginCallback again; any other
		// result is only logged.
		if (requestCode == REQUEST_BIND_PHONE) {
			if (resultCode == 200 && isWXClick) {
				Platform wechat = new Wechat(this);
				authWechat(wechat);
			}else if(resultCode == 200 && isQQClick){
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				authQQ(qq);
			} else {
				Log.i("onActivityResult", "无返回值");
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_submit:
			// Disables the button for 3000 ms against repeated taps; the timer re-enables it
			// whatever the request outcome.
			rlSubmit.setEnabled(false);
			loadingDialog = new LoadingDialog(this, "登录中...");
			loadingDialog.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rlSubmit.setEnabled(true);
				}
			}, 3000);

			// The dialog is created before validation because validateInput closes it when a field
			// is empty.
			if (validateInput()) {
				loginWithPassword();
			}
			break;
		case R.id.tv_sy:
			 startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.tv_zhuce:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.rl_wx_submit:
			isWXClick=true;
			rlWXSubmit.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rlWXSubmit.setEnabled(true);
				}
			}, 3000);
			Platform wechat = new Wechat(this);
			authWechat(wechat);//微信登录

			break;
		case R.id.rl_qq_submit:
			isQQClick=true;
			rlQQSubmit.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rlQQSubmit.setEnabled(true);
				}
			}, 3000);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authQQ(qq);
			break;
		case R.id.tv_xg:
			startActivity(new Intent(this, ResetPswActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Uses a stored QQ authorization when one exists and otherwise starts a new one; in both cases
	 * the PlatformDb reaches handleMessage as MSG_QQ_AUTH_COMPLETE through UIHandler.
	 */
	private void authQQ(Platform qq){
		if (qq.isValid()) {
			PlatformDb platDB = qq.getDb();
			Log.i("QQmsg",platDB.exportData());
			// If the stored authorization is valid but the user id is empty, no message is sent
			// and no new authorization starts, so the click does nothing beyond the 3 s button
			// lock.
			if (!TextUtils.isEmpty(qq.getDb().getUserId())) {
				PlatformDb db = qq.getDb();
				Message msg = new Message();
				msg.obj = db;
				msg.what = MSG_QQ_AUTH_COMPLETE;
				UIHandler.sendMessage(msg, LoginActivity.this);
				Log.i("QQmsg",db.exportData());
			}
		}else{
			// Errors are only printed and cancels ignored, so unlike WeChat no auth-error or
			// auth-cancel toast appears for QQ.
			qq.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					arg2.printStackTrace();
					
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					Message msg = new Message();
					msg.obj=arg0.getDb();
					msg.what = MSG_QQ_AUTH_COMPLETE;
					UIHandler.sendMessage(msg, LoginActivity.this);
					Log.i("QQmsg",arg0.getDb().exportData());
					
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					
				}
			});
            qq.showUser(null);
			}
	}
	/**
	 * A valid authorization with a user id skips the platform and posts MSG_WECHAT_LOGIN directly;
	 * otherwise this activity becomes the listener, and showUser starts authorization, reported to
	 * onComplete, onError or onCancel.
	 */
	private void authWechat(Platform wechat) {
		if (wechat.isValid() && !TextUtils.isEmpty(wechat.getDb().getUserId())) {

			PlatformDb db = wechat.getDb();
			Message msg = new Message();
			msg.obj=db;
			msg.what=MSG_WECHAT_LOGIN;
			UIHandler.sendMessage(msg, LoginActivity.this);
		} else {
			wechat.setPlatformActionListener(this);
			wechat.SSOSetting(true);
			wechat.showUser(null);
		}
	}

	/**
	 * Only the user-info action is handled, which is the action showUser in authWechat triggers;
	 * the PlatformDb goes to handleMessage as MSG_WECHAT_AUTH_COMPLETE.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

		if (arg1 == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.obj = arg0.getDb();
			msg.what = MSG_WECHAT_AUTH_COMPLETE;
			UIHandler.sendMessage(msg, this);

			Log.i("wxmsg",arg2.toString());
		}

	}

	/**
	 * The error toast is posted only for user-info failures, but the stack trace prints for every
	 * action.
	 */
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if (arg1 == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		arg2.printStackTrace();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		if (arg1 == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	
	/**
	 * Receives the messages posted through UIHandler; both WeChat codes end in postWechatLogin and
	 * the QQ code in postQQLogin, and they differ only in the toast and in whether an open dialog
	 * is closed first.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOGGING_IN:
			Toast.makeText(LoginActivity.this, getString(R.string.logining, msg.obj), Toast.LENGTH_SHORT).show();
			System.out.println("---------------");
			break;
		case MSG_WECHAT_LOGIN:
			Toast.makeText(LoginActivity.this, R.string.userid_found, Toast.LENGTH_SHORT).show();
			postWechatLogin(msg);
			break;
		case MSG_AUTH_CANCEL:
			Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			System.out.println("-------MSG_AUTH_ERROR--------");
			break;
		case MSG_WECHAT_AUTH_COMPLETE:
			if (loadingDialog != null && loadingDialog.isShow) {
				loadingDialog.close();
			}
			// 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(LoginActivity.this, R.string.auth_complete, 0).show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
			postWechatLogin(msg);
			break;
		case MSG_QQ_AUTH_COMPLETE://qq登录
			if (loadingDialog != null && loadingDialog.isShow) {
				loadingDialog.close();
			}
			Toast.makeText(LoginActivity.this, R.string.auth_complete, 0).show();
			postQQLogin(msg);
			break;
		}
		return false;
	}
	
	//提交qq登录信息
	private void postQQLogin(Message msg){
		// Builds the /QQLogin body from the PlatformDb entries userID, icon and nickname; the icon
		// is also saved as headimgurl.
		Map<String, Object> params=new HashMap<String,Object>();
		PlatformDb obj = (PlatformDb) msg.obj;
		params.put("qqid", obj.get("userID"));
		params.put("qqimg", obj.get("icon"));
		params.put("qqname", obj.get("nickname"));
		// The stored md5 phone is sent only when an earlier login saved a non-empty one.
		String md5phone = SPUtil.getString(x.app(), "userPhonemd5");
		if(md5phone != null && !md5phone.isEmpty()){
			params.put("md5phone", md5phone);
		}
		String headimgurl = obj.get("icon");
		SPUtil.put(x.app(), "headimgurl", headimgurl);
		Log.i("sendserver",params.toString());
		// A dialog is created only when none exists yet; an existing one that is already closed is
		// not reopened.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(LoginActivity.this, "正在登陆……");
			loadingDialog.show();
		}
		XUtil.md5Post("/QQLogin", params, thirdPartyLoginCallback, T.getIMEI());
	}
	

	/**
	 * Builds the /wxlogin body from the WeChat profile fields in the PlatformDb, adds the stored
	 * md5 phone when present, and saves the user icon as headimgurl.
	 */
	private void postWechatLogin(Message msg) {
		Map<String, Object> params = new HashMap<String, Object>();
		PlatformDb obj = (PlatformDb) msg.obj;
		params.put("nickname", obj.get("nickname"));
		params.put("unionid", obj.get("unionid"));
		params.put("openid", obj.get("openid"));
		params.put("city", obj.get("city"));
		params.put("country", obj.get("country"));
		params.put("headimgurl", obj.getUserIcon());
		params.put("language", obj.get("language"));
		params.put("province", obj.get("province"));
		params.put("privilege", obj.get("privilege"));
		String md5phone = SPUtil.getString(x.app(), "userPhonemd5");
		if(md5phone != null && !md5phone.isEmpty()){
			params.put("md5phone", md5phone);
		}
		String headimgurl = obj.getUserIcon();
		SPUtil.put(x.app(), "headimgurl", headimgurl);
		Log.i("sendserver",params.toString());
		// A new dialog appears only when an earlier one exists and is no longer showing; if no
		// dialog was ever created, none is shown.
		if (loadingDialog != null && !loadingDialog.isShow) {
			loadingDialog = new LoadingDialog(LoginActivity.this, "正在登陆……");
			loadingDialog.show();
		}
		XUtil.md5Post("/wxlogin", params, thirdPartyLoginCallback, T.getIMEI());
	}

	/**
	 * Checks only that the trimmed phone and password are non-empty; on failure it closes the
	 * dialog, so loadingDialog must already have been created by onClick.
	 */
	private boolean validateInput() {

		if (etPhone.getText().toString().trim().equals("")) {
			loadingDialog.close();
			Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (etPsw.getText().toString().trim().equals("")) {
			loadingDialog.close();
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();

			return false;
		} else {
			return true;
		}

	}

	/**
	 * Sends the untrimmed field text, while passwordLoginCallback stores trimmed values for
	 * prefill; the IMEI from T is passed along with the request.
	 */
	private void loginWithPassword() {
		Map<String, Object> params = new HashMap<>();
		params.put("phone", etPhone.getText().toString());
		params.put("pwd", etPsw.getText().toString());
		XUtil.md5Post("/login", params, passwordLoginCallback, T.getIMEI());
	}

	/**
	 * Handles the server reply for both /wxlogin and /QQLogin.
	 */
	private Callback.CommonCallback<String> thirdPartyLoginCallback = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {
			if (loadingDialog !=null &&loadingDialog.isShow) {
				loadingDialog.close();
			}
			Log.i("wxresult", result);
			Gson gson = new Gson();
			final LoginUserInfo user = gson.fromJson(result, LoginUserInfo.class);
			// Code 200 with a non-empty md5phone means the account is ready: session data is
			// saved, the sport list is requested and MainActivity opens; 200 without one sends the
			// user to bind a phone.
			if (user.getCode() == 200) {
				SPUtil.put(x.app(), "token", user.getData().getToken());
				SPUtil.put(x.app(), "currentPage", 0);
				// The flags decide the source of the nickname: wxname for WeChat, name for QQ.
				if(isWXClick){
					nickName = user.getData().getWxname();
					SPUtil.put(x.app(), "nickName",nickName);
				}
				if(isQQClick){
					nickName = user.getData().getName();
					SPUtil.put(x.app(), "nickName",nickName);
				}
				String phoneMd5 = user.getData().getMd5phone().trim();
				if(!phoneMd5.isEmpty() && phoneMd5 != null && !phoneMd5.isEmpty() && phoneMd5.trim().length() != 0){
					if(phoneMd5!=null && !phoneMd5.isEmpty()){
						SPUtil.put(x.app(), "userPhonemd5", phoneMd5);
					}
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("token", user.getData().getToken());
					// sportListCallback handles this reply even though this activity finishes
					// right after starting MainActivity.
					XUtil.md5Post("/GetUserMovementStore", params, sportListCallback, T.getIMEI());
					
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					
					String token = user.getData().getToken();
					String timeOut = user.getData().getTimeout();
					// Concatenating with an empty string turns the id into the String stored under
					// userId.
					String userId = "" + user.getData().getId();
					String registertime = user.getData().getRegistertime();
					SPUtil.put(x.app(), "registertime",registertime);
					SPUtil.put(x.app(), "userPhone", user.getData().getPhone());
					Log.i("registertime", registertime);
					SPUtil.put(x.app(), "userId", userId);
					SPUtil.put(x.app(), "tokenOut", timeOut);// 保存token超时时长
					SPUtil.put(x.app(), "token", token);// 保存token
					// Registers the user id with Umeng analytics and counts a login event.
					MobclickAgent.onProfileSignIn(userId);// 统计用户登录
					MobclickAgent.onEvent(getApplicationContext(), "denglu");
					Log.i("userId", user.getData().getId() + "");
					SPUtil.put(LoginActivity.this, "userName", user.getData().getName());
					
					LoginActivity.this.finish();
				}else{
					//呼转绑定手机页面
					SPUtil.put(x.app(), "token", "");// 清空token
					SPUtil.put(x.app(), "nickName","");
					Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
					startActivityForResult(intent, REQUEST_BIND_PHONE );
				}
			} else {
                // Any other code shows the raw code and then a generic failure toast.
                if (loadingDialog != null) {
                    loadingDialog.close();
                }
                T.toast(user.getCode()+"");
				Toast.makeText(LoginActivity.this, "登录失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			if (loadingDialog !=null &&loadingDialog.isShow) {
				loadingDialog.close();
			}
			
			Log.i("wxerro", arg0.toString());

		}

		@Override
		public void onCancelled(Callback.CancelledException arg0) {
			if (loadingDialog !=null &&loadingDialog.isShow) {
				loadingDialog.close();
			}
		}

		@Override
		public void onFinished() {
			if (loadingDialog !=null &&loadingDialog.isShow) {
				loadingDialog.close();
			}
		}
	};

	/**
	 * Handles the /login reply; it closes loadingDialog without a null check and relies on onClick
	 * having created it before loginWithPassword runs.
	 */
	private Callback.CommonCallback<String> passwordLoginCallback = new Callback.CommonCallback<String>() {

		@Override
		public void onCancelled(Callback.CancelledException arg0) {
			loadingDialog.close();
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {

			// Closes the dialog here only when there is no network; otherwise onFinished closes
			// it.
			if (!T.hasNetwork()) {
				loadingDialog.close();
				T.toast("当前没有网络,请检查网络设置");
			} else {
				T.toast("登录失败,请稍后重试");
			}

			Log.i("wxresult", "请求失败");

		}

		@Override
		public void onFinished() {
			loadingDialog.close();
		}

		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			LoginUserInfo user = gson.fromJson(result, LoginUserInfo.class);
			Log.i("wxresult", result);
			// On 200, stores the session and company fields, resets the page and flag preferences,
			// and chooses the next screen.
			if (user.getCode() == 200) {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				SPUtil.put(x.app(), "currentPage", 0);
				SPUtil.put(x.app(), "token", user.getData().getToken());
				SPUtil.put(x.app(), "CompanyAdminName", user.getData().getCompanyAdminName());
				SPUtil.put(x.app(), "CompanyAdminCode", user.getData().getCompanyAdminCode());
				SPUtil.put(x.app(), "IsCompanyAdmin", user.getData().getIsCompanyAdmin());
				// ClubID is the company admin code stored as a String; for example, code 12
				// becomes "12".
				SPUtil.put(x.app(), "ClubID", user.getData().getCompanyAdminCode()+"");
				SPUtil.put(x.app(), "pointONclick", false);
				SPUtil.put(x.app(), "maxaid", 0);
				
				// Removes the cached entries under these keys before the new session's data is
				// requested.
				cache.remove("/GetSportList");
				cache.remove("/getuseractivitylist");
				cache.remove("/getnoticelist");
				cache.remove("/getuserintegral");
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token", user.getData().getToken());
				XUtil.md5Post("/GetUserMovementStore", params, sportListCallback, T.getIMEI());
				
				loadingDialog.close();
				
				// keyFirstRun defaults to true, so SettingActivity opens until something stores
				// false under that key.
				if (SPUtil.getBoolean(LoginActivity.this, "keyFirstRun", true)) {
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
				
				String token = user.getData().getToken();
				String timeOut = user.getData().getTimeout();
				String userId = "" + user.getData().getId();
				String registertime = user.getData().getRegistertime();
				String wxname = user.getData().getWxname();

				SPUtil.put(x.app(), "registertime",registertime);
				Log.i("registertime", registertime);
				SPUtil.put(x.app(), "userId", userId);
				SPUtil.put(x.app(), "tokenOut", timeOut);// 保存token超时时长
				SPUtil.put(x.app(), "token", token);// 保存token
				SPUtil.put(x.app(), "nickName", wxname );
				// The trimmed phone and password are kept so onCreate can prefill the form next
				// time.
				SPUtil.put(x.app(), "userPhone", etPhone.getText().toString().trim());// 保存用户手机号
				SPUtil.put(x.app(), "userPsw", etPsw.getText().toString().trim());// 保存密码
				Log.i("tokentime", timeOut);
				MobclickAgent.onProfileSignIn(userId);// 统计用户登录
				MobclickAgent.onEvent(getApplicationContext(), "denglu");
				Log.i("userId", user.getData().getId() + "");
				SPUtil.put(LoginActivity.this, "userName", user.getData().getName());
				
				LoginActivity.this.finish();
			}else if(user.getCode()==500){
				T.toast("密码错误,请重新输入");
			}else if(user.getCode()==423){
				T.toast("密码错误,请重新输入");
			}else{
				Toast.makeText(LoginActivity.this, "登录失败,请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Handles the /GetUserMovementStore reply for both login paths; failure, cancel and completion
	 * are ignored.
	 */
	private Callback.CommonCallback<String> sportListCallback = new Callback.CommonCallback<String>() {

		@Override
		public void onCancelled(Callback.CancelledException arg0) {
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onSuccess(String result) {
			try {
				Log.i("dongzuoinfo",result);
				Gson gson = new Gson();
				PPJson ppJson = gson.fromJson(result, PPJson.class);

				List<SportInfo> sportInfos = ppJson.getData().getResult();
				Log.i("msid",ppJson.getData().getMsid()+"");
				if (ppJson.getCode() == 200) {
					if (sportInfos != null) {
						// Only a 200 reply with a non-null list replaces the stored sport list:
						// every SportListDBInfo row is deleted, then each SportInfo is copied
						// field by field into a new row.
						dbManager.delete(SportListDBInfo.class);
						// The returned msid is stored under both msid and sportId.
						SPUtil.put(x.app(), "msid", ppJson.getData().getMsid());
						SPUtil.put(x.app(), "sportId", ppJson.getData().getMsid());
						for (SportInfo sportInfo : sportInfos) {
							Log.i("sportInfo", sportInfo.toString());
							SportListDBInfo sportRecord = new SportListDBInfo();
							sportRecord.setId(sportInfo.getId());
							sportRecord.setName(sportInfo.getName());
							sportRecord.setGif(sportInfo.getGif());
							sportRecord.setInterval(sportInfo.getInterval());
							sportRecord.setNum(sportInfo.getNum());
							sportRecord.setPlace(sportInfo.getPlace());
							sportRecord.setPng(sportInfo.getPng());
							sportRecord.setProfiles(sportInfo.getProfiles());
							sportRecord.setType(sportInfo.getType());
							dbManager.save(sportRecord);
						}
					}
				} else {
					Log.i("message", ppJson.getMessage());
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

		}

	};
	
	/**
	 * onResume and onPause bracket the Login page for Umeng page tracking.
	 */
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Login");
    }

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Login");
    }
	
}
