package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.PersonnelmanagementAdapter;
import com.zenbenex.squaredance.bean.ClubProfileJson;
import com.zenbenex.squaredance.bean.GetUserListInfo;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Lists club members still awaiting review and sends accept or refuse decisions for the selected
 * ones to the server.
 */
public class PersonManagementActivity extends Activity implements
		View.OnClickListener {

	private ImageView selectAll, deselectAll;
	private TextView accept, refuse;
	private RelativeLayout select;
	private String clubId;
	private List<GetUserListInfo.DataBean.ResultBean> name;
	private XListView list;

	private GetUserListInfo jsondata;

	private PersonnelmanagementAdapter adapter;

	private ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> users = new ArrayList<>();
	private ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> userss;
	private int page;
	private final int TYPE_ACCEPT = 1, TYPE_REFUSE = 2;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	private ImageView kongImage;
	private TextView kongText;

	private RelativeLayout back2;
	private boolean mIsBusy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_person_management);

		Intent intent = getIntent();
		// Both extras must be present: getStringExtra returns null when one is absent, and
		// toString() then throws.
		String json = intent.getStringExtra("jsondata").toString();
		clubId = intent.getStringExtra("ClubID").toString();
		Gson gson = new Gson();
		jsondata = gson.fromJson(json, GetUserListInfo.class);
		name = jsondata.getData().getResult();
		// Only entries with isReview 0 go into users, which backs the adapter, while the request
		// builders walk the whole name tree.
		for (GetUserListInfo.DataBean.ResultBean bean : name) {
			for (GetUserListInfo.DataBean.ResultBean.ListBean list : bean
					.getList()) {
				if (list.getIsReview() == 0) {
					users.add(list);
				}
			}
		}

		selectAll = (ImageView) findViewById(R.id.checkbox_personnelmanagement_allselect);

		deselectAll = (ImageView) findViewById(R.id.checkbox_personnelmanagement_all_no_select);

		list = (XListView) findViewById(R.id.xlistview_personnelmanagement);



		accept = (TextView) findViewById(R.id.tv_personnelmanagement_accept);

		refuse = (TextView) findViewById(R.id.tv_personnelmanagement_refuse);

		select = (RelativeLayout) findViewById(R.id.rlayout_personnelmanagement_allselect);

		kongImage = (ImageView) findViewById(R.id.image_personmamagement_noperson);
		kongText = (TextView) findViewById(R.id.tv_personmamagement_noperson);

		back2 = (RelativeLayout) findViewById(R.id.rl_personnelmanagement_back);

		back2.setOnClickListener(this);

		accept.setOnClickListener(this);
		refuse.setOnClickListener(this);

		// 设置人员列表内容
		adapter = new PersonnelmanagementAdapter(this, users,clubId);

		list.setAdapter(adapter);

		// With nobody pending, the select-all bar and the list are hidden and the empty
		// placeholder is shown instead.
		if (users.size() == 0) {

			select.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
			kongImage.setVisibility(View.VISIBLE);
			kongText.setVisibility(View.VISIBLE);
		} else {
			select.setVisibility(View.VISIBLE);

			list.setVisibility(View.VISIBLE);
			kongImage.setVisibility(View.INVISIBLE);
			kongText.setVisibility(View.INVISIBLE);
		}

		// Marks every listed entry as selected and swaps to the deselect icon; the adapter redraws
		// the checkboxes from the select flag.
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (users != null) {

					for (int i = 0; i < users.size(); i++) {
						users.get(i).setSelect(true);
					}
					deselectAll.setVisibility(View.VISIBLE);
					selectAll.setVisibility(View.GONE);

					adapter.notifyDataSetChanged();
				}

			}
		});

		deselectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (users != null) {

					for (int i = 0; i < users.size(); i++) {
						users.get(i).setSelect(false);
					}
					deselectAll.setVisibility(View.GONE);
					selectAll.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回键
			case R.id.rl_personnelmanagement_back:
				finish();
				break;
			// 拒绝
			case R.id.tv_personnelmanagement_refuse:
				// The button stays unclickable for 3 seconds (3*1000 ms) to absorb repeat taps;
				// entries already sent are skipped anyway through the ismove flag.
				refuseSelected(TYPE_REFUSE);
				refuse.setClickable(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refuse.setClickable(true);
					}
				},3*1000);
				break;
			// 接收
			case R.id.tv_personnelmanagement_accept:
				acceptSelected(TYPE_ACCEPT);
				accept.setClickable(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						accept.setClickable(true);
					}
				},3*1000);
				break;

		}
	}


	/**
	 * Collects the ids of selected entries not yet sent, flags them ismove so a second tap cannot
	 * resend them, and posts them with type 2. If nothing qualifies, it only shows a toast and
	 * sends no request.
	 */
	public void refuseSelected(final int t) {

		Map<String, Object> map = new HashMap<>();

		ArrayList<Integer> idll = new ArrayList<>();

		for (int i = 0; i < name.size(); i++) {
			for (int j = 0; j < name.get(i).getList().size(); j++) {
				if (name.get(i).getList().get(j).isSelect()) {
					if (!name.get(i).getList().get(j).isIsmove()){
						idll.add(name.get(i).getList().get(j).getId());
						name.get(i).getList().get(j).setIsmove(true);
					}
				}
			}
		}
		int[] ids = new int[idll.size()];
		for (int i = 0; i < idll.size(); i++) {
			ids[i] = idll.get(i);
		}
		if (ids.length > 0) {
			map.put("name",
					SPUtil.getString(x.app(), "CompanyAdminName"));
			// clubId must be a decimal integer string, or parseInt throws NumberFormatException.
			map.put("code", Integer.parseInt(clubId));
			map.put("type", 2);

			XUtil.md5PostUserReview("/UpUserReview", map, ids,
					"uids[]", new ReviewCallback(t), T.getIMEI());
		} else {
			T.toast("请选择人员");

		}
	}

	/**
	 * Same as refuseSelected but posts type 1; t only chooses which branch ReviewCallback runs on
	 * success.
	 */
	public void acceptSelected(final int t) {

		Map<String, Object> map = new HashMap<>();
		ArrayList<Integer> idll = new ArrayList<>();

		for (int i = 0; i < name.size(); i++) {
			for (int j = 0; j < name.get(i).getList().size(); j++) {
				if (name.get(i).getList().get(j).isSelect()) {
					if (!name.get(i).getList().get(j).isIsmove()){
						idll.add(name.get(i).getList().get(j).getId());
						name.get(i).getList().get(j).setIsmove(true);
					}
				}
			}
		}
		int[] ids = new int[idll.size()];
		for (int i = 0; i < idll.size(); i++) {
			ids[i] = idll.get(i);
		}
		if (ids.length > 0) {
			map.put("name",
					SPUtil.getString(x.app(), "CompanyAdminName"));
			map.put("code", Integer.parseInt(clubId));
			map.put("type", 1);

			XUtil.md5PostUserReview("/UpUserReview", map, ids,
					"uids[]", new ReviewCallback(t), T.getIMEI());
		} else {
			T.toast("请选择人员");

		}

	}


	/**
	 * Applies the server's answer to the local list; type must be TYPE_ACCEPT or TYPE_REFUSE, or
	 * nothing is updated on success.
	 */
	public class ReviewCallback implements Callback.CommonCallback<String> {
		private int type;

		public ReviewCallback(int t) {
			type = t;
		}

		@Override
		public void onSuccess(String result) {
			handleResponse((String) result);
		}

		public void handleResponse(String result) {
			Log.i("deleteuser", result);
			ClubProfileJson data = new Gson().fromJson(result,
					ClubProfileJson.class);
			final int code = data.getCode();
			// Only code 200 counts as success; any other code shows the server message and leaves
			// the ismove flags set.
			if (code == 200) {
				if (type == TYPE_REFUSE) {
					for (int i = 0; i < users.size(); i++) {
						if (users.get(i).isSelect()) {
							// Only selected entries still at isAccept 2 that were part of the
							// request change: refuse sets 1 here, accept sets 0 below.
							if (users.get(i).getIsAccept() == 2&&users.get(i).isIsmove()) {
								users.get(i).setIsAccept(1);
							}
						}
					}
					adapter.notifyDataSetChanged();
					T.toast("删除成功");
				} else if (type == TYPE_ACCEPT) {
					for (int i = 0; i < users.size(); i++) {
						if (users.get(i).isSelect()) {
							if (users.get(i).getIsAccept() == 2&&users.get(i).isIsmove()) {
								users.get(i).setIsAccept(0);
							}
						}
					}
					adapter.notifyDataSetChanged();
					T.toast("审核成功");
				}
			} else {
				T.toast(data.getMessage().toString());
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {


			//联网错误
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).isSelect()&&users.get(i).isIsmove()) {
					users.get(i).setIsAccept(2);
					users.get(i).setIsmove(false);
				}
			}
				T.toast("似乎已断开与互联网的连接");
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			// A cancelled request is rolled back the same way as a network error.
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).isSelect()&&users.get(i).isIsmove()) {
					users.get(i).setIsAccept(2);
					users.get(i).setIsmove(false);
				}
			}
			T.toast("审核失败");
		}

		@Override
		public void onFinished() {

		}
	}

	/**
	 * Posting with zero delay defers the icon swap to a later message on the handler's looper,
	 * after the current work such as an adapter bind pass.
	 */
	public void showSelectAllIcon() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deselectAll.setVisibility(View.GONE);
				selectAll.setVisibility(View.VISIBLE);
			}
		},0);
	}

	public void showDeselectAllIcon() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deselectAll.setVisibility(View.VISIBLE);
				selectAll.setVisibility(View.GONE);
			}
		},0);
	}

}
