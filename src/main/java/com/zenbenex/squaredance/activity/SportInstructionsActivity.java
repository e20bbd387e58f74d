/*
 * Lists the movements of the sport whose id is stored in shared preferences and opens a movement's
 * detail screen on tap. A loading dialog is shown for at most three seconds and closes sooner when
 * the request or the cache read ends. Online, the movement list is fetched, written to the
 * AllSportListDBInfo cache under the sport id and read back; offline, the cache is read directly.
 * Either way sportInfos ends up holding that sport's movements. The list rows come from the
 * SportListDBInfo table, while a tap looks up its position in sportInfos and needs a network
 * connection.
 */
package com.zenbenex.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.adapter.InstructionsAdapter;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.bean.SportJsonInfo;
import com.zenbenex.squaredance.db.info.AllSportListDBInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.ui.BaseActivity;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 运动说明
 * 
 */
public class SportInstructionsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleView;
	private RelativeLayout backLayout;
	private ListView listView;
	private String sportName;// 运动名字
	private DbManager db;
	private List<SportListDBInfo> sportListDb;
	private LoadingDialog loadingDialog;
	private List<SportInfo> sportInfos = new ArrayList<>();
	/**
	 * Main-thread handler for the delayed dialog close; its pending work is removed in onStop.
	 */
	private Handler handler = new Handler();
	/**
	 * Sport id read from the "sportId" preference; a value of 0 falls back to 26.
	 */
	private Integer sportId;
	// 测试模式
	private boolean testMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_instructions);
		loadingDialog = new LoadingDialog(SportInstructionsActivity.this,
				"加载中...");
		loadingDialog.show();
		// Closes the dialog after 3000 ms even if no response has arrived.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingDialog.close();
			}
		}, 3000);
		Intent intent = getIntent();
		String test = intent.getStringExtra("test");
		// testMode is set only when the "test" extra equals "test".
		if (test != null && test.equals("test")) {
			testMode = true;
		}
		// 初始化控件
		titleView = (TextView) findViewById(R.id.tv_sportinstructions_title);
		backLayout = (RelativeLayout) findViewById(R.id.rlayout_sportinstructions_back);
		backLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_sportinstructions_list);

		db = ((XutilsApplication) x.app()).getDbManager();
		// 从Sp中获取运动id
		sportId = SPUtil.getInt(x.app(), "sportId");
		if ((sportId == 0) || sportId == null) {
			sportId = 26;
		}
		if (T.hasNetwork()) {
			requestSportList();
		} else {
			loadSportsFromDb();
		}
		try {
			// Both branches read every SportListDBInfo row, and the result feeds the list adapter.
			if (testMode) {
				sportListDb = db.findAll(SportListDBInfo.class);
			} else {
				sportListDb = db.findAll(SportListDBInfo.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		sportName = SPUtil.getString(x.app(), "sportname");
		titleView.setText(sportName);
		InstructionsAdapter adapter = new InstructionsAdapter(this, sportListDb);
		// 点击跳转到SportDetail
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("sportinfos", sportInfos.size() + "");
				if (T.hasNetwork()) {
					// Taps beyond the end of sportInfos are ignored, since the list rows and
					// sportInfos come from different tables and may differ in length.
					if (position >= sportInfos.size()) {
						return;
					}
					SportInfo groupInfo = sportInfos.get(position);
					Intent in = new Intent(SportInstructionsActivity.this,
							SportDetailActivity.class);
					// The detail screen receives the SportInfo under "resultInfo" and "0" under
					// "isFromHome".
					in.putExtra("resultInfo", groupInfo);
					in.putExtra("isFromHome", "0");
					startActivity(in);
				} else {
					T.toast("请链接网络");
				}
			}
		});
	}

	private void requestSportList() {
		Map<String, Object> params = new HashMap<>();
		// The id is sent as a string.
		params.put("id", sportId + "");
		XUtil.md5Post("/GetMovementlist", params, syncCallback,
				T.getIMEI());
	}

	private Callback.CommonCallback<String> syncCallback = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String result) {

			handleSportListResponse(result);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			loadingDialog.close();
		}

		@Override
		public void onCancelled(Callback.CancelledException ex) {
			loadingDialog.close();
		}

		@Override
		public void onFinished() {
			loadingDialog.close();
		}

		// Parses the list with Gson. On code 200 the old cache rows for this sport id are deleted,
		// each movement is saved with keyPlace set to the id, and sportInfos is then rebuilt from
		// the cache; other codes change nothing.
		public void handleSportListResponse(String arg) {
			loadingDialog.close();
			Log.i("infos", arg);
			SportJsonInfo sportInfo = new Gson().fromJson(arg,
					SportJsonInfo.class);
			if (sportInfo.getCode() == 200) {
				sportInfos = sportInfo.getSportDataInfo().getSportresult();
				try {
					db.delete(AllSportListDBInfo.class, WhereBuilder.b(
							"keyPlace", "=", sportId.toString()));
					for (SportInfo info : sportInfos) {
						AllSportListDBInfo dbInfo = new AllSportListDBInfo();
						dbInfo.setId(info.getId());
						dbInfo.setName(info.getName());
						dbInfo.setGif(info.getGif());
						dbInfo.setInterval(info.getInterval());
						dbInfo.setNum(info.getNum());
						dbInfo.setPlace(info.getPlace());
						dbInfo.setPng(info.getPng());
						dbInfo.setProfiles(info.getProfiles());
						dbInfo.setType(info.getType());
						dbInfo.setBt_text(info.getBt_text());
						dbInfo.setIsvideo(info.getIsvideo());
						dbInfo.setKeyPlace(sportId.toString());
						db.save(dbInfo);
					}
					loadSportsFromDb();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Clears sportInfos and refills it with the cached rows whose keyPlace equals the sport id, in
	 * the order findAll returns them. The finally block closes the loading dialog whether or not
	 * the read fails.
	 */
	public void loadSportsFromDb() {
		sportInfos.clear();
		try {
			List<AllSportListDBInfo> dbInfo = db
					.findAll(AllSportListDBInfo.class);
			if (dbInfo != null) {
				for (AllSportListDBInfo dbInfoSub : dbInfo) {
					if (dbInfoSub.getKeyPlace().equals(sportId.toString())) {
						SportInfo setInfo = new SportInfo(dbInfoSub.getId(),
								dbInfoSub.getName(), dbInfoSub.getType(),
								dbInfoSub.getInterval(), dbInfoSub.getNum(),
								dbInfoSub.getPng(), dbInfoSub.getGif(),
								dbInfoSub.getPlace(), dbInfoSub.getProfiles(),
								dbInfoSub.getBt_text(), dbInfoSub.getIsvideo());
						sportInfos.add(setInfo);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {

			loadingDialog.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlayout_sportinstructions_back:
			SportInstructionsActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the pending dialog close so that it does not run after the activity stops.
		handler.removeCallbacksAndMessages(null);
	}
}
