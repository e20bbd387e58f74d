/*
 * Shows a ranking screen with two paged lists, an overall one and a department one, each on its
 * own XListView with its own RankAdapter. Opening the screen posts /getranklistnew for the overall
 * list. The department tab first posts /getuserext to learn the user's company and department,
 * then posts /getranklistnew with those values. Both lists share pageCurrent and rankType: tab
 * clicks and pull-to-refresh reset the page to 1, load-more advances it, and each parse callback
 * clears its list on page 1 or appends otherwise. A successful overall response also fills the
 * header with the user's name, integral and rank.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.GetUserInfoJson;
import com.zenbenex.squaredance.bean.RankDataInfo;
import com.zenbenex.squaredance.bean.RankInfo;
import com.zenbenex.squaredance.bean.RankJsonInfo;
import com.zenbenex.squaredance.ui.CustomDialog;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 排行榜页面
 */
public class RankingActivity extends Activity implements XListView.IXListViewListener {

	private ImageView ivRankImg;
	private TextView tvRankName;
	private TextView tvRankJifen;
	private TextView tvRankPaiming;
	private TextView tvRankTitle;

	private LinearLayout llayoutRankSelect;
	private RelativeLayout rlPointZong;
	private RelativeLayout rlPointBumen;
	private TextView tvPointZong;
	private TextView tvPointBu;

	private XListView lvRankZong;
	private XListView lvRankBumen;
	private ListView listView;

	/**
	 * Backing lists for the two tabs. Each adapter holds the same list object, so the parse
	 * callbacks change it in place and then notify the adapter.
	 */
	private List<RankInfo> allRanks = new ArrayList<RankInfo>();
	private List<RankInfo> deptRanks = new ArrayList<RankInfo>();

	private Handler handler;
	private Context context = null;

	/**
	 * Set by parseUserInfo and reused by onRefresh and onLoadMore for the department tab, so
	 * department paging does not call /getuserext again. Both stay empty until that response
	 * arrives.
	 */
	private String company = "";
	private String department = "";
	/**
	 * One-based page number, sent as pagecurrent with pagesize 10. Page 1 means replace the list
	 * and any higher page means append. Both tabs share it, so switching tabs resets it.
	 */
	private int pageCurrent = 1;
	// rankType = 0是总排行 = 1是部门排行
	private int rankType = 0;

	/**
	 * Each flag lets its adapter be created and attached once, on the first successful response.
	 * Later responses only call notifyDataSetChanged.
	 */
	private boolean zongFirstLoad = true;
	private boolean bumenFirstLoad = true;
	private Integer activityAid;
	private Integer orgId;
	private String token;
	private GetUserInfoJson.GetUserInfo userInfo;
	private LoadingDialog loadingDialog;
	/**
	 * Last rank payload parsed from either tab. Only parseZong copies its name, integral and rank
	 * into the header.
	 */
	private RankDataInfo rankData;
	private RankAdapter zongAdapter;
	private RankAdapter bumenAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		initStatusBar();
		// Extras are read as Serializable and cast to Integer. activityAid is sent as aid in every
		// ranking request, and orgId decides whether the tab selector is shown.
		activityAid = (Integer) getIntent().getSerializableExtra("activityAid");
		orgId = (Integer) getIntent().getSerializableExtra("orgid");
		token = SPUtil.getString(RankingActivity.this, "token");
		// initData looks up the two list views and sends the first overall request, so it must
		// follow setContentView.
		initData();

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}

		};

		ivRankImg = (ImageView) findViewById(R.id.iv_rank_img);
		tvRankName = (TextView) findViewById(R.id.tv_rank_name);
		tvRankJifen = (TextView) findViewById(R.id.tv_rank_jifen);
		tvRankPaiming = (TextView) findViewById(R.id.tv_rank_paiming);
		tvRankTitle = (TextView) findViewById(R.id.tv_rank_title);

		llayoutRankSelect = (LinearLayout) findViewById(R.id.llayout_rank_select);
		rlPointZong = (RelativeLayout) findViewById(R.id.rl_point_zong);
		rlPointBumen = (RelativeLayout) findViewById(R.id.rl_point_bumen);
		tvPointZong = (TextView) findViewById(R.id.tv_point_zong);
		tvPointBu = (TextView) findViewById(R.id.tv_point_bu);

		// orgid是非0才显示两个按钮
		if (orgId == 0) {
			llayoutRankSelect.setVisibility(View.GONE);
		}

		rlPointZong.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to the overall tab restarts paging at page 1 and sets rankType so pull
				// gestures reload the overall list. The colour pair is the reverse of the
				// department click, which marks the selected tab.
				pageCurrent = 1;
				rankType = 0;
				rlPointZong.setBackgroundColor(getResources().getColor(R.color.point_bumen));
				rlPointBumen.setBackgroundColor(getResources().getColor(R.color.point_zong));
				tvPointZong.setTextColor(getResources().getColor(R.color.text_bumen));
				tvPointBu.setTextColor(getResources().getColor(R.color.text_zong));
				loadingDialog = new LoadingDialog(RankingActivity.this, "加载中...");
				loadingDialog.show();
				lvRankZong.setVisibility(View.VISIBLE);
				lvRankBumen.setVisibility(View.GONE);
				Map<String, Object> params = new HashMap<>();
				params.put("aid", activityAid);
				params.put("pagecurrent", pageCurrent + "");
				params.put("pagesize", "10");
				// The response goes to zongCallback, whose page-1 branch clears allRanks before
				// adding.
				XUtil.md5Post("/getranklistnew", params, zongCallback, T.getIMEI());
			}
		});
		rlPointBumen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageCurrent = 1;
				rankType = 1;
				rlPointZong.setBackgroundColor(getResources().getColor(R.color.point_zong));
				rlPointBumen.setBackgroundColor(getResources().getColor(R.color.point_bumen));
				tvPointZong.setTextColor(getResources().getColor(R.color.text_zong));
				tvPointBu.setTextColor(getResources().getColor(R.color.text_bumen));

				loadingDialog = new LoadingDialog(RankingActivity.this, "加载中...");
				loadingDialog.show();
				// This dialog is closed after 2000 ms whether or not the two chained requests are
				// done. userInfoCallback also closes it when /getuserext finishes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingDialog.close();
					}
				}, 2000);
				lvRankZong.setVisibility(View.GONE);
				lvRankBumen.setVisibility(View.VISIBLE);
				Map<String, Object> params = new HashMap<>();
				params.put("aid", activityAid);
				params.put("pagecurrent", pageCurrent + "");
				params.put("pagesize", "10");
				// The department ranking needs company and department, so this first fetches user
				// info. parseUserInfo then sends the ranking request.
				XUtil.md5Post("/getuserext", params, userInfoCallback, T.getIMEI());
			}
		});
	}

	private void initData() {
		lvRankZong = (XListView) findViewById(R.id.lv_rank_zong);
		lvRankBumen = (XListView) findViewById(R.id.lv_rank_bumen);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RankingActivity.this.finish();
			}
		});
		// zongCallback closes this dialog on finish, error or cancel.
		loadingDialog = new LoadingDialog(RankingActivity.this, "正在加载数据...");
		loadingDialog.show();
		Map<String, Object> params = new HashMap<>();
		params.put("aid", activityAid);
		params.put("pagecurrent", pageCurrent + "");
		params.put("pagesize", "10");
		XUtil.md5Post("/getranklistnew", params, zongCallback, T.getIMEI());
		// Both lists have pull-to-load enabled and report to this activity. onRefresh and
		// onLoadMore use rankType to pick which list to reload.
		lvRankZong.setPullLoadEnable(true);
		lvRankBumen.setPullLoadEnable(true);

		lvRankZong.setXListViewListener(this);
		lvRankBumen.setXListViewListener(this);
	}

	/**
	 * Handles every overall-list response: from initData, the overall tab, refresh and load-more.
	 */
	private CommonCallback<String> zongCallback = new CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			parseZong(result);

		}

		// Stops the list's refresh and load-more indicators, so they clear even when parsing was
		// skipped or the request ended in error.
		@Override
		public void onFinished() {
			loadingDialog.close();
			finishZongLoad();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			loadingDialog.close();
			// The message asking to check network settings appears only when T.hasNetwork()
			// returns false. Other errors just close the dialog.
			if (!T.hasNetwork()) {
				T.toast("当前没有网络,请检查网络设置");
			}
		}

		@Override
		public void onCancelled(CancelledException cex) {
			loadingDialog.close();
		}

		public void parseZong(String result) {
			Log.i("allInfo", result);
			RankJsonInfo rankJsonInfo = new Gson().fromJson(result, RankJsonInfo.class);
			String requestId = rankJsonInfo.getRequestId();
			Log.i("requestId", requestId);
			// Only code 200 changes the list or the header. Any other code leaves them as they
			// were, apart from the onFinished cleanup.
			if (rankJsonInfo.getCode() == 200) {
				rankData = rankJsonInfo.getRankData();
				// Example: after a refresh pageCurrent is 1, so the old rows are cleared and ten
				// new rows replace them. After one load-more pageCurrent is 2 and ten more rows
				// are appended, giving twenty.
				if (pageCurrent == 1) {
					allRanks.clear();
					allRanks.addAll(rankJsonInfo.getRankData().getResult());
				} else {
					allRanks.addAll(rankJsonInfo.getRankData().getResult());
				}
				if (zongFirstLoad) {
					zongAdapter = new RankAdapter(allRanks);
					lvRankZong.setAdapter(zongAdapter);
					zongFirstLoad = false;
				}
				// zongAdapter shares allRanks, so this is enough to show the rows just added.
				zongAdapter.notifyDataSetChanged();
				finishZongLoad();
				// 设置头像
				ivRankImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rank_img));
				// 设置用户姓名
				tvRankName.setText(rankData.getName());
				// 设置积分
				tvRankJifen.setText(rankData.getUserintegral() + "");
				// 设置排名
				tvRankPaiming.setText("第" + rankData.getUserrank() + "名");
				Log.i("rankList", allRanks.toString());
			}
		}
	};

	/**
	 * Second step of the department tab: reads the user's company and department, then requests
	 * page 1 of the department ranking.
	 */
	private CommonCallback<String> userInfoCallback = new CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			parseUserInfo(result);
		}

		@Override
		public void onFinished() {
			loadingDialog.close();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			loadingDialog.close();
		}

		@Override
		public void onCancelled(CancelledException cex) {
			loadingDialog.close();
		}

		public void parseUserInfo(String result) {
			GetUserInfoJson info = new Gson().fromJson(result, GetUserInfoJson.class);
			// data is taken before the code check, and is used only inside the 200 branch.
			userInfo = info.getData();
			if (info.getCode() == 200) {
				// The page is reset here as well, so the department response replaces deptRanks
				// instead of appending to it.
				pageCurrent = 1;
				company = userInfo.getCompany();
				department = userInfo.getDepartment();
				Log.i("department", company);
				Map<String, Object> params = new HashMap<>();
				params.put("pagecurrent", pageCurrent + "");
				params.put("pagesize", "10");
				params.put("company", company);
				params.put("department", department);
				params.put("aid", activityAid);
				XUtil.md5Post("/getranklistnew", params, rankDeptCallback, T.getIMEI());
			}

		}
	};

	/**
	 * Handles department ranking responses. Unlike zongCallback it never touches loadingDialog,
	 * and every outcome stops the department list's indicators.
	 */
	private CommonCallback<String> rankDeptCallback = new CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			parseDept(result);

		}

		@Override
		public void onFinished() {
			finishBumenLoad();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			finishBumenLoad();
		}

		@Override
		public void onCancelled(CancelledException cex) {
			finishBumenLoad();
		}

		public void parseDept(String result) {
			RankJsonInfo deptJsonInfo = new Gson().fromJson(result, RankJsonInfo.class);
			String requestId = deptJsonInfo.getRequestId();
			Log.i("requestId", requestId);
			if (deptJsonInfo.getCode() == 200) {
				// rankData is replaced but the header views are not updated here, so they keep the
				// values from the last overall load.
				rankData = deptJsonInfo.getRankData();
				if (pageCurrent == 1) {
					deptRanks.clear();
					deptRanks.addAll(deptJsonInfo.getRankData().getResult());
				} else {
					deptRanks.addAll(deptJsonInfo.getRankData().getResult());
				}
				// Same create-once, then notify pattern as the overall list, using bumenFirstLoad.
				if (bumenFirstLoad) {
					bumenAdapter = new RankAdapter(deptRanks);
					lvRankBumen.setAdapter(bumenAdapter);
					bumenFirstLoad = false;
				}
				bumenAdapter.notifyDataSetChanged();
			}
			finishBumenLoad();
		}
	};

	/**
	 * Ends both pull indicators of the overall list and stamps the refresh label with the current
	 * time as month-day hours:minutes:seconds. It is called from parseZong and again from
	 * onFinished.
	 */
	private void finishZongLoad() {
		lvRankZong.stopRefresh();
		lvRankZong.stopLoadMore();
		// 设置下拉刷新文本
		lvRankZong.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
	}

	private void finishBumenLoad() {
		lvRankBumen.stopRefresh();
		lvRankBumen.stopLoadMore();
		lvRankBumen.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
	}

	/**
	 * 设置状态栏颜色
	 */
	private void initStatusBar() {
		StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
	}

	private class RankAdapter extends BaseAdapter {

		/**
		 * The same list object the activity owns, so changes made by the parse callbacks appear
		 * after notifyDataSetChanged.
		 */
		List<RankInfo> list;

		public RankAdapter(List<RankInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Both branches return list.size(), so an empty list gives 0 rows.
			if (list.size() == 0) {
				return 0;
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values. getView reads rows straight from list
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view gets a ViewHolder whose constructor stores itself as the view's tag.
			// That is why the getTag below works for new and recycled rows alike.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_rank_list, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			RankInfo rankInfo = list.get(position);
			System.out.println(rankInfo.getName());
			Log.i("userName", rankInfo.getName());

			// Ranks 1 to 3 show their medal image, hide the number text and colour the integral
			// with text_qs. Any other rank, for example 4, hides all three images, shows the
			// number and uses black. Every branch sets all four views because a recycled row keeps
			// the previous row's state.
			if (rankInfo.getRank() == 1) {
				holder.integralText.setTextColor(getResources().getColor(R.color.text_qs));
				holder.theOne.setVisibility(View.VISIBLE);
				holder.theTwo.setVisibility(View.GONE);
				holder.theThree.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.GONE);
			} else if (rankInfo.getRank() == 2) {
				holder.integralText.setTextColor(getResources().getColor(R.color.text_qs));
				holder.theOne.setVisibility(View.GONE);
				holder.theTwo.setVisibility(View.VISIBLE);
				holder.theThree.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.GONE);
			} else if (rankInfo.getRank() == 3) {
				holder.integralText.setTextColor(getResources().getColor(R.color.text_qs));
				holder.theOne.setVisibility(View.GONE);
				holder.theTwo.setVisibility(View.GONE);
				holder.theThree.setVisibility(View.VISIBLE);
				holder.rankText.setVisibility(View.GONE);
			} else {
				holder.integralText.setTextColor(getResources().getColor(R.color.black));
				holder.theOne.setVisibility(View.GONE);
				holder.theTwo.setVisibility(View.GONE);
				holder.theThree.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.VISIBLE);
			}

			// The number text is set even when hidden, so it is correct if the row is later reused
			// for a rank above 3.
			holder.rankText.setText(rankInfo.getRank() + "");
			holder.nameText.setText(rankInfo.getName());
			holder.integralText.setText(rankInfo.getIntegral());

			// Every row shows the same bundled rank_img drawable, decoded again on each bind.
			holder.rankImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.rank_img));
			return convertView;
		}

	}

	/**
	 * Caches the row's sub-views so getView does not repeat findViewById on recycled rows.
	 */
	private static class ViewHolder {
		/** 积分排名 */
		private TextView rankText;
		/** 第一名图片 */
		private ImageView theOne;
		/** 第二名图片 */
		private ImageView theTwo;
		/** 第三名图片 */
		private ImageView theThree;
		/** 用户头像 */
		private ImageView rankImg;
		/** 姓名 */
		private TextView nameText;
		/** 积分 */
		private TextView integralText;

		public ViewHolder(View convertView) {
			rankText = (TextView) convertView.findViewById(R.id.tv_rank_list_mc);
			theOne = (ImageView) convertView.findViewById(R.id.iv_the_one);
			theTwo = (ImageView) convertView.findViewById(R.id.iv_the_two);
			theThree = (ImageView) convertView.findViewById(R.id.iv_the_three);
			rankImg = (ImageView) convertView.findViewById(R.id.iv_rank_list_img);
			nameText = (TextView) convertView.findViewById(R.id.rank_list_name);
			integralText = (TextView) convertView.findViewById(R.id.tv_rank_list_jf);

			convertView.setTag(this);
		}
	}

	/**
	 * Page start and end are reported to MobclickAgent under the name RankList, paired with
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RankList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RankList");
	}

	/**
	 * Builds a dialog titled with the scoring rules, whose single button dismisses it.
	 */
	private void showScoreDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("1.积分为完美度的积累得分;\n2.每日计分≤2次;\n3.每日上限200分;\n4.积分有效时段: \n  08:00-11:59;12:00-18:00");
		builder.setTitle("积分说明");
		builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Pull-down handler: resets to page 1 and repeats the request for the current tab. The
	 * department branch uses the stored company and department instead of calling /getuserext.
	 */
	@Override
	public void onRefresh() {
		pageCurrent = 1;
		if (rankType == 0) {
			Map<String, Object> params = new HashMap<>();
			params.put("aid", activityAid);
			params.put("pagecurrent", pageCurrent + "");
			params.put("pagesize", "10");
			XUtil.md5Post("/getranklistnew", params, zongCallback, T.getIMEI());
		} else if (rankType == 1) {
			Map<String, Object> params = new HashMap<>();
			params.put("pagecurrent", pageCurrent + "");
			params.put("pagesize", "10");
			params.put("company", company);
			params.put("department", department);
			params.put("aid", activityAid);
			XUtil.md5Post("/getranklistnew", params, rankDeptCallback, T.getIMEI());
		}
	}

	@Override
	public void onLoadMore() {
		// Advanced before the params are built, for example from 1 to 2, so the parse callback
		// takes the append branch.
		pageCurrent++;
		if (rankType == 0) {
			Map<String, Object> params = new HashMap<>();
			params.put("aid", activityAid);
			params.put("pagecurrent", pageCurrent + "");
			params.put("pagesize", "10");
			XUtil.md5Post("/getranklistnew", params, zongCallback, T.getIMEI());
		} else if (rankType == 1) {
			Map<String, Object> params = new HashMap<>();
			params.put("pagecurrent", pageCurrent + "");
			params.put("pagesize", "10");
			params.put("company", company);
			params.put("department", department);
			params.put("aid", activityAid);
			XUtil.md5Post("/getranklistnew", params, rankDeptCallback, T.getIMEI());
		}
	}

}
