/*
 * Lets the user turn their hcoin balance into a cash withdrawal request. On start it loads the
 * first page of the hcoin list, sets withdrawableAmount to the count divided by ten, and shows
 * both numbers. A submit checks the entered yuan against that balance and the 1–200 range. It then
 * disables input and posts the amount in fen to /tx. withdrawCallback re-enables the controls and
 * either stays to show the server message or opens WithdrawalingActivity with the serial number
 * mno.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.MyHbJson;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.x;

public class WithdrawalActivity extends Activity{

	private TextView tvWxName;
	private EditText etAmount;
	private TextView tvLastMoney;
	private TextView tvAllMoney;
	private TextView tvHbs;
	private TextView tvTxNotice;
	private RelativeLayout rlTx;
	private RelativeLayout rlWithdrawalBack;
	private RelativeLayout rlTxAn;
	private String token;
	private String wxName;//微信名
	/**
	 * Set only from a code-200 reply of /getuserhcoinlist; until then it stays zero, and any
	 * submit fails the balance check.
	 */
	private int hcoinCount;//海币数量
	/**
	 * Whole yuan from integer division of the coin count, e.g. 57 coins gives 5.
	 */
	private int withdrawableAmount;//可以提现的金额（人民币）
	private Calendar calendar;
	private Random random;
	private String cachedText;//编辑文本
	/**
	 * A new dialog is made on each submit click; the callbacks close the most recent one.
	 */
	private LoadingDialog loadingDialog;//加载等待对话框
	/**
	 * Filled from the /tx reply before its code is checked, then passed on to
	 * WithdrawalingActivity.
	 */
	private String mno;//流水号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		
		calendar = Calendar.getInstance();
		random = new Random();
		token = SPUtil.getString(WithdrawalActivity.this, "token");
		wxName = getIntent().getStringExtra("wxname");
		
		tvWxName = (TextView) findViewById(R.id.tv_wxname);
		etAmount = (EditText) findViewById(R.id.et_txje);
		tvLastMoney = (TextView) findViewById(R.id.tv_lastmoney);
		tvAllMoney = (TextView) findViewById(R.id.tv_all_money);
		tvHbs = (TextView) findViewById(R.id.tv_hbs);
		tvTxNotice = (TextView) findViewById(R.id.tv_txsm);
		rlTxAn = (RelativeLayout) findViewById(R.id.rl_tx_an);
		rlTx = (RelativeLayout) findViewById(R.id.rl_tx);
		rlWithdrawalBack = (RelativeLayout) findViewById(R.id.rl_withdrawal_back);
		tvWxName.setText(wxName);
		
		// Only warns; the balance request below is still sent, and its onError shows a toast.
		if (!T.hasNetwork()) {
			T.toast("当前没有网络,请检查网络设置");
		}
		loadHcoinList();
		
		//跳转提现说明
		tvTxNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(x.app(), AboutTxActivity.class);
				startActivity(intent);
			}
		});
		
		//跳转历史提现记录
		rlTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(x.app(), WithdrawalHistoryActivity.class);
				startActivity(intent);
			}
		});
		
		//退出当前页
		rlWithdrawalBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//可提余额
		tvAllMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills the field with the full withdrawable amount, e.g. 12 becomes "12".
				etAmount.setText("" + withdrawableAmount);
			}
		});
		
		//提交提现申请，生成流水号
		rlTxAn.setOnClickListener(new View.OnClickListener() {
			private String cachedText;
			@Override
			public void onClick(View v) {
				// The dialog is shown before any check, so each branch that sends no request
				// closes it itself.
				loadingDialog = new LoadingDialog(WithdrawalActivity.this, "加载中...");
				loadingDialog.show();
				if (!T.hasNetwork()) {
					T.toast("当前没有网络,请检查网络设置");
					loadingDialog.close();
				} else {
					cachedText = etAmount.getText().toString();
					if(!cachedText.equals("")){
						int temp = Integer.parseInt(cachedText);
						// Entered as whole yuan and sent in fen, e.g. 15 becomes 1500.
						int money = temp * 100;
						// The balance is checked before the range, e.g. with a balance of 300 an
						// entry of 250 passes the balance check but fails the 1–200 range.
						if(temp <= withdrawableAmount){
							if (temp >= 1 && temp <= 200) {
								// Both controls stay disabled so the request cannot be repeated
								// until a callback turns them back on.
								etAmount.setEnabled(false);
								rlTxAn.setEnabled(false);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("money", "" + money);
								XUtil.md5Post("/tx", map, withdrawCallback, T.getIMEI());
							} else {
								T.toast("请输入1-100元之间的金额");
								loadingDialog.close();
							}
						} else {
							T.toast("余额不足，请重新输入");
							loadingDialog.close();
						}
					}else{
						T.toast("请输入1-100元之间的金额");
						loadingDialog.close();
					}
				}
			}
		});
	}
	
	//提现请求结果回调
	private Callback.CommonCallback<String> withdrawCallback = new Callback.CommonCallback<String>() {
		
		@Override
		public void onCancelled(CancelledException arg0) {
			
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			loadingDialog.close();
			Log.i("txcgString", arg0.toString());
			etAmount.setEnabled(true);
			rlTxAn.setEnabled(true);
			// Any error without this rate-limit text still opens the progress page with the
			// current mno.
			if(arg0.toString().contains("调用限制超过！最多每分钟1次")){
				T.toast("调用限制超过！最多每分钟1次");
			}else{
				Intent intent = new Intent(x.app(), WithdrawalingActivity.class);
				intent.putExtra("mno", mno);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onFinished() {
			loadingDialog.close();
		}

		@Override
		public void onSuccess(String result) {
			handleWithdrawResponse(result);
		}
		
		//处理提现请求返回
		private void handleWithdrawResponse(String result) {
			Log.i("txcgString", result);
			Gson gson = new Gson();
			RegisterRequestJson registerRequestJson = gson.fromJson(result, RegisterRequestJson.class);
			// mno is read before the code is checked, so every branch sees the value from this
			// reply.
			mno = registerRequestJson.getData().getMno();
			// Code 200 shows a success toast. Codes 1017 and 1020 show the server message, and
			// like 200 they open the progress page and close this one. Code 1018 and any other
			// code only show the message and leave the form ready for another try.
			if (registerRequestJson.getCode() == 200) {
				loadingDialog.close();
				etAmount.setEnabled(true);
				rlTxAn.setEnabled(true);
				T.toast("提现申请成功，可在提现记录查看进度");
				Intent intent = new Intent(x.app(), WithdrawalingActivity.class);
				intent.putExtra("mno", mno);
				startActivity(intent);
				finish();
			} else if (registerRequestJson.getCode() == 1018) {
				loadingDialog.close();
				etAmount.setEnabled(true);
				rlTxAn.setEnabled(true);
				T.toast(registerRequestJson.getMessage());
			} else if (registerRequestJson.getCode() == 1020) {
				loadingDialog.close();
				etAmount.setEnabled(true);
				rlTxAn.setEnabled(true);
				T.toast(registerRequestJson.getMessage());
				Intent intent = new Intent(x.app(), WithdrawalingActivity.class);
				intent.putExtra("mno", mno);
				startActivity(intent);
				finish();
			} else if (registerRequestJson.getCode() == 1017) {
				loadingDialog.close();
				etAmount.setEnabled(true);
				rlTxAn.setEnabled(true);
				T.toast(registerRequestJson.getMessage());
				Intent intent = new Intent(x.app(), WithdrawalingActivity.class);
				intent.putExtra("mno", mno);
				startActivity(intent);
				finish();
			}  else {
				loadingDialog.close();
				etAmount.setEnabled(true);
				rlTxAn.setEnabled(true);
				T.toast(registerRequestJson.getMessage());
			}
		}
	};
		
	//加载海币列表
	private void loadHcoinList(){
		Map<String, Object> params = new HashMap<String, Object>();
    	// Asks for page 1 with 20 entries; only the total coin count is used from the reply.
    	params.put("pagecurrent", "1");
    	params.put("pagesize", "20");
    	XUtil.md5Post("/getuserhcoinlist", params, hcoinListCallback, T.getIMEI());
	}
	
	//加载海币列表回调
	private Callback.CommonCallback<String> hcoinListCallback = new Callback.CommonCallback<String>() {
		
		@Override
		public void onCancelled(CancelledException arg0) {
			
		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			T.toast("海币余额加载失败，请检查网络后重试");
		}

		@Override
		public void onFinished() {
			
		}

		@Override
		public void onSuccess(String result) {
			handleHcoinListResponse(result);
		}
		
		private void handleHcoinListResponse(String result) {
			Gson gson = new Gson();
			MyHbJson myHbJson = gson.fromJson(result, MyHbJson.class);
			if(myHbJson.getCode() == 200){
				hcoinCount = myHbJson.getData().getHcoincount();
				// Integer division drops the remainder, e.g. 9 coins gives 0 yuan.
				withdrawableAmount = (int) hcoinCount / 10;
				tvHbs.setText("" + hcoinCount);
				tvLastMoney.setText("" + withdrawableAmount);
			}
		}
	};
}
