/*
 * Lists club members for review, showing per row a checkbox, name and phone, plus either
 * accept/refuse buttons or a result label chosen by isAccept (2 pending, 0 accepted, 1 refused).
 * Accept and refuse act only on a checked row; they call upPerson, which posts the member id, the
 * admin name stored under "CompanyAdminName", the club code and the action type to
 * "/UpUserReview". On a reply with code 200, getUpuserReview writes the new isAccept into the row
 * and calls notifyDataSetChanged, so getView redraws it as a result label. The checkbox listener
 * writes the selection into the same list and switches the activity's select-all icon, and the
 * list is shared by reference with the listeners, so that state outlives each bind.
 */
package com.zenbenex.squaredance.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.PersonManagementActivity;
import com.zenbenex.squaredance.bean.ClubProfileJson;
import com.zenbenex.squaredance.bean.GetUserListInfo;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 人员管理的Adapter
 *
 */
public class PersonnelmanagementAdapter extends BaseAdapter {
    private Context context;//上下文
    private ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata;
    boolean IsAddperson = false;
    boolean Isdeleteperson = false;
    /**
     * Sent as the "code" field of every review request.
     */
    private String ClubID; //公司编号
    private List<GetUserListInfo.DataBean.ResultBean> userListdate;
    /**
     * The same object as context, kept with its activity type so listeners can switch its
     * select-all icons.
     */
    private PersonManagementActivity personManagementActivity; //PersonManagementActivity 的对象

    /**
     * @param context        上下文
     * @param mypersondata   数据
     * @param ClubID         公司编号
     */
    public PersonnelmanagementAdapter(PersonManagementActivity context, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata, String ClubID) {
        // The list is kept by reference, so selection and isAccept changes made here are visible
        // to the activity that passed it.
        this.mypersondata = mypersondata;
        this.ClubID = ClubID;
        this.context = context;
        personManagementActivity = context;
    }

    private void initData() {
    }

    @Override
    public int getCount() {
        return mypersondata.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getItemId, this returns the member record itself.
        return mypersondata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Binding sets the checkbox state before any listener is attached to the newly inflated
        // checkbox, so setChecked here does not fire MyCheckedChangeListener; every call attaches
        // fresh listeners that capture this position and the shared list.
        ViewHolder holder = null;
        // 每次都重新创建视图，不复用convertView
        if (true) {
            // A new holder and row are built on every call, so no row carries visibility, colours
            // or listeners left over from another member; for isAccept 2 the checkbox keeps its
            // layout default visibility.
            holder = new ViewHolder();
            //人员管理的适配器
            convertView = LayoutInflater.from(context).inflate(R.layout.item_personnel_management_list, parent, false);
            //人员选择
            holder.checkbox_personnelmanagement_list_select = (CheckBox) convertView.findViewById(R.id.checkbox_personnelmanagement_list_select);
            //人员姓名
            holder.tv_personnelmanagement_list_name = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_name);
            //拒绝
            holder.tv_personnelmanagement_list_refuse = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_refuse);
            //接受
            holder.tv_personnelmanagement_list_accept = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_accept);
            //选择布局
            holder.rlayout_personnelmanagement_select = (RelativeLayout) convertView.findViewById(R.id.rlayout_personnelmanagement_select);
            //结果布局
            holder.rlayout_personnelmanagement_result = (RelativeLayout) convertView.findViewById(R.id.rlayout_personnelmanagement_result);
            //最校结果展示
            holder.tv_personnelmanagement_list_result = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_result);
            //人员电话
            holder.tv_personnelmanagement_list_phone = (TextView) convertView.findViewById(R.id.tv_personnelmanagement_list_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //显示选择布局
        if (mypersondata.get(position).getIsAccept() == 2) {
            //显示选择的布局
            holder.rlayout_personnelmanagement_select.setVisibility(View.VISIBLE);
            //隐藏结果的布局
            holder.rlayout_personnelmanagement_result.setVisibility(View.GONE);
        }

        //判断是否已接受
        if (mypersondata.get(position).getIsAccept() == 0) {
            //隐藏checkbox
            holder.checkbox_personnelmanagement_list_select.setVisibility(View.INVISIBLE);
            //隐藏选择的布局
            holder.rlayout_personnelmanagement_select.setVisibility(View.GONE);
            //显示结果的布局
            holder.rlayout_personnelmanagement_result.setVisibility(View.VISIBLE);
            //显示字样蓝色
            holder.tv_personnelmanagement_list_result.setTextColor(ContextCompat.getColor(context, R.color.activity_myhb_tv_blue));
            //显示接受的字样
            holder.tv_personnelmanagement_list_result.setText("已接受");
        }
        //是否拒绝
        if (mypersondata.get(position).getIsAccept() == 1) {
            //隐藏checkbox
            holder.checkbox_personnelmanagement_list_select.setVisibility(View.INVISIBLE);
            //隐藏选择布局
            holder.rlayout_personnelmanagement_select.setVisibility(View.GONE);
            //显示结果布局
            holder.rlayout_personnelmanagement_result.setVisibility(View.VISIBLE);
            //显示的结果为黑色
            holder.tv_personnelmanagement_list_result.setTextColor(ContextCompat.getColor(context, R.color.activity_myhb_tv_black));
            //显示拒绝的字样
            holder.tv_personnelmanagement_list_result.setText("已拒绝");
        }
        //是否被选中
        if (mypersondata.get(position).isSelect()) {
            //选中  显示选中的效果
            holder.checkbox_personnelmanagement_list_select.setChecked(true);
        } else {
            //未选中 显示默认图片
            holder.checkbox_personnelmanagement_list_select.setChecked(false);
        }

        //设置人员的名称
        holder.tv_personnelmanagement_list_name.setText(mypersondata.get(position).getName().toString());
        //拒绝的点击事件
        holder.tv_personnelmanagement_list_refuse.setOnClickListener(new DeleteOnClickListener(position, mypersondata));
        //接受的点击事件
        holder.tv_personnelmanagement_list_accept.setOnClickListener(new AcceptOnClickListener(position, mypersondata));
        //checkBox 的事件
        holder.checkbox_personnelmanagement_list_select.setOnCheckedChangeListener(new MyCheckedChangeListener(position, mypersondata));
        //设置人员的电话
        holder.tv_personnelmanagement_list_phone.setText(mypersondata.get(position).getAccount());


        // With isAccept 2 the select layout is shown, with 0 or 1 the result layout, and any other
        // value leaves both as inflated.
        return convertView;
    }

    /**
     * 向服务器提交要添加或去除的人员
     *
     * @param uid 所要操作的人员的编号
     * @param type     操作的类型  1通过  2删除/拒绝
     */
    public void upPerson(int uid, int type, int ploaction) {

        // Example: accepting member 17 sends uids=17, type=1, plus the admin name and the club
        // code.
        Map<String, Object> map = new HashMap<>();
        map.put("uids", uid);
        map.put("name", SPUtil.getString(x.app(), "CompanyAdminName"));
        map.put("code", ClubID);
        map.put("type", type);

        // The callback carries the type and the row index, so the reply updates only that row.
        XUtil.md5Post("/UpUserReview", map, new getUpuserReview(type, ploaction), T.getIMEI());

    }

    /**
     * Holds the action type (1 accept, 2 refuse) and the row index to update once the server
     * replies.
     */
    public class getUpuserReview implements Callback.CommonCallback<String> {

        private int type;
        int ploaction;

        public getUpuserReview(int type, int ploaction) {
            this.type = type;
            this.ploaction = ploaction;
        }

        @Override
        public void onSuccess(String s) {

            Log.i("deleteuser", s);
            Gson gson = new Gson();

            ClubProfileJson clubProfileJson = gson.fromJson(s, ClubProfileJson.class);

            // Only code 200 changes rows; any other code shows the server's message and leaves the
            // list as it was.
            if (clubProfileJson.getCode() == 200) {
                // json 解析成功
                for (int i = 0; i < mypersondata.size(); i++) {
                    // At most one row changes: it must be still pending (isAccept 2) and at index
                    // ploaction, whether or not it is still selected. Type 1 sets it to 0
                    // (accepted), type 2 sets it to 1 (refused).
                    if (mypersondata.get(i).isSelect() || i == ploaction) {
                        if (mypersondata.get(i).getIsAccept() == 2) {
                            if (i == ploaction) {
                                if (type == 1) {
                                    // Example: type 1 at ploaction 3 with isAccept 2 sets row 3 to
                                    // 0, and after the refresh below it shows a blue "已接受".
                                    mypersondata.get(i).setIsAccept(0);
                                } else if (type == 2) {
                                    mypersondata.get(i).setIsAccept(1);
                                }
                            }
                        }
                    }
                }

                // The toast depends only on type, so any value other than 2 shows the
                // review-success message.
                if (type == 2) {
                    T.toast("删除成功");
                } else {
                    T.toast("审核成功");
                }
                // Redraws every row, switching the changed one from buttons to its result label.
                notifyDataSetChanged();
            } else {
                T.toast(clubProfileJson.getMessage().toString());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

            for (int i = 0; i < mypersondata.size(); i++) {
                if (mypersondata.get(i).isSelect()) {
                    if (mypersondata.get(i).getIsAccept() == 2) {
                        if (i == ploaction) {
                            mypersondata.get(i).setIsAccept(2);
                        }
                    }
                }
            }
            // The loop writes 2 only into a row that is already 2, so the row stays pending and
            // its buttons remain usable for a retry.
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

            for (int i = 0; i < mypersondata.size(); i++) {
                if (mypersondata.get(i).isSelect()) {
                    if (mypersondata.get(i).getIsAccept() == 2) {
                        if (i == ploaction) {
                            mypersondata.get(i).setIsAccept(2);
                        }
                    }
                }
            }
            // As in onError, the row stays pending.
            T.toast("审核失败");
        }

        @Override
        public void onFinished() {

        }
    }


    /**
     * checkbox点击事件设置
     */
    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * The index captured at bind time, used to find this row's record in the shared list.
         */
        private int position;
        ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> infolist;

        public MyCheckedChangeListener(int position, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> infolist) {
            this.position = position;
            this.infolist = infolist;
        }

        /**
         * Checking a row marks it selected and scans every record; only when all are selected does
         * the activity show its deselect-all icon. For example, with three rows of which two are
         * already selected, checking the third sets all three to selected and switches the icon,
         * while unchecking any row clears its flag and shows the select-all icon.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //是否被选中
            if (isChecked) {
                //选中
                infolist.get(position).setSelect(isChecked);
                boolean isAllSelected = true;
                for (int i = 0; i < infolist.size(); i++) {
                    // 只要有一个没选中就把isAllSelected设置成false
                    if (!infolist.get(i).isIsSelect()) {
                        isAllSelected = false;
                    }
                }
                if (isAllSelected) {
                    // 显示取消选中的图标
                    personManagementActivity.showDeselectAllIcon();
                }
            } else {
                if (!isChecked){
                    //未选中
                    infolist.get(position).setSelect(false);
                    // The activity reference is checked for null only in this branch; the checked
                    // branch calls it directly.
                    if (personManagementActivity != null) {
                        personManagementActivity.showSelectAllIcon();//显示全选的方式
                    }
                }
            }
        }
    }

    /**
     * 接受  的点击事件
     */
    private class AcceptOnClickListener implements View.OnClickListener {
        private int position;
        ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata;

        public AcceptOnClickListener(int position, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata) {
            this.position = position;
            this.mypersondata = mypersondata;
        }

        @Override
        public void onClick(View v) {
            // Accept works only on a checked row; unchecked rows get a "please select" toast and
            // send nothing.
            if (mypersondata.get(position).isIsSelect()) {
                //接受
                IsAddperson = true;
                //向服务器添加人员
                upPerson(mypersondata.get(position).getId(),1,position);
                // The row stays selected.
                mypersondata.get(position).setSelect(true);

            } else {
                T.toast("请选择人员");
            }
        }
    }

    /**
     * 拒绝图标的点击事件
     */
    private class DeleteOnClickListener implements View.OnClickListener {
        private int position;
        ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata;

        public DeleteOnClickListener(int position, ArrayList<GetUserListInfo.DataBean.ResultBean.ListBean> mypersondata) {
            this.position = position;
            this.mypersondata = mypersondata;
        }

        @Override
        public void onClick(View v) {
            // Refuse needs the row to be checked; it sends type 2, which on success sets isAccept
            // to 1.
            if (mypersondata.get(position).isIsSelect()) {
                //拒绝
                Isdeleteperson = true;
                // Selection is kept before sending.
                mypersondata.get(position).setSelect(true);
                //向服务器删除人员
                upPerson(mypersondata.get(position).getId(),2,position);

            } else {
                T.toast("请选择人员");
            }
        }
    }

    /**
     * 控件绑定
     */
    public class ViewHolder {
        private CheckBox checkbox_personnelmanagement_list_select; //人员选择
        private TextView tv_personnelmanagement_list_name; //人员姓名
        private TextView tv_personnelmanagement_list_refuse; //拒绝
        private TextView tv_personnelmanagement_list_accept; //接受
        private RelativeLayout rlayout_personnelmanagement_select; //选择布局
        private RelativeLayout rlayout_personnelmanagement_result; //结果布局
        private TextView tv_personnelmanagement_list_result; //最终结果
        private TextView tv_personnelmanagement_list_phone; //人员电话
    }
}
