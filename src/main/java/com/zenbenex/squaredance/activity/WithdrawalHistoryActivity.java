/*
 * Shows a paged list of withdrawal records fetched from "/txlist", ten per page, in a
 * pull-to-refresh XListView. Page 1 is requested when the screen opens and again on each
 * pull-down, and refreshCallback replaces the whole list with it. Each pull-up requests the next
 * page, and loadMoreCallback appends that page. Both callbacks write the shared withdrawalInfos
 * list and pageNumber, then call finishLoading to end the list's indicators. The adapter reads
 * withdrawalInfos on every call, so swapping the list object and notifying is enough to redraw.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.WithdrawalInfo;
import com.zenbenex.squaredance.bean.WithdrawalJson;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;

public class WithdrawalHistoryActivity extends Activity implements XListView.IXListViewListener {

	private XListView listView;
	private Handler handler;
	private String token;
	/**
	 * Rows shown by the adapter; replaced on refresh and extended on load-more.
	 */
	private List<WithdrawalInfo> withdrawalInfos = new ArrayList<>();
	private List<WithdrawalInfo> newInfos = new ArrayList<>();
	/**
	 * Last page requested. It is raised before a load-more request and lowered again when that
	 * request fails, so the next pull-up asks for the same page.
	 */
	private int pageNumber = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawalhistory);
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_withdrawling_back);
		token = SPUtil.getString(this, "token");
		// 请求数据
		initData();
		handler = new Handler();
		// 返回
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Relies on adapter and refreshCallback being field initializers, which run before onCreate,
	 * so both already exist here.
	 */
	private void initData() {

		listView = (XListView) findViewById(R.id.lv_whistory);
		// Enabling the footer is what lets a pull-up reach onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		Map<String, Object> map = new HashMap<>();
		map.put("pagecurrent", "1");
		map.put("pagesize", "10");
		XUtil.md5Post("/txlist",map,refreshCallback, T.getIMEI());
	}

	/**
	 * Handles every page-1 response, from the initial load and from refresh. Only code 200 changes
	 * the list; any other reply or an error also ends the loading state.
	 */
	private Callback.CommonCallback<String> refreshCallback = new Callback.CommonCallback<String>() {
		@Override
		public void onCancelled(CancelledException arg0) {

		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			// Ends the spinner even on failure, otherwise the header would stay in its refreshing
			// state.
			finishLoading();
		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onSuccess(String result) {

			handleResult(result);
		}

		public void handleResult(String string) {
			Log.i("txResult", string);
			Gson gson = new Gson();
			WithdrawalJson withdrawalJson = gson.fromJson(string, WithdrawalJson.class);

			if (withdrawalJson.getCode() == 200) {

				// A code-200 reply replaces the list object outright, dropping any pages appended
				// by earlier load-more calls.
				withdrawalInfos = withdrawalJson.getData().getResult();
				Log.i("withdrawalInfosize", withdrawalInfos.size() + "");
				adapter.notifyDataSetChanged();
				finishLoading();
			} else {
				finishLoading();
			}
		}

	};

	// 刷新列表
	@Override
	public void onRefresh() {
		// The request goes out two seconds after the pull, and pageNumber returns to 1 so the
		// following pull-up asks for page 2.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageNumber = 1;
				Map<String, Object> map = new HashMap<>();
				map.put("pagecurrent", "1");
				map.put("pagesize", "10");
				XUtil.md5Post("/txlist",map,refreshCallback, T.getIMEI());

			}
		}, 2000L);

	}

	// 下滑加载更多
	@Override
	public void onLoadMore() {
		// Raised before building the request; after the first load pageNumber is 1, so the first
		// pull-up asks for page 2.
		pageNumber++;
		Map<String,Object> map = new HashMap<>();
		map.put("pagecurrent",pageNumber+"");
		map.put("pagesize","10");
		XUtil.md5Post("/txlist",map,loadMoreCallback, T.getIMEI());
	}

	private Callback.CommonCallback<String> loadMoreCallback = new Callback.CommonCallback<String>() {
		@Override
		public void onCancelled(CancelledException arg0) {

		}

		@Override
		public void onError(Throwable arg0, boolean arg1) {
			// Undoes the increment so the failed page is requested again on the next pull-up.
			pageNumber--;
			finishLoading();
		}

		@Override
		public void onFinished() {

		}

		@Override
		public void onSuccess(String result) {

			handleResult(result);
		}

		public void handleResult(String string) {
			Gson gson = new Gson();
			WithdrawalJson withdrawalJson = gson.fromJson(string, WithdrawalJson.class);

			if (withdrawalJson.getCode() == 200) {
				newInfos = withdrawalJson.getData().getResult();
				// Each new record goes after the existing ones so earlier pages stay visible.
				for (WithdrawalInfo newInfo : newInfos) {
					withdrawalInfos.add(newInfo);
				}
				adapter.notifyDataSetChanged();
				finishLoading();
			} else {
				// A non-200 reply is treated like an error, so the page number is rolled back the
				// same way.
				pageNumber--;
				finishLoading();
			}
		}

	};

	// 完成刷新与加载
	private void finishLoading() {
		// Stops both the header and footer indicators, whichever one started the request, and
		// stamps the header with the current month, day and time.
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		String date = dateFormat.format(new Date(System.currentTimeMillis()));
		listView.setRefreshTime(date);

	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {

			return withdrawalInfos.size() == 0 ? 0 : withdrawalInfos.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				// Only newly inflated rows build a ViewHolder; its constructor stores itself as
				// the view's tag, which the next line reads back for recycled rows too.
				convertView = View.inflate(getApplicationContext(), R.layout.item_withdraw_list, null);
				viewHolder = new ViewHolder(convertView);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			WithdrawalInfo withdrawalInfo = withdrawalInfos.get(position);

			int status = withdrawalInfo.getStatus();
			// Integer division drops the remainder, so a stored 1250 shows as 12.
			int money = (withdrawalInfo.getMoney() / 100);
			String txtime = withdrawalInfo.getTxtime();
			// Both timestamps must hold at least 16 characters: the first ten become the date with
			// '-' replaced by '/', and characters 11 to 15 give hours and minutes. cgtime is
			// parsed for every row even though only status 1 displays it.
			String testDate = txtime.substring(0, 10).replace('-', '/');
			String testHours = txtime.substring(11, 16);
			String cgtime = withdrawalInfo.getCgtime();
			String testCgDate = cgtime.substring(0, 10).replace('-', '/');
			String testCgHours = cgtime.substring(11, 16);

			// Status 0 and any value other than 0 or 1 share one colour and a blank completion
			// time; only status 1 shows cgtime and its own colour.
			if (status == 0) {
				//待审核
				viewHolder.ivPic.setImageDrawable(getResources().getDrawable(R.drawable.history_checking));
				int color = getResources().getColor(R.color.whistroy);
				viewHolder.tvStatus.setTextColor(color);
				viewHolder.tvTime.setText(testDate + " " + testHours);
				viewHolder.tvMoney.setText(money + "");
				// Blanking the completion time matters because a recycled row may still hold the
				// text of a successful record.
				viewHolder.tvStatusTime.setText("");
				viewHolder.tvStatus.setText("审核中");
			} else if (status == 1) {
				//已成功
				viewHolder.ivPic.setImageDrawable(getResources().getDrawable(R.drawable.history_success));
				viewHolder.tvTime.setText(testDate + " " + testHours);
				viewHolder.tvMoney.setText(money + "");
				viewHolder.tvStatusTime.setText(testCgDate + " " + testCgHours);
				int color = getResources().getColor(R.color.F4B32C);
				viewHolder.tvStatus.setTextColor(color);
				viewHolder.tvStatus.setText("提现成功");
			} else {
				//未成功
				viewHolder.ivPic.setImageDrawable(getResources().getDrawable(R.drawable.history_fail));
				viewHolder.tvStatusTime.setText("");
				viewHolder.tvTime.setText(testDate + " " + testHours);
				viewHolder.tvMoney.setText(money + "");
				int color = getResources().getColor(R.color.whistroy);
				viewHolder.tvStatus.setTextColor(color);
				viewHolder.tvStatus.setText("提现未成功");
			}
			return convertView;
		}
	};

	/**
	 * Holds the five row views, looked up once per inflated row rather than on every bind.
	 */
	private static class ViewHolder {
		public ViewHolder(View convertView) {
			ivPic = (ImageView) convertView.findViewById(R.id.iv_history_pic);
			tvTime = (TextView) convertView.findViewById(R.id.tv_checking_time);
			tvMoney = (TextView) convertView.findViewById(R.id.tv_checking_money);
			tvStatus = (TextView) convertView.findViewById(R.id.tv_success);
			tvStatusTime = (TextView) convertView.findViewById(R.id.tv_success_time);
			convertView.setTag(this);
		}

		private ImageView ivPic;
		private TextView tvTime;
		private TextView tvMoney;
		private TextView tvStatus;
		private TextView tvStatusTime;
	}

}
