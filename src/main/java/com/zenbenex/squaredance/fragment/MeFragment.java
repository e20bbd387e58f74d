/*
 * Builds the account screen: it shows the stored nickname and avatar, switches the login button
 * between signing in and signing out based on a stored token, and sends row taps to other
 * activities, most of them only for signed-in users. It also runs the bracelet flow, which opens
 * the Bluetooth picker, reconnects to a saved bracelet through Peripheral with BraceletCallback,
 * and tracks the adapter state with BluetoothStateReceiver. Signing out clears preferences and
 * rebuilds the SportListDBInfo table, and sharing opens a OnekeyShare sheet and grants points once
 * per day. The token field, the static MainActivity.braceletReady flag and pendingBraceletConnect
 * are the state these paths share. onCreateView must run before onResume, because onResume writes
 * to the views it finds.
 */
package com.zenbenex.squaredance.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.activity.AboutActivity;
import com.zenbenex.squaredance.activity.BlueToothBraceletActivity;
import com.zenbenex.squaredance.activity.ClubAdminActivity;
import com.zenbenex.squaredance.activity.FirstAddIDActivity;
import com.zenbenex.squaredance.activity.FirstAddIdWiatActivity;
import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.MyHbActivity;
import com.zenbenex.squaredance.activity.ProgrammeActivity;
import com.zenbenex.squaredance.activity.SettingActivity;
import com.zenbenex.squaredance.bean.GetUserListInfo;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.L;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.db.info.AllSportListDBInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.ui.ShaderImageView;
import com.zenbenex.squaredance.userresult.LoginUserInfo;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.FileUtil;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The host must be MainActivity, because the views are cast to it and call its getPeripheral,
 * sendHandshake and hidePointBadge.
 */
public class MeFragment extends BaseFragment implements
		View.OnClickListener {

	private RelativeLayout rlAward, rlChoose, rlAbout, rlShare, rlSetting,
			rlOrder, rlClub, rlBracelet;
	private ShaderImageView ivLogo;
	private TextView btLogin, tvName, tvBlueState, tvTel;
	private RelativeLayout rlUser;
	private View rootView;
	/**
	 * token is reloaded from preferences on every onResume; a null or empty value counts as signed
	 * out for each gate in onClick and for the share reward.
	 */
	private String token, clubId;
	private boolean hasClub = false;
	private GetUserListInfo userListInfo;
	private List<GetUserListInfo.DataBean.ResultBean> resultList;
	private ACache cache;
	/**
	 * loadingDialog is replaced in onCreateView and again on each club tap, so UserInfoCallback
	 * closes whichever instance the field holds when the response arrives; braceletDialog is
	 * created only by showBraceletDialog.
	 */
	private LoadingDialog loadingDialog, braceletDialog;
	private DbManager dbManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Holds either the host's peripheral or the one built for the saved bracelet address in
	 * showBraceletDialog.
	 */
	private Peripheral peripheral;
	private BluetoothDevice bluetoothDevice;
	private List<SportInfo> sportInfos = new ArrayList<>();
	/**
	 * Keeps onStart from registering the same receiver twice and tells onDestroy whether there is
	 * anything to unregister.
	 */
	private boolean receiverRegistered = false;
	private BluetoothStateReceiver bluetoothReceiver = new BluetoothStateReceiver();
	private MainActivity mainActivity;
	/**
	 * Used only with post and postDelayed; it is built when the fragment is constructed, so the
	 * delayed handshake and dialog steps run on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private List<SportListDBInfo> sportListDbInfos = new ArrayList<>();
	/**
	 * Set when connectBracelet had to ask for Bluetooth to be turned on, so that the STATE_ON
	 * broadcast can call connectBracelet again; showBraceletDialog clears it.
	 */
	private boolean pendingBraceletConnect = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The cache, dialog, database manager and adapter are fetched on every onCreateView, even
		// when the view below is reused.
		cache = ACache.get(x.app());
		loadingDialog = new LoadingDialog(getActivity(), "加载中...");

		//得到数据库管理对象
		dbManager =
				((XutilsApplication) x.app()).getDbManager();
		bluetoothAdapter = BluetoothUtil.getInstance();
		// rootView survives view recreation, so inflation and listener wiring happen once per
		// fragment instance and later calls return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_me, container, false);
			rlAward = (RelativeLayout) rootView.findViewById(R.id.rl_jiangli);
			rlChoose = (RelativeLayout) rootView.findViewById(R.id.rl_choose);
			rlSetting = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
			rlAbout = (RelativeLayout) rootView.findViewById(R.id.rl_guanyu);
			rlShare = (RelativeLayout) rootView.findViewById(R.id.rl_share);
			rlOrder = (RelativeLayout) rootView.findViewById(R.id.rl_myorder);
			btLogin = (TextView) rootView.findViewById(R.id.bt_login);
			rlClub = (RelativeLayout) rootView.findViewById(R.id.rl_clubset);
			ivLogo = (ShaderImageView) rootView
					.findViewById(R.id.iv_fragmen_me_logo);

			tvTel = (TextView) rootView.findViewById(R.id.tv_mefragment_tel);
			tvTel.setOnClickListener(this);
			// The avatar is loaded only when a URL is stored; otherwise the layout's default image
			// stays.
			String userAvatar = SPUtil.getString(x.app(), "headimgurl");
			if (userAvatar != null && !userAvatar.isEmpty()) {
				Picasso.with(getActivity()).load(userAvatar).into(ivLogo);
			}
			tvName = (TextView) rootView
					.findViewById(R.id.tv_fragmen_me_name);
			String nickName = SPUtil.getString(x.app(), "nickName");
			if (nickName != null && nickName.trim().length() > 0) {
				tvName.setText(nickName);
			}
			rlUser = (RelativeLayout) rootView
					.findViewById(R.id.linlayout__fragmen_me);
			rlUser.setOnClickListener(this);

			tvBlueState = (TextView) rootView.findViewById(R.id.tv_fragment_me_blueconnect);
			rlBracelet = (RelativeLayout) rootView.findViewById(R.id.rl_bluetooth_bracelet);
			rlBracelet.setOnClickListener(this);
			rlAward.setOnClickListener(this);
			rlChoose.setOnClickListener(this);
			rlSetting.setOnClickListener(this);
			rlAbout.setOnClickListener(this);
			rlShare.setOnClickListener(this);
			rlSetting.setOnClickListener(this);

			btLogin.setOnClickListener(this);
			rlOrder.setOnClickListener(this);
			rlClub.setOnClickListener(this);
			// ShareSDK is initialised here so that shareApp and the logout dialog can use its
			// platforms later.
			ShareSDK.initSDK(getActivity());
			mainActivity = (MainActivity) getActivity();
		}
		return rootView;

	}

	@Override
	public void onResume() {
		// Analytics page tracking is paired with onPageEnd in onPause.
		super.onResume();
		MobclickAgent.onPageStart("Main");
		//获取token
		token = SPUtil.getString(x.app(), "token");
		// In the signed-out state the avatar goes back to the bundled icon and the name is
		// blanked.
		if (token == null || "".equals(token)) {
			btLogin.setText("登    录");
			Picasso.with(getActivity()).load(R.mipmap.icon).into(ivLogo);
			tvName.setText(" ");
		} else {
			String nickName = SPUtil.getString(x.app(), "nickName");
			tvName.setText(nickName);
			String userAvatar = SPUtil.getString(x.app(), "headimgurl");
			if (userAvatar != null && !userAvatar.isEmpty()) {
				Picasso.with(getActivity()).load(userAvatar).into(ivLogo);
			}
			btLogin.setText("退出登录");

		}
		// Syncs the bracelet label with the static flag, which BraceletCallback may have changed
		// while the fragment was paused.
		refreshBraceletState();
	}

	@Override
	public void onStart() {
		// The filter lists six actions, but the receiver acts only on ACTION_STATE_CHANGED.
		if (!receiverRegistered) {
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			getActivity().registerReceiver(bluetoothReceiver, filter);
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered only if this fragment registered it and the activity is
		// still attached; the flag is cleared either way.
		if (receiverRegistered) {
			if (getActivity() != null) {
				getActivity().unregisterReceiver(bluetoothReceiver);
			}
			receiverRegistered = false;
		}
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Main");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_guanyu:
				Intent toAbout = new Intent(getActivity(), AboutActivity.class);
				getActivity().startActivity(toAbout);
				break;
			case R.id.rl_setting:
				// 设置
				if (token == null || token.equals("")) {
					showLoginDialog();
				} else {
					Intent toInfo = new Intent(getActivity(),
							SettingActivity.class);
					getActivity().startActivity(toInfo);
				}
				break;
			case R.id.linlayout__fragmen_me:
				// 用户信息
				if (token == null || token.equals("")) {
					showLoginDialog();
				} else {
					startActivity(new Intent(getActivity(), SettingActivity.class));
				}
				break;
			case R.id.bt_login:
				// 登录/退出登录
				if (token == null || token.equals("")) {
					Intent toLogin = new Intent(getActivity(),
							LoginActivity.class);
					getActivity().startActivity(toLogin);
				} else {
					// With a token present, the same button asks to confirm sign-out.
					showLogoutDialog();
				}
				break;
			case R.id.rl_share:
				//分享
				shareApp();
				break;
			case R.id.rl_jiangli:
				// 奖励
				if (token == null || token.equals("")) {
					showLoginDialog();
				} else {
					Intent myhb = new Intent(getActivity(), MyHbActivity.class);
					getActivity().startActivity(myhb);
				}
				break;
			case R.id.rl_clubset:
				// 会所设置
				if (token == null || token.equals("")) {
					showLoginDialog();
				} else {
					// A null or empty ClubID, or one that parses to 0, means no club. For example,
					// "0" opens FirstAddIDActivity, while "15" shows the loading dialog and calls
					// requestClubInfo.
					clubId = SPUtil.getString(x.app(), "ClubID");
					if (clubId == null) {
						hasClub = false;
					} else if (clubId.isEmpty() || Integer.parseInt(clubId) == 0) {
						hasClub = false;
					} else {
						hasClub = true;
					}

					if (hasClub) {
						// A fresh dialog is stored in the field before the request so that
						// UserInfoCallback closes this one.
						loadingDialog = new LoadingDialog(getActivity(), "加载中...");
						loadingDialog.show();
						requestClubInfo();
					} else if (!hasClub) {
						Intent toClub = new Intent(getActivity(),
								FirstAddIDActivity.class);
						startActivity(toClub);
					}
				}
				break;
			case R.id.rl_choose:
				//选择方案
				Intent toProgramme = new Intent(getActivity(),
						ProgrammeActivity.class);
				getActivity().startActivity(toProgramme);
				break;
			case R.id.rl_myorder:
				//我的订单
				T.toast("正在施工中");
				break;

			case R.id.tv_mefragment_tel:
				//拨打电话
				Uri uri = Uri.parse("tel:" + tvTel.getText().toString());
				Intent call = new Intent();
				call.setAction(Intent.ACTION_CALL);
				call.setData(uri);
				getActivity().startActivity(call);
				break;
			case R.id.rl_bluetooth_bracelet:
				//先确保蓝牙已开启
				boolean hasOpenBluetooth = BluetoothUtil.openBluetooth(getActivity());
				//再启动连接手环界面
				if (hasOpenBluetooth) {
					Intent toBlueBracelet = new Intent(getActivity(),
							BlueToothBraceletActivity.class);
					toBlueBracelet.putExtra("isHaveBluetoothAddress", false);
					toBlueBracelet.putExtra("BraceletBluetoothAddress", "BraceletBluetoothAddress");
					//手环已连接，告之地址
					if (MainActivity.braceletReady) {
						peripheral = mainActivity.getPeripheral();
						if (peripheral != null) {
							toBlueBracelet.putExtra("pairedDevicesAddress", peripheral.getAddress());
							toBlueBracelet.putExtra("IsbluetoothConnect", true);
							toBlueBracelet.putExtra("pairedDevicesName", peripheral.getDevice().getName());
						}
					} else {
						toBlueBracelet.putExtra("IsbluetoothConnect", false);
					}
					// The request code is the stored sportId; for example, sportId 26 gives
					// request code 26. A support-library fragment rejects request codes above
					// 0xFFFF with IllegalArgumentException.
					startActivityForResult(toBlueBracelet, SPUtil.getInt(x.app(), "sportId"));
				} else {
					BluetoothUtil.openBluetooth(getActivity());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 确保蓝牙已开启后打开手环连接界面
	 */
	public void connectBracelet() {
		//当手环地址存在时连接手环
		String braceletAddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
		// With no stored bracelet address, the picker opens with isHaveBluetoothAddress set to
		// false.
		if (braceletAddress == null || braceletAddress.length() <= 0 || braceletAddress.equals("")) {
			//跳转到蓝牙连接界面
			Intent toBlueBracelet = new Intent(getActivity(),
					BlueToothBraceletActivity.class);
			toBlueBracelet.putExtra("isHaveBluetoothAddress", false);
			startActivityForResult(toBlueBracelet, SPUtil.getInt(x.app(), "sportId"));
		} else {
			// A separate stored flag chooses between the pending-reconnect path and the path that
			// passes isHaveBluetoothAddress true to the picker.
			boolean isHaveBluetoothAddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
			if (isHaveBluetoothAddress) {
				// Set before checking the adapter, so that if Bluetooth is off the STATE_ON
				// broadcast re-enters this method and reaches the picker.
				pendingBraceletConnect = true;
				boolean hasOpenBluetooth = BluetoothUtil.openBluetooth(getActivity());
				//必须先确认打开蓝牙，才可以重连
				if (hasOpenBluetooth) {
					// The adapter is fetched lazily here if onCreateView has not set it.
					if (bluetoothAdapter == null) {
						bluetoothAdapter = BluetoothUtil.getInstance();
						BluetoothUtil.openBluetooth(getActivity());
					}
					hasOpenBluetooth = BluetoothUtil.openBluetooth(getActivity());
					if (hasOpenBluetooth) {
						Intent toBlueBracelet = new Intent(getActivity(),
								BlueToothBraceletActivity.class);
						startActivityForResult(toBlueBracelet, SPUtil.getInt(x.app(), "sportId"));
					}
				} else {
					BluetoothUtil.openBluetooth(getActivity());
				}
			}
			else {
				// The picker opens only when Bluetooth is already on; otherwise an enable request
				// is made and nothing else waits on it, since pendingBraceletConnect is not set on
				// this path.
				boolean hasOpenBluetooth = BluetoothUtil.openBluetooth(getActivity());
				if (hasOpenBluetooth) {
					//跳转到蓝牙连接手环界面
					Intent toBlueBracelet = new Intent(getActivity(),
							BlueToothBraceletActivity.class);
					//告之地址
					toBlueBracelet.putExtra("isHaveBluetoothAddress", true);
					toBlueBracelet.putExtra("BraceletBluetoothAddress", "BraceletBluetoothAddress");
					startActivityForResult(toBlueBracelet, SPUtil.getInt(x.app(), "sportId"));
				} else {
					BluetoothUtil.openBluetooth(getActivity());
				}
			}
		}

	}

	/**
	 * Only adapter on/off changes are acted on; the other actions match but do nothing.
	 */
	private class BluetoothStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing EXTRA_STATE reads as 0, which matches neither case and is ignored.
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
					case BluetoothAdapter.STATE_ON:
						// STATE_ON sets the static Bluetooth flag and retries a reconnect that
						// connectBracelet left pending.
						MainActivity.bluetoothConnected = true;
						T.toast("蓝牙已开启");
						if (pendingBraceletConnect) {
							connectBracelet();
						}
						break;
					case BluetoothAdapter.STATE_OFF:
						// STATE_OFF clears both the static flag and the stored connection
						// preference.
						MainActivity.bluetoothConnected = false;
						SPUtil.put(x.app(), "IsbluetoothConnect", false);
						break;
					default:
						break;
				}
			}

		}
	}

	/**
	 * 获取会所信息
	 */
	private void requestClubInfo() {
		// Logs in again with the stored phone and password to get fresh club fields; the device
		// IMEI goes with the signed post, and UserInfoCallback handles the reply.
		String userPhone = SPUtil.getString(x.app(), "userPhone");
		String password = SPUtil.getString(x.app(), "userPsw");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", userPhone);
		params.put("pwd", password);
		XUtil.md5Post("/login", params,
				new UserInfoCallback(), T.getIMEI());
	}

	/**
	 * Every outcome closes loadingDialog: cancel, error (which also shows a network toast), finish
	 * and a parsed success.
	 */
	public class UserInfoCallback implements
			CommonCallback<String> {

		@Override
		public void onCancelled(CancelledException arg0) {
			loadingDialog.close();
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			T.toast("似乎已断开与互联网的连接");
			loadingDialog.close();

		}

		@Override
		public void onFinished() {
			loadingDialog.close();

		}

		@Override
		public void onSuccess(String arg0) {
			parseUserInfo((String) arg0);
		}

		public void parseUserInfo(String userInfoStr) {
			Log.i("userlistcallback", userInfoStr);
			loadingDialog.close();
			// The reply is parsed with Gson into LoginUserInfo, and the club fields are stored
			// before the response code is checked.
			LoginUserInfo loginUserInfo = new Gson().fromJson(
					userInfoStr, LoginUserInfo.class);
			//把绑定的会所id存到本地
			SPUtil.put(x.app(), "ClubID", loginUserInfo.getData().getCompanyAdminCode() + "");
			SPUtil.put(x.app(), "CompanyAdminName", loginUserInfo.getData().getCompanyAdminName());
			SPUtil.put(x.app(), "IsCompanyAdmin", loginUserInfo.getData().getIsCompanyAdmin());
			// On code 200, isReview 1 opens ClubAdminActivity; otherwise admin code 0 opens
			// FirstAddIDActivity and any other value opens FirstAddIdWiatActivity. Other codes
			// show the server message.
			if (loginUserInfo.getCode() == 200) {
				if (loginUserInfo.getData().getIsReview() == 1) {
					Intent intent = new Intent(getActivity(),
							ClubAdminActivity.class);
					startActivity(intent);
				} else {
					// 判断绑定
					if (loginUserInfo.getData().getCompanyAdminCode() == 0) {
						// 未绑定 跳转到输入ID页面
						Intent intent = new Intent(getActivity(),
								FirstAddIDActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								FirstAddIdWiatActivity.class);
						startActivity(intent);
					}
				}
			} else {
				T.toast(loginUserInfo.getMessage());
			}

		}

	}


	private void showBraceletDialog() {
		// Opening this dialog cancels any reconnect that connectBracelet left pending.
		pendingBraceletConnect = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("提示");
		builder.setMessage("是否连接手环？");

		builder.setCancelable(true);
		// The positive button opens the picker to search for another bracelet, but only when
		// Bluetooth is on.
		builder.setPositiveButton("搜索其他手环", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (bluetoothAdapter == null) {
					bluetoothAdapter = BluetoothUtil.getInstance();
					BluetoothUtil.openBluetooth(getActivity());
				}
				boolean hasOpenBluetooth = BluetoothUtil.openBluetooth(getActivity());
				if (hasOpenBluetooth) {
					Intent toBlueBracelet = new Intent(getActivity(),
							BlueToothBraceletActivity.class);
					startActivityForResult(toBlueBracelet, SPUtil.getInt(x.app(), "sportId"));
				}

			}
		});
		// The negative button reconnects to the bracelet address saved in preferences.
		builder.setNegativeButton("连接已连接过的手环", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (bluetoothAdapter == null) {
					bluetoothAdapter = BluetoothUtil.getInstance();
					BluetoothUtil.openBluetooth(getActivity());
				}
				boolean hasOpenBluetooth = BluetoothUtil.openBluetooth(getActivity());
				if (hasOpenBluetooth) {
					MainActivity mainActivity = (MainActivity) getActivity();
					if (mainActivity != null) {
						peripheral = mainActivity.getPeripheral();
						bluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();
						// getRemoteDevice throws IllegalArgumentException unless the stored string
						// is a valid MAC address.
						bluetoothDevice = bluetoothAdapter
								.getRemoteDevice(SPUtil.getString(x.app(), "BraceletBluetoothAddress"));
						// The peripheral is rebuilt for the saved device, and BraceletCallback is
						// attached so that connect, handshake and disconnect events return to this
						// fragment.
						peripheral = Peripheral.getInstance(
								bluetoothDevice, false);
						peripheral
								.setOnCallbackListent(new BraceletCallback());
						if (peripheral != null && !peripheral.isConnected()) {
							peripheral.connect(getActivity());
							braceletDialog = new LoadingDialog(
									getActivity(), "正在连接手环");
							braceletDialog.show();
							// The connecting dialog closes itself after 7000 ms if a successful
							// handshake has not already closed it.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (braceletDialog.isShow) {
										braceletDialog.close();
									}
								}
							}, 7000);
						}
					}
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void dismissBraceletDialog() {
		// Requires braceletDialog to exist, which means showBraceletDialog must have run before
		// BraceletCallback calls this.
		if (braceletDialog.isShow) {
			braceletDialog.close();
		}
	}

	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("请登陆");
		builder.setMessage("您尚未登陆,登陆后可以获取更多权限~");
		// The prompt cannot be dismissed by tapping outside; the negative button only closes it.
		builder.setCancelable(false);
		builder.setPositiveButton("马上去登陆GO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent toLogin = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(toLogin);
					}
				});
		builder.setNegativeButton("我想再看看",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 退出登录提示
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("确定退出登录吗?");
		builder.setCancelable(false);
		builder.setPositiveButton("退出登录",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// Confirming clears the token, signs out of analytics and removes any
						// valid QQ or WeChat authorisation kept by ShareSDK.
						SPUtil.put(getActivity(), "token", "");
						MobclickAgent.onProfileSignOff();
						try {
							//清空QQ和微信的授权保存数据
							Platform qq = ShareSDK.getPlatform(getActivity(), QQ.NAME);
							if (qq != null && qq.isValid()) {
								qq.removeAccount();
							}
							Platform wechat = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
							if (wechat != null && wechat.isValid()) {
								wechat.removeAccount();
							}
							//登出之后【我】的头像清一清
							SPUtil.put(x.app(), "nickName", "");
							SPUtil.put(x.app(), "headimgurl", "");
							SPUtil.put(x.app(), "userPhone", "");
							SPUtil.put(x.app(), "userPhonemd5", "");
							//登出后清空运动列表
							sportInfos.clear();
							//登出后将sportListDbInfo里的数据清空
							dbManager.delete(SportListDBInfo.class);
							//从数据库里取出数据再次赋值给实体类
							List<AllSportListDBInfo> allSportListDBInfos = dbManager.
									findAll(AllSportListDBInfo.class);
							//判断key地
							for (AllSportListDBInfo allSportlistDBInfo : allSportListDBInfos) {
								if (allSportlistDBInfo.getKeyPlace().equals("26")) {
									Log.i("getKeyPlace", allSportlistDBInfo.getKeyPlace());
									SportInfo sportInfo = new SportInfo(allSportlistDBInfo.getId(), allSportlistDBInfo.getName(),
											allSportlistDBInfo.getType(), allSportlistDBInfo.getInterval(), allSportlistDBInfo.getNum(),
											allSportlistDBInfo.getPng(), allSportlistDBInfo.getGif(), allSportlistDBInfo.getPlace(),allSportlistDBInfo.getProfiles(),allSportlistDBInfo.getBt_text(),allSportlistDBInfo.getIsvideo());
									sportInfos.add(sportInfo);
								}
							}
							Log.i("sportIdxx", sportInfos.toString());
							for (SportInfo sportInfo : sportInfos) {
								// Each SportInfo is copied field by field into a new
								// SportListDBInfo row and saved.
								SportListDBInfo sportListDBInfo = new SportListDBInfo();
								sportListDBInfo.setId(sportInfo.getId());
								sportListDBInfo.setName(sportInfo.getName());
								sportListDBInfo.setGif(sportInfo.getGif());
								sportListDBInfo.setInterval(sportInfo.getInterval());
								sportListDBInfo.setNum(sportInfo.getNum());
								sportListDBInfo.setPlace(sportInfo.getPlace());
								sportListDBInfo.setPng(sportInfo.getPng());
								sportListDBInfo.setProfiles(sportInfo.getProfiles());
								sportListDBInfo.setType(sportInfo.getType());
								//将数据进行保存
								dbManager.save(sportListDBInfo);
							}
						} catch (DbException e) {
							// A DbException skips the rest of the rebuild, but the preference
							// resets after the catch still run.
							e.printStackTrace();
						}
						// These resets return page, sport, club, admin, score and user ids to
						// their starting values, with sportId 26.
						SPUtil.put(x.app(), "currentPage", 0);
						SPUtil.put(x.app(), "msid", 0);
						SPUtil.put(x.app(), "sportId", 26);
						SPUtil.put(x.app(), "sportname", "广场Style");
						SPUtil.put(x.app(), "ClubID", "");

						SPUtil.put(x.app(), "IsCompanyAdmin", 0);
						SPUtil.put(x.app(), "fperfectscore", 0);
						SPUtil.put(x.app(), "token", "");
						SPUtil.put(x.app(), "userId", "");
						// The cache is cleared, the unread-badge state is reset and the host hides
						// the badge.
						CleanCache.cleanAllCache();
						//在登出后将是否点击过和红点的数量设置为初始化
						SPUtil.put(x.app(),"pointONclick",false);
						SPUtil.put(x.app(),"pointsize",0);
						((MainActivity) getActivity()).hidePointBadge();

						// The token field keeps its old value until onResume reloads it when this
						// fragment returns to the foreground.
						btLogin.setText("登    录");
						Intent toLogin = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(toLogin);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭dialog
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}


	/**
	 * Receives Peripheral events for the reconnect started in showBraceletDialog; only connect,
	 * disconnect and device messages do any work.
	 */
	public class BraceletCallback implements CallbackContext {
		@Override
		public void dyk(String mac, byte[] colock) {
		}

		@Override
		public void onConnectedCallBack(String address) {
			// One second after a connection, the host is asked to send the handshake, whose reply
			// comes back through onDeviceMessage.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mainActivity.sendHandshake();

				}
			}, 1000);
		}

		@Override
		public void onDisConnectedCallBack(String address) {
			// A disconnect clears the stored and static ready flags and refreshes the label.
			SPUtil.put(x.app(), "IsbluetoothConnect", false);
			MainActivity.braceletReady = false;
			refreshBraceletState();
		}

		@Override
		public void onNotify(String mac, int commandCode, byte[] parater) {

		}

		@Override
		public void onDeviceMessage(String address, byte[] data) {
			// Only frames whose first byte is 33 are handled; byte 1 is read as the command and
			// byte 4 as the error code, so a frame needs at least five bytes.
			if (33 == data[0]) {
				final byte errorCode = data[4];
				int commandCode = (int) data[1];
				String errorCodeHex = Integer.toHexString(commandCode);
				String commandHex = Integer.toHexString(errorCode);
				L.i("蓝牙错误", "0x" + errorCodeHex + " " + "错误指令: 0x" + commandHex + ":" + MainActivity.errorMessages[errorCode]);
				// Error code 0 marks the bracelet ready after a one-second delay, stores the flag,
				// updates the label and closes the connecting dialog.
				if (errorCode == 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if ((int) errorCode == 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										MainActivity.braceletReady = true;
										SPUtil.put(x.app(), "IsbluetoothConnect", true);
										refreshBraceletState();
										dismissBraceletDialog();
									}
								});
							}
						}
					}, 1000);
				} else if (errorCode == 9) {
					mainActivity.sendHandshake();
				}
			}
		}

		@Override
		public void sendHistory(String address, int index, List<byte[]> parater) {
		}

		@Override
		public void updateRssi(String address, int rssi) {
		}

		@Override
		public void onSendImageAndFontsResult(int result, int success, int failuar) {

		}
	}

	/**
	 * BaseFragment's loading hook does nothing here, because all data comes from preferences in
	 * onResume.
	 */
	@Override
	protected void loadData() {
	}

	/**
	 * 分享app
	 */
	private void shareApp() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("8H广场舞");
		// The share image lives at cache dir/shareimg/share80.png and is copied from assets the
		// first time; if the copy fails, the image path passed on stays null.
		String shareImageFullName = null;
		File shareImgDir = FileUtil.getCacheDir();
		String icon = shareImgDir.getAbsolutePath() + File.separator + "shareimg" + File.separator +  "share80.png";
		File shareicon = new File(icon);
		if(shareicon.exists()){
			shareImageFullName = shareicon.getAbsolutePath();
		}
		else {
			boolean isCopy = FileUtil.copyFileFromAssets(getActivity(),shareImgDir.getAbsolutePath() + File.separator + "shareimg","share80.png");
			if(isCopy){
				shareImageFullName = shareicon.getAbsolutePath();
			}
		}
		oks.setImagePath(shareImageFullName);
		// imageUrl是图片的网络路径
				oks.setImageUrl("http://share.example/icon.png");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://share.example/gcwdown.html");
		// 分享文本
		oks.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
		// url在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://share.example/gcwdown.html");
		oks.setComment("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://share.example/gcwdown.html");
		// For the four named platform ids, this sets share type 4 and replaces the text and title
		// before sending.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(4);
					paramsToShare.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
					paramsToShare.setTitle("8H广场舞");
				}
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(4);
					paramsToShare.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
					paramsToShare.setTitle("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
				}
				if ("WechatFavorite".equals(platform.getName())) {
					paramsToShare.setShareType(4);
					paramsToShare.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
					paramsToShare.setTitle("8H广场舞");
				}
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setShareType(4);
					paramsToShare.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
					paramsToShare.setTitle("8H广场舞");
				}

			}
		});


		// The sheet is shown first, and the result listener is attached afterwards.
		oks.show(getActivity());
		//回调信息，可执行发送成功后的操作
		oks.setCallback(shareListener);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day =calendar.get(Calendar.DAY_OF_MONTH);
		// Builds a per-day key from Calendar's zero-based month; for example, month index 2 and
		// day 9 give year*10000 + 209.
		int currentTime =year * 10000 + month * 100 + day ;
		// Points are granted only to a signed-in user and only when the stored key differs from
		// today's, so one grant per day; they are granted as soon as the sheet opens, whatever the
		// share outcome.
		if (token != null && !token.equals("") && SPUtil.getInt(getActivity(),"shareAppTime") != currentTime ) {
			Log.i("day", "" + (currentTime));
			SPUtil.put(getActivity(),"shareAppTime",currentTime);
			InsertUserIntegralUtil.insertUserIntegralUtil(token,10,4,0,0);
		}
	}
	/**
	 * Only logs the share outcome and does not affect the daily point grant.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			Log.i("share", "分享成功");
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			Log.i("share", "分享失败");
		}

		@Override
		public void onCancel(Platform platform, int i) {
			Log.i("share", "分享取消");

		}
	};


	/**
	 * Each record's gif path is cut after its last slash and looked up under squaredance on
	 * external storage, so "a/b/x.gif" checks squaredance/x.gif; the first missing file returns
	 * false.
	 */
	private boolean sportFilesExist() {
		for (int i = 0; i < sportListDbInfos.size(); i++) {
			String gif = sportListDbInfos.get(i).getGif();
			String sportName = gif.substring(gif.lastIndexOf("/") + 1);
			String filePathAndName = Environment.getExternalStorageDirectory() + "/squaredance/" + sportName;
			File file = new File(filePathAndName);
			if (!file.exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the static MainActivity.braceletReady flag; the null check allows callers to run this
	 * before onCreateView has found the label.
	 */
	public void refreshBraceletState() {
		if (MainActivity.braceletReady) {
			if (tvBlueState != null) {
				tvBlueState.setTextColor(ContextCompat.getColor(x.app(), R.color.activity_myhb_tv_blue));
				tvBlueState.setText("手环已连接");
			}
		} else {
			if (tvBlueState != null) {
				tvBlueState.setTextColor(ContextCompat.getColor(x.app(), R.color.activity_myhb_tv_black));
				tvBlueState.setText("手环未连接");
			}
		}
	}

}
