/*
 * Lists dance entries of type "5" in a two-column grid and filters them by label as the user
 * types. On start it requests the list from "/GetMovementKeyWord" when a network is present, or
 * otherwise parses the response cached under that same key. Either path ends in saveLibrary, which
 * rebuilds allSearchList (the full set) and sportList (what the adapter shows), stores a few rows
 * in the database and refreshes the grid. The search box and the clear button only copy entries
 * from allSearchList into sportList, so filtering shows nothing until a load has filled
 * allSearchList.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.adapter.ProgrammeRecycleViewAdapter;
import com.zenbenex.squaredance.bean.SportItemBean;
import com.zenbenex.squaredance.bean.SportLibraryBean;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ProgrammeActivity extends Activity {
	private ImageView clearsearch;

	private ACache cache;

	private RelativeLayout backLayout;

	private RecyclerView ryc_sport;
	private EditText search;
	ProgrammeRecycleViewAdapter adapter;
	/**
	 * Full unfiltered result of the last load; the search filters always start from this list.
	 */
	private List<SportItemBean> allSearchList = new ArrayList<>();
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place and never
	 * reassigned; a new list would leave the grid showing stale data.
	 */
	private List<SportItemBean> sportList = new ArrayList<>();

	private String token;
	private DbManager mDb;

	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDb = ((XutilsApplication) x.app()).getDbManager();
		cache = ACache.get(x.app());

		setContentView(R.layout.activity_programme);
		setStatusBarColor();

		// 获取运动项目列表布局控件
		ryc_sport = (RecyclerView) findViewById(R.id.recycleview_programme_sport);

		GridLayoutManager manager = new GridLayoutManager(this, 2);
		ryc_sport.setLayoutManager(manager);

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);

		clearsearch = (ImageView) findViewById(R.id.iv_programme_search_clear);
		search = (EditText) findViewById(R.id.et_programme_search);

		adapter = new ProgrammeRecycleViewAdapter(this, sportList);
		ryc_sport.setAdapter(adapter);

		token = SPUtil.getString(this, "token");
		// Online, the list comes from the server; offline, the cached JSON is used, and the toast
		// is shown in both offline cases so the user knows the data may be old or absent.
		if (T.hasNetwork()) {
			fetchLibrary("5");
		} else {

			String sportLibraryCache = cache.getAsString("/GetMovementKeyWord");
			if (sportLibraryCache == null || sportLibraryCache.isEmpty()
					|| sportLibraryCache.trim().equals("")) {
				T.toast("似乎已断开与互联网的连接");
				//网络未连接且没有缓存数据
			} else {
				T.toast("似乎已断开与互联网的连接");
				SportLibraryBean sportLibraryBean = new Gson().fromJson(sportLibraryCache, SportLibraryBean.class);
				// The cached text is the raw server response stored by SportLibraryCallback, so it
				// parses into the same bean as a live reply.
				saveLibrary(sportLibraryBean, "5");

			}

		}

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		clearsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				search.setText("");
				search.setHint("请输入您想要搜索的广场舞");
				// Clearing the text also resets the grid to every loaded entry without waiting for
				// the text watcher.
				sportList.clear();
				sportList.addAll(allSearchList);
				adapter.notifyDataSetChanged();
			}
		});

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				// An empty query restores the full list; otherwise an entry is kept when its label
				// contains the trimmed query, e.g. typing "abc " keeps labels containing "abc".
				if (TextUtils.isEmpty(arg0)) {
					sportList.clear();
					sportList.addAll(allSearchList);
					adapter.notifyDataSetChanged();
				} else {
					sportList.clear();
					for (int i = 0; i < allSearchList.size(); i++) {
						if (allSearchList.get(i).getLabel()
								.indexOf(arg0.toString().trim()) != -1) {
							sportList.add(allSearchList.get(i));
						}
					}
					// The refresh and the "not found" toast are posted to the handler, so they run
					// after this callback returns; the toast appears only when no label matched.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (sportList.size() == 0) {
								T.toast("未搜索到该套广场舞");
							}
							adapter.notifyDataSetChanged();
						}
					});
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

	}

	private void loadItemsFromDb() {
		List<SportItemBean> dbAll = null;
		try {
			dbAll = mDb.findAll(SportItemBean.class);

			if (dbAll != null) {
				for (SportItemBean item :
						dbAll) {
					if ("5".equals(item.getType())) {

						allSearchList.add(item);
						sportList.add(item);
						adapter.notifyDataSetChanged();
						continue;
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the period this
		// screen is visible.
		MobclickAgent.onPageStart("Programme");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	/**
	 * Turns each server result into a SportItemBean tagged "5", replaces allSearchList and the
	 * visible list with the new entries, and writes rows into the SportItemBean table.
	 */
	private void saveLibrary(SportLibraryBean tempBean, String type) {

		List<SportLibraryBean.DataBean.ResultBean> result = tempBean.getData().getResult();
		try {
			// The old table is dropped first so entries from an earlier load do not mix with the
			// new ones.
			mDb.dropTable(SportItemBean.class);
			if (allSearchList != null) {
				allSearchList.clear();
			}
			SportItemBean sportItemBean = null;
			for (SportLibraryBean.DataBean.ResultBean resultBean :
					result) {
				if ("5".equals(type)) {
					sportItemBean = new SportItemBean();
					sportItemBean.setId(resultBean.getId());
					sportItemBean.setLabel(resultBean.getLabel());
					sportItemBean.setImg(resultBean.getImg());
					sportItemBean.setValue(resultBean.getValue());
					sportItemBean.setType("5");

					sportItemBean.setInfourl(resultBean.getInfourl());
					sportItemBean.setIsvideo(resultBean.getIsvideo());
					sportItemBean.setHeaderurl(resultBean.getHeaderurl());

					allSearchList.add(sportItemBean);
					// sportList is emptied and refilled from allSearchList on each loop pass, so
					// after the loop it equals the full new list.
					if (sportList.isEmpty()) {
						sportList.addAll(allSearchList);
					} else {
						sportList.clear();
						sportList.addAll(allSearchList);
					}
				}
				// A row is saved only while the table holds fewer than four rows, so at most four
				// entries from this load reach the database.
				if (mDb.selector(SportItemBean.class).count() < 4 && sportItemBean != null) {
					mDb.save(sportItemBean);
				}
			}
		} catch (DbException e) {
			// A database error stops the loop, but the refresh below still runs, so the grid shows
			// whatever entries were built before the failure.
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();

		Log.i("sportList", sportList.toString());
	}


	/**
	 * Starts the request for the given type; the result arrives later through
	 * SportLibraryCallback, which calls saveLibrary.
	 */
	public void fetchLibrary(String type) {

		String sportLibraryCache = null;
		if (sportLibraryCache == null || sportLibraryCache.isEmpty()
				|| sportLibraryCache.trim().equals("")) {

			// T.getMap supplies the base request parameters and "Type" is added to them; the
			// device IMEI is passed along to md5Post.
			Map<String, Object> map = T.getMap();
			map.put("Type", type);
			XUtil.md5Post("/GetMovementKeyWord", map,
					new SportLibraryCallback(type), T.getIMEI());

		} else {
			SportLibraryBean tempBean = new Gson().fromJson(sportLibraryCache,
					SportLibraryBean.class);

			saveLibrary(tempBean, type);

		}

	}


	private void setStatusBarColor() {
		StatusBarUtils.setColor(ProgrammeActivity.this,
				getResources().getColor(R.color.header_bg));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Programme");
	}

	// 请登录
	public void showLoginDialog() {
		// The dialog cannot be dismissed by tapping outside or pressing back, so the user must
		// pick one of the two buttons; "再逛逛" just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请登陆");
		builder.setMessage("登录才可使用本功能哦~");
		builder.setCancelable(false);
		builder.setPositiveButton("马上去登陆GO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent);
					}
				});

		builder.setNegativeButton("再逛逛",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}


	/**
	 * Keeps the requested type so the reply is stored under the same type that was asked for.
	 */
	private class SportLibraryCallback implements Callback.CommonCallback<String> {

		private String type;

		public SportLibraryCallback(String type) {
			this.type = type;
		}

		@Override
		public void onSuccess(String result) {
			handleResponse(result);
		}

		public void handleResponse(String result) {
			SportLibraryBean tempBean = new Gson().fromJson(result,
					SportLibraryBean.class);

			// Only a reply with code 200 is cached and shown; any other code is dropped without a
			// message and the list stays as it was.
			if (tempBean.getCode() == 200) {
				// The entry is kept for 24*60*60/2 = 43200 seconds, half a day, and the offline
				// path in onCreate reads it back under the same key.
				cache.put("/GetMovementKeyWord", result, 24 * 60 * 60 / 2);
				saveLibrary(tempBean, type);
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {

			//联网错误
			T.toast("似乎已断开与互联网的连接");
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}
	}
}
