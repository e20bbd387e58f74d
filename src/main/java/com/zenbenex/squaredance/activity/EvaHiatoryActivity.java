/*
 * Shows the user's evaluation history as a list of creation times. onCreate posts the request
 * through XUtil.md5Post with the device IMEI. On success, evaCallback passes the body to
 * parseEvaResponse, which parses it with Gson, stores the result list in evaList and only then
 * attaches evaAdapter, so the adapter never reads evaList before it is set. Errors and
 * cancellations are only logged, and the list stays empty.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.EvaHistoryInfo;
import com.zenbenex.squaredance.bean.EvaHistoryJson;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class EvaHiatoryActivity extends Activity {

	/** 返回上一页*/
	private RelativeLayout rl_back;
	/** 评估列表*/
	private ListView lv_eva;
	/** 评估列表返回的json*/
	private List<EvaHistoryInfo> evaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evahistory);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		lv_eva = (ListView) findViewById(R.id.lv_evalist);
		//返回
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//联网获取评估列表
		String token = SPUtil.getString(this, "token");
		String url_evaList = "/getuserevaluationlist";
		Map<String, Object> params_evaList = new HashMap<String, Object>();
		// Both paging fields are sent as empty strings.
		params_evaList.put("pagecurrent", "");
		params_evaList.put("pagesize", "");
		XUtil.md5Post(url_evaList, params_evaList,evaCallback, T.getIMEI());
		// Runs right after the request is queued, before any response arrives.
		Log.i("evaAll","联网结束");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start under "EvaHistory" to the analytics agent, matched by the page
		// end in onPause.
		MobclickAgent.onPageStart("EvaHistory");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EvaHistory");
	}

	/**
	 * 联网获取到评估列表
	 */
	private Callback.CommonCallback<String> evaCallback = new Callback.CommonCallback<String>() {
		@Override
		public void onSuccess(String s) {
			parseEvaResponse(s);
		}

		@Override
		public void onError(Throwable throwable, boolean b) {
			Log.i("evaAll", "联网失败");
		}

		@Override
		public void onCancelled(Callback.CancelledException e) {
			Log.i("evaAll", "联网取消");
		}

		@Override
		public void onFinished() {
			Log.i("evaAll", "联网结束");
		}
	};

	/**
	 * 评估列表返回的Gson
	 * @param s
	 */
	public void parseEvaResponse(String s) {
		Log.i("evaAll", s);
		Gson gson = new Gson();
		EvaHistoryJson evaJson = gson.fromJson(s, EvaHistoryJson.class);
		// The rows come from data.result of the parsed JSON; each call replaces the whole list.
		evaList = evaJson.getData().getResult();
		lv_eva.setAdapter(evaAdapter);
		evaAdapter.notifyDataSetChanged();
	}

	/**
	 * 评估列表适配器
	 */
	private BaseAdapter evaAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Both branches of the conditional yield evaList.size().
			return evaList.size() == 0?0: evaList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null here, and getItemId returns 0 for every row, so row data is read from
			// evaList directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated once and then reused. The ViewHolder constructor stores itself
			// as the view's tag, so the getTag cast below works for both new and recycled rows.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_evahistory_list, null);
				new ViewHolder(convertView);
			}
			// 取出绑定在convertView上的holder
			ViewHolder holder = (ViewHolder) convertView.getTag();

			EvaHistoryInfo evaInfo = evaList.get(position);
			Log.i("cTime",evaInfo.getCtime());
			holder.time.setText(evaInfo.getCtime());
			return convertView;

		}
	};

	/**
	 * 适配器中item中的控件
	 */
	private static class ViewHolder {
		private TextView time;

		public ViewHolder(View convertView) {
			time = (TextView) convertView.findViewById(R.id.tv_time);
			// 建立ViewHolder与convertView之间的绑定关系
			convertView.setTag(this);
		}
	}
}
