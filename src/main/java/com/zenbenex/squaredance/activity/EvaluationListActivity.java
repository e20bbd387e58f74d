/*
 * Fetches the first page of evaluations from the server and shows each one as an image row;
 * tapping a row opens it in EvaWebActivity, and the header's record button opens the history
 * screen. onCreate sends the request with loadCallback. Its handleResponse swaps the shared
 * evaList field and notifies the adapter, which reads that field on every call. The list starts
 * empty, so no rows appear until a response arrives.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.EvaList;
import com.zenbenex.squaredance.bean.EvaListJson;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class EvaluationListActivity extends Activity implements View.OnClickListener {

	private RelativeLayout backLayout, recordLayout;
	private ListView listView;
	private List<EvaList> evaList = new ArrayList<EvaList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_list);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		recordLayout = (RelativeLayout) findViewById(R.id.rl_jilu);
		listView = (ListView) findViewById(R.id.lv_evalist);

		backLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);

		// The request asks for page 1 with 10 items and an empty keyword; this screen requests no
		// further pages.
		Map<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("pagecurrent", "1");
		hashMap.put("pagesize", "10");
		hashMap.put("keyword", "");
		// loadCallback and adapter are field initializers, so they already exist when onCreate
		// passes them on here.
		XUtil.md5Post("/getevaluationlist", hashMap, loadCallback, T.getIMEI());
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		setStatusBarColor();

	}

	private void setStatusBarColor() {
		StatusBarUtils.setColor(this, this.getResources().getColor(R.color.header_bg));
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracting the header count turns the ListView position into an evaList index; with
			// no headers the two are equal.
			EvaList evalist = evaList.get(position - listView.getHeaderViewsCount());
			Intent intent = new Intent(getApplicationContext(), EvaWebActivity.class);
			// putExtra accepts the EvaList object here only because it is Serializable or
			// Parcelable, and the receiving screen reads it back under the key "evaList".
			intent.putExtra("evaList", evalist);
			startActivity(intent);
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {

			// Both branches yield the list size, so an empty list gives zero rows.
			return evaList.size() == 0 ? 0 : evaList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_eva_list, null);
				// The holder's constructor stores itself as the view's tag, which is what lets
				// getTag below recover it for both new and recycled rows.
				new ItemViewHolder(convertView);
			}
			ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();
			EvaList evaList1 = evaList.get(position);
			// Picasso loads the row's image URL into the holder's icon, so a recycled row is given
			// the image for its new position.
			Picasso.with(getApplicationContext())
					.load(evaList1.getImg())
					.into(viewHolder.icon);
			return convertView;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;

			case R.id.rl_jilu:
				startActivity(new Intent(this, EvaHiatoryActivity.class));
				break;
		}
	}

	private Callback.CommonCallback<String> loadCallback = new Callback.CommonCallback<String>() {

		// Errors are reported to the user; the list keeps its current contents, which are empty on
		// first load.
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			T.toast("网络连接失败");
		}

		@Override
		public void onSuccess(String result) {
			handleResponse(result);

		}

		@Override
		public void onCancelled(CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}

		public void handleResponse(String response) {

			EvaListJson evaListJson = new Gson().fromJson(response,
					EvaListJson.class);
			// Replacing the field rather than its contents is enough, because the adapter looks up
			// evaList on each getCount and getView call.
			evaList = evaListJson.getData().getResult();
			adapter.notifyDataSetChanged();
		}
	};

	private static class ItemViewHolder {

		private ImageView icon;

		public ItemViewHolder(View view) {

			icon = (ImageView) view.findViewById(R.id.iv_eva);

			view.setTag(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket the time this page is visible, under
		// the same page name.
		MobclickAgent.onPageStart("EvaluationList");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("EvaluationList");
	}
}
