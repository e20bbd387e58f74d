/*
 * Shows club members grouped by department in an ExpandableListView, and lets a company admin pick
 * members. Group rows show a department checkbox, an expand icon, the department name and an
 * "active/total" member count. Child rows use one of two layouts: a "me" row for the logged-in
 * admin (or any member of a group flagged isme), and a plain member row for everyone else.
 * Checkbox listeners write selection flags into the shared ResultBean and ListBean objects, then
 * call notifyDataSetChanged so every row re-reads them. Tapping the department text in a "me" row
 * posts to /getdepartmentlist and, on a code 200 reply, opens an EditDialog of department names.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.GetUserListInfo.DataBean.ResultBean;
import com.zenbenex.squaredance.bean.GetUserListInfo.DataBean.ResultBean.ListBean;
import com.zenbenex.squaredance.bean.SendIDJson;
import com.zenbenex.squaredance.bean.SendIdInfo;
import com.zenbenex.squaredance.ui.EditDialog;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 可折叠列表的适配器
 */
public class MyExpandListViewAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Held by reference; the select and selectDepartment flags are written straight into these
	 * beans.
	 */
	private List<ResultBean> userListdate;

	/**
	 * The logged-in user's id, compared against each child's id to choose the "me" layout.
	 */
	private int userid;
	private String ClubID;
	/**
	 * Created on each department tap and closed by whichever callback method runs.
	 */
	private LoadingDialog loadingDialog;// 加载
	private String companyadminname;

	/**
	 * The viewer's admin flag; 0 hides the selection checkboxes in group and member rows.
	 */
	private int IsCompanyAdmin;

	/**
	 * Rebuilt from each successful department reply before the dialog opens.
	 */
	private String[] depatrmentStrings;

	public MyExpandListViewAdapter(Context context, List<ResultBean> userListdate, int isCompanyAdmin) {
		this.context = context;
		this.userListdate = userListdate;
		this.IsCompanyAdmin = isCompanyAdmin;
		ClubID = SPUtil.getString(x.app(), "ClubID");
		companyadminname = SPUtil.getString(x.app(), "CompanyAdminName");
		// parseInt throws NumberFormatException if the stored "userId" is not a decimal integer,
		// so the adapter cannot be built before that value is saved.
		userid = Integer.parseInt(SPUtil.getString(x.app(), "userId"));

	}

	@Override
	public int getGroupCount() {
		return userListdate.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getList() must be non-null, because the children are counted from it.
		return userListdate.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return userListdate.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return userListdate.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0; hasStableIds returns false, so the list does not rely on these
		// ids.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// 每次都重新加载布局
		if (true) {
			// A fresh row is inflated on every call and convertView is never reused. As a result,
			// the new checkbox carries no listener from an earlier bind when its checked state is
			// set below.
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_club_father, parent, false);
			viewholder.checkbox_item_clubfather_select = (CheckBox) convertView
					.findViewById(R.id.checkbox_item_clubfather_select);
			viewholder.img_item_clubfather_expand = (ImageView) convertView.findViewById(R.id.img_item_clubfather_expand);
			viewholder.tv_item_clubfather_name = (TextView) convertView.findViewById(R.id.tv_item_clubfather_name);
			viewholder.tv_item_clubfather_count = (TextView) convertView.findViewById(R.id.tv_item_clubfather_count);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		ResultBean currentResultBean = userListdate.get(groupPosition);
		/*============================= 设置部门的checkbox的选中状态 and 点击事件 =====================================*/
		if (currentResultBean.isSelectDepartment()) {// 大icon
			viewholder.checkbox_item_clubfather_select.setChecked(true);
		} else {
			viewholder.checkbox_item_clubfather_select.setChecked(false);
		}
		// Not focusable, so the checkbox does not take focus from the group row; tapping the row
		// still expands or collapses it while the checkbox still takes its own clicks.
		viewholder.checkbox_item_clubfather_select.setFocusable(false);
		viewholder.checkbox_item_clubfather_select.setClickable(true);

		/*================================== 部门的 展开折叠的 小icon===================================*/
		if (isExpanded) {
			/*================================== 展开 ===================================*/
			viewholder.img_item_clubfather_expand.setImageResource(R.drawable.add_down);
		} else {
			/*================================== 折叠 ===================================*/
			viewholder.img_item_clubfather_expand.setImageResource(R.drawable.club_right);
		}

		viewholder.tv_item_clubfather_name.setText(currentResultBean.getDepartment());
		// The listener is attached only after setChecked, so restoring the stored state does not
		// trigger select-all or clear-all.
		viewholder.checkbox_item_clubfather_select.setOnCheckedChangeListener(
				new MyOnCheckedChangeListener(groupPosition, userListdate));

		// Counts members whose status is 1. For example, 5 members with 2 at status 1 shows "2/5".
		int count = 0;
		ResultBean resultBean = currentResultBean;
		// 统计当前部门下正在运动的人
		for (ListBean userInfo : resultBean.getList()) {
			if (userInfo.getStatus() == 1) {
				count += 1;
			}
		}
		// INVISIBLE rather than GONE keeps the checkbox's space, so the name and count stay
		// aligned.
		if (IsCompanyAdmin == 0) {
			viewholder.checkbox_item_clubfather_select.setVisibility(View.INVISIBLE);
		} else {
			viewholder.checkbox_item_clubfather_select.setVisibility(View.VISIBLE);
		}
		viewholder.tv_item_clubfather_count.setText(count + "" + "/" + resultBean.getList().size());
		// Runs after the admin check, so a group with this department name never shows its
		// checkbox. A null department name throws NullPointerException here.
		if (currentResultBean.getDepartment().equals("管理员")) {
			viewholder.checkbox_item_clubfather_select.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		private CheckBox checkbox_item_clubfather_select;
		private ImageView img_item_clubfather_expand;
		private TextView tv_item_clubfather_name;
		private TextView tv_item_clubfather_count;
	}

	/*======================================= 人员的点击事件开始========================================*/
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// 页面布局动态跟换
		if (userListdate.get(groupPosition).getList().get(childPosition).getId() == userid
				&& userListdate.get(groupPosition).getList().get(childPosition).getIsCompanyAdmin() == 1
				|| userListdate.get(groupPosition).isme()) {
			// The "me" layout is used when the child is the logged-in user and a company admin, or
			// whenever the group's isme flag is set. && binds tighter than ||, so isme alone is
			// enough.
			ViewHolderMe viewHolderMe = null;
			if (true) {
				// Inflated on every call and never tagged, so each bind builds fresh views.
				viewHolderMe = new ViewHolderMe();

				convertView = LayoutInflater.from(context).inflate(R.layout.item_club_me, parent, false);
				viewHolderMe.img_clubadmin_me_issport = (ImageView) convertView
						.findViewById(R.id.img_clubadmin_me_issport);
				viewHolderMe.tv_clubadmin_me_department = (TextView) convertView
						.findViewById(R.id.tv_clubadmin_me_department);
				viewHolderMe.tv_clubadmin_me_name = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_name);
				viewHolderMe.tv_clubadmin_me_issport = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_issport);
				viewHolderMe.img_clubadmin_meedit = (ImageView) convertView.findViewById(R.id.img_clubadmin_meedit);
				viewHolderMe.checkbox_clubadmin_me = (CheckBox) convertView.findViewById(R.id.checkbox_clubadmin_me);
				viewHolderMe.tv_clubadmin_me_brackets_l = (TextView) convertView
						.findViewById(R.id.tv_clubadmin_me_brackets_l);
				viewHolderMe.tv_clubadmin_me_brackets_r = (TextView) convertView
						.findViewById(R.id.tv_clubadmin_me_brackets_r);
			} else {
				viewHolderMe = (ViewHolderMe) convertView.getTag();
			}
			// Status 1 shows the sport icon and text, and 0 hides them; any other status leaves
			// the layout's defaults.
			ListBean currentListBean = userListdate.get(groupPosition).getList().get(childPosition);
			/*========================== 设置是否运动 =========================*/
			if (currentListBean.getStatus() == 1) {
				viewHolderMe.img_clubadmin_me_issport.setVisibility(View.VISIBLE);
				viewHolderMe.tv_clubadmin_me_issport.setVisibility(View.VISIBLE);
				viewHolderMe.img_clubadmin_me_issport.setBackgroundResource(R.drawable.club_sported);
			} else if (currentListBean.getStatus() == 0) {
				viewHolderMe.img_clubadmin_me_issport.setVisibility(View.INVISIBLE);
				viewHolderMe.tv_clubadmin_me_issport.setVisibility(View.INVISIBLE);
			}

			viewHolderMe.tv_clubadmin_me_department.setText(currentListBean.getDepartment());
			// Tapping the department text requests the department list for this member's company.
			viewHolderMe.tv_clubadmin_me_department
					.setOnClickListener(new MyDepartmentselect(currentListBean.getCompany()));
			viewHolderMe.tv_clubadmin_me_name.setText(currentListBean.getName().toString());
			// The checkbox visibility is set in three passes: here, inside the admin block below,
			// and again after it. The last pass that applies decides. For example, an admin in any
			// group but the first ends INVISIBLE, and a non-admin ends INVISIBLE when the viewer
			// is not an admin.
			if (currentListBean.getIsCompanyAdmin() == 0) {
				viewHolderMe.checkbox_clubadmin_me.setVisibility(View.VISIBLE);
			} else if (currentListBean.getIsCompanyAdmin() == 1) {
				viewHolderMe.checkbox_clubadmin_me.setVisibility(View.GONE);
			}

			// For admin rows outside the first group, the department text, brackets and edit icon
			// are hidden, so the department picker cannot be reached from these rows.
			if (userListdate.get(groupPosition).getList().get(childPosition).getIsCompanyAdmin() == 1
					&& groupPosition >= 1) {
				viewHolderMe.checkbox_clubadmin_me.setVisibility(View.VISIBLE);
				viewHolderMe.tv_clubadmin_me_department.setVisibility(View.INVISIBLE);
				viewHolderMe.tv_clubadmin_me_brackets_l.setVisibility(View.GONE);
				viewHolderMe.tv_clubadmin_me_brackets_r.setVisibility(View.GONE);
				viewHolderMe.img_clubadmin_meedit.setVisibility(View.GONE);
				viewHolderMe.checkbox_clubadmin_me.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking marks only this member. Unchecking also clears the group's
						// selectDepartment and redraws, so the department checkbox unchecks.
						// Checking every member does not set selectDepartment.
						if (isChecked) {
							userListdate.get(groupPosition).getList().get(childPosition).setSelect(true);
						} else {
							userListdate.get(groupPosition).getList().get(childPosition).setSelect(false);
							userListdate.get(groupPosition).setSelectDepartment(false);
							notifyDataSetChanged();
						}
					}
				});

			}
			if (currentListBean.getIsCompanyAdmin() == 0) {
				viewHolderMe.checkbox_clubadmin_me.setVisibility(View.VISIBLE);
			} else if (currentListBean.getIsCompanyAdmin() == 1) {
				viewHolderMe.checkbox_clubadmin_me.setVisibility(View.INVISIBLE);
			}
			if (currentListBean.getIsCompanyAdmin() == 0 && IsCompanyAdmin == 0) {
				viewHolderMe.checkbox_clubadmin_me.setVisibility(View.INVISIBLE);
			}
		} else if (!userListdate.get(groupPosition).isme()) { // 如果这个用户不是自己 则显示普通成员
			// The plain member layout; it is reached whenever the "me" condition fails.
			ViewHolderpeopler holderpeopler = null;
			if (true) {
				holderpeopler = new ViewHolderpeopler();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_club_child, parent, false);
				holderpeopler.img_item_clubchild_select = (CheckBox) convertView
						.findViewById(R.id.img_item_clubchild_select);
				holderpeopler.img_item_clubchild_sport = (ImageView) convertView
						.findViewById(R.id.img_item_clubchild_sport);
				holderpeopler.tv_item_clubchild_name = (TextView) convertView.findViewById(R.id.tv_item_clubchild_name);
				holderpeopler.tv_item_clubchild_sport = (TextView) convertView
						.findViewById(R.id.tv_item_clubchild_sport);
				convertView.setTag(holderpeopler);
			} else {
				holderpeopler = (ViewHolderpeopler) convertView.getTag();
			}
			// The checked state is restored before the listener is attached, so binding does not
			// write back into the bean.
			ListBean currentAdminBean = userListdate.get(groupPosition).getList().get(childPosition);
			// 设置选中状态
			if (currentAdminBean.isSelect()) {
				holderpeopler.img_item_clubchild_select.setChecked(true);
			} else {
				holderpeopler.img_item_clubchild_select.setChecked(false);
			}
			// A member's checkbox is shown only when the viewer is an admin and the member is not.
			// Member admin flags other than 0 or 1 with an admin viewer keep the layout's default
			// visibility.
			if (currentAdminBean.getIsCompanyAdmin() == 0 && IsCompanyAdmin == 1) {
				holderpeopler.img_item_clubchild_select.setVisibility(View.VISIBLE);
			} else if (currentAdminBean.getIsCompanyAdmin() == 1 && IsCompanyAdmin == 1) {
				holderpeopler.img_item_clubchild_select.setVisibility(View.INVISIBLE);
			} else if (IsCompanyAdmin == 0) {
				holderpeopler.img_item_clubchild_select.setVisibility(View.INVISIBLE);
			}
			// 设置是否运动
			if (currentAdminBean.getStatus() == 1) {
				holderpeopler.img_item_clubchild_sport.setVisibility(View.VISIBLE);
				holderpeopler.img_item_clubchild_sport.setBackgroundResource(R.drawable.club_sported);
				holderpeopler.tv_item_clubchild_sport.setVisibility(View.VISIBLE);
			} else {
				holderpeopler.img_item_clubchild_sport.setVisibility(View.INVISIBLE);
				holderpeopler.tv_item_clubchild_sport.setVisibility(View.INVISIBLE);
			}
			// Same semantics as the "me" row's listener: unchecking a member also clears and
			// redraws the department checkbox.
			holderpeopler.img_item_clubchild_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						userListdate.get(groupPosition).getList().get(childPosition).setSelect(true);
					} else {
						userListdate.get(groupPosition).getList().get(childPosition).setSelect(false);
						userListdate.get(groupPosition).setSelectDepartment(false);
						notifyDataSetChanged();
					}
				}
			});
			holderpeopler.tv_item_clubchild_name.setText(currentAdminBean.getName().toString());
		}
		return convertView;
	}

	public class ViewHolderpeopler {
		private CheckBox img_item_clubchild_select;
		private ImageView img_item_clubchild_sport;
		private TextView tv_item_clubchild_name;
		private TextView tv_item_clubchild_sport;

	}

	/**
	 * Children are not selectable by the list; selection happens only through each row's checkbox.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/*====================================== 人员点击事件结束 ================================================*/

	private class MyOnCheckedChangeListener implements OnCheckedChangeListener {

		/**
		 * The group index and list captured when the group row was bound.
		 */
		private int position;
		List<ResultBean> userListdate;

		public MyOnCheckedChangeListener(int position, List<ResultBean> userListdate) {
			this.position = position;
			this.userListdate = userListdate;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking selects every non-admin member and deselects admins; for example, a group
			// of 3 with one admin gets 2 selected. Unchecking clears all members. Because group
			// rows set their state before attaching this listener, the redraw after unchecking one
			// member does not clear the whole group.
			ResultBean resultBean1 = userListdate.get(position);
			if (isChecked) {
				for (ListBean listBean : resultBean1.getList()) {
					if (listBean.getIsCompanyAdmin() == 0) {
						listBean.setSelect(true);
					} else {
						listBean.setSelect(false);
					}

				}
				userListdate.get(position).setSelectDepartment(true);
			} else {
				for (ListBean listBean : resultBean1.getList()) {
					listBean.setSelect(false);
				}
				userListdate.get(position).setSelectDepartment(false);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Hands the names to EditDialog, shows it, then passes it the tapped TextView and the context.
	 */
	private void showDialog(String[] departments, TextView textview, String CompanyName) {
		EditDialog editdialog = new EditDialog(context);
		editdialog.getString(departments);
		editdialog.show();
		editdialog.showItem(textview, context);
	}

	/*
	 * 俱乐部管理员
	 */
	public class ViewHolderMe {
		private ImageView img_clubadmin_me_issport;
		private TextView tv_clubadmin_me_department;
		private TextView tv_clubadmin_me_name;
		private TextView tv_clubadmin_me_issport;
		private ImageView img_clubadmin_meedit;
		private CheckBox checkbox_clubadmin_me;
		private TextView tv_clubadmin_me_brackets_l;
		private TextView tv_clubadmin_me_brackets_r;

	}

	/**
	 * Keeps the tapped TextView and company name so a successful reply can open the dialog for
	 * that row.
	 */
	private class DepartmentCllBack implements org.xutils.common.Callback.CommonCallback<String> {

		private TextView textView;
		private String companyname;

		public DepartmentCllBack(TextView textView, String companyname) {
			this.textView = textView;
			this.companyname = companyname;
		}

		@Override
		public void onSuccess(String result) {
			// close is called in each outcome method and again in onFinished, which xUtils runs
			// after the other callbacks.
			loadingDialog.close();
			Gson gson = new Gson();
			SendIDJson sendIDJson = gson.fromJson(result, SendIDJson.class);
			// Code 200 means success; any other code shows the server's message instead of the
			// dialog.
			if (sendIDJson.getCode() == 200) {
				List<SendIdInfo> resultDepartment = sendIDJson.getData().getResult();
				// Sized to the reply, so 3 departments give a 3-name array in server order.
				depatrmentStrings = new String[resultDepartment.size()];
				for (int i = 0; i < resultDepartment.size(); i++) {
					depatrmentStrings[i] = resultDepartment.get(i).getName();
				}

				showDialog(depatrmentStrings, textView, companyname);
			} else {
				T.toast(sendIDJson.getMessage());
			}

		}

		@Override
		public void onError(Throwable throwableb, boolean isOnCallback) {
			loadingDialog.close();
			T.toast("似乎已断开与互联网的连接");
		}

		@Override
		public void onCancelled(Callback.CancelledException CancelledException) {
			loadingDialog.close();
			T.toast("网络连接失败");
		}

		@Override
		public void onFinished() {
			loadingDialog.close();
		}
	}

	private class MyDepartmentselect implements OnClickListener {

		private String companyname;

		public MyDepartmentselect(String companyname) {
			this.companyname = companyname;
		}

		@Override
		public void onClick(View v) {
			Map<String, Object> map = new HashMap<>();
			map.put("code", companyname);
			map.put("type", "1");
			// Sends the company name as "code" with type "1" through XUtil.md5Post, along with the
			// value of T.getIMEI().
			XUtil.md5Post("/getdepartmentlist", map, new DepartmentCllBack((TextView) v, companyname),
					T.getIMEI());
			// Assigned to the shared field that the callback closes; each tap replaces that field
			// with a new dialog.
			loadingDialog = new LoadingDialog(context, "正在加载……");
			loadingDialog.show();
		}
	}
}
