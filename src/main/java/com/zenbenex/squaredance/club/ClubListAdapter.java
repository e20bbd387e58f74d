/*
 * Shows departments as groups and their members as children of an expandable list, keeping member
 * and whole-department selection flags on the shared data beans. A group checkbox sets or clears
 * every member plus the department flag, while unchecking one member clears only that member and
 * its department flag. Each such change calls notifyDataSetChanged so both levels redraw from the
 * beans. The current user as company admin, and members of a department flagged isme, get a
 * separate layout whose department label posts to /getdepartmentlist and opens an EditDialog with
 * the returned names.
 */
package com.zenbenex.squaredance.club;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.GetUserListInfo;
import com.zenbenex.squaredance.bean.SendIDJson;
import com.zenbenex.squaredance.bean.SendIdInfo;
import com.zenbenex.squaredance.ui.EditDialog;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class ClubListAdapter extends BaseExpandableListAdapter {


    /**
     * Kept by reference, so the select flags written by the listeners are visible through the
     * caller's list too.
     */
    private List<GetUserListInfo.DataBean.ResultBean> departments ;


    private Context context;
    //为0时隐藏选择框
    private int checkMode;
    private String clubId;
    private String adminName;
    private int userId;
    /**
     * Replaced by DepartmentCallback on each successful reply with the names from that reply.
     */
    private String[] departmentNames;

    public ClubListAdapter(Context c, List<GetUserListInfo.DataBean.ResultBean> departs, int checkMode) {
        this.context = c;
        this.departments = departs;
        this.checkMode = checkMode;
        clubId = SPUtil.getString(x.app(),"ClubID");
        adminName = SPUtil.getString(x.app(),"CompanyAdminName");
        // Integer.parseInt throws NumberFormatException when the stored userId is not a decimal
        // integer, so construction fails then; the value is read once and later login changes are
        // not seen.
        userId = Integer.parseInt(SPUtil.getString(x.app(),"userId"));
    }

    @Override
    public int getGroupCount() {
        return departments.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return departments.get(i).getList().size();
    }

    @Override
    public Object getGroup(int i) {
        return departments.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return departments.get(i).getList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // The position serves as the group id; with hasStableIds false the list does not rely on
        // ids surviving data changes.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public class GroupViewHolder{
        private  TextView nameView;
        private ImageView expandIcon;
        private  CheckBox checkBox;
        private  TextView countView;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        GroupViewHolder groupViewHolder=null;
        //每次都重新创建视图
        if(true){

            // A new group row is inflated on each call, so this checkbox carries no listener from
            // an earlier bind when its state is restored below.
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_club_father, viewGroup, false);
            //选择框
            groupViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_item_clubfather_select);
            //展开图标
            groupViewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.img_item_clubfather_expand);
            //部门名称
            groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_clubfather_name);
            //部门员工数
            groupViewHolder.countView = (TextView) convertView.findViewById(R.id.tv_item_clubfather_count);

            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder)convertView.getTag();
        }

        GetUserListInfo.DataBean.ResultBean department = departments.get(i);
        //判断是否已经选择了"选择框"
        if(department.isSelectDepartment()){
            // The state is restored before the DepartmentCheckListener is attached further down,
            // so this setChecked does not fire it and cascade onto the members.
            groupViewHolder.checkBox.setChecked(true);
        }else{
            groupViewHolder.checkBox.setChecked(false);
        }
        // Kept unfocusable so the checkbox does not take focus from the group row, which still
        // gets its expand and collapse clicks.
        groupViewHolder.checkBox.setFocusable(false);
        groupViewHolder.checkBox.setClickable(true);
        //如果"展开"
        if (isExpanded) {
            groupViewHolder.expandIcon.setImageResource(R.drawable.add_down);
        }else{
            groupViewHolder.expandIcon.setImageResource(R.drawable.club_right);
        }
        groupViewHolder.nameView.setText(department.getDepartment());
        //status为1的成员计为已运动

        groupViewHolder.checkBox.setOnCheckedChangeListener(new DepartmentCheckListener(i, departments));
        // Counts members with status 1 for the label; for example 3 such members out of 5 shows
        // "3/5".
        int count=0;
        for (GetUserListInfo.DataBean.ResultBean.ListBean user : department.getList()) {
            if (user.getStatus() == 1) {
              count+=1;
            }
        }

        // INVISIBLE rather than GONE keeps the box's space, so the row layout does not shift
        // between modes.
        if(checkMode == 0){
            groupViewHolder.checkBox.setVisibility(View.INVISIBLE);
        }else{
            groupViewHolder.checkBox.setVisibility(View.VISIBLE);
        }
        //设置统计数  已运动/总人数
        groupViewHolder.countView.setText(count+"/"+department.getList().size());
        return convertView;
    }

    public class MeViewHolder{

        private TextView nameView;
        private TextView departmentView;
        private ImageView sportIcon;
        private TextView sportText;
        private ImageView editIcon;
        private CheckBox checkBox;

    }
    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        //当前成员是自己且为企业管理员，或该部门标记为自己
        MeViewHolder meViewHolder = null;
        ChildViewHolder childViewHolder = null;
        // The member is compared with the userId read at construction.
        if((departments.get(i).getList().get(i1).getId() == userId&&
                departments.get(i).getList().get(i1).getIsCompanyAdmin() == 1)
            ||(departments.get(i).isme()) ){
            //每次都重新创建视图
            if(true){
                meViewHolder = new MeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_club_me, viewGroup, false);
                //是否运动标志
                meViewHolder.sportIcon = (ImageView) convertView.findViewById(R.id.img_clubadmin_me_issport);
                //部门名称
                meViewHolder.departmentView = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_department);
                //个人名称
                meViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_name);
                //是否运动文字
                meViewHolder.sportText = (TextView) convertView.findViewById(R.id.tv_clubadmin_me_issport);
                //编辑按钮
                meViewHolder.editIcon = (ImageView) convertView.findViewById(R.id.img_clubadmin_meedit);
                //选择框
                meViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_clubadmin_me);

            }else{
                meViewHolder = (MeViewHolder)convertView.getTag();
            }
            GetUserListInfo.DataBean.ResultBean.ListBean child = departments.get(i).getList().get(i1);
            // Any status other than 1 hides the icon and text with INVISIBLE, so the row keeps its
            // width.
            if(child.getStatus() == 1){
                //如果运动了

                meViewHolder.sportIcon.setVisibility(View.VISIBLE);
                meViewHolder.sportText.setVisibility(View.VISIBLE);
                meViewHolder.sportIcon.setBackgroundResource(R.drawable.club_sported);

            }else{

                //如果没运动

                meViewHolder.sportIcon.setVisibility(View.INVISIBLE);
                meViewHolder.sportText.setVisibility(View.INVISIBLE);

            }

            meViewHolder.departmentView.setText(child.getDepartment());


            // The member's company value is sent as the request code; the handler casts the
            // clicked view to TextView, which holds because this listener is attached only to this
            // label.
            meViewHolder.departmentView.setOnClickListener(new DepartmentClickListener(child.getCompany()));
            meViewHolder.nameView.setText(child.getName().toString());
            // 如果是管理员才展示复选框
            if(departments.get(i).getList().get(i1).getIsCompanyAdmin() == 1 && i >= 1){
                // Only admins in groups after the first get a managed checkbox here, and their
                // department label is hidden; for other personal rows the checkbox is left as
                // inflated.
                meViewHolder.checkBox.setVisibility(checkMode == 0 ? View.INVISIBLE : View.VISIBLE);
                meViewHolder.departmentView.setVisibility(View.INVISIBLE);
                // State is restored before the listener is attached, so restoring it does not
                // write back into the bean.
                meViewHolder.checkBox.setChecked(child.isSelect());
                meViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checking only marks this member; unchecking also clears the department
                        // flag and redraws so the group box unchecks. The group view restores its
                        // box before attaching its listener, so that redraw does not clear the
                        // other members.
                        if (b) {
                            departments.get(i).getList().get(i1).setSelect(true);

                        }else{
                            departments.get(i).getList().get(i1).setSelect(false);
                            departments.get(i).setSelectDepartment(false);
                            notifyDataSetChanged();
                        }

                    }
                });

            }
        }
        //如果这个部门不为自己
        else if((!departments.get(i).isme())) {
            //每次都重新创建视图
            if(true){
                childViewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_club_child, viewGroup, false);
                //checkbox
                childViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.img_item_clubchild_select);
                //是否运动的icon图标
                childViewHolder.sportIcon = (ImageView) convertView.findViewById(R.id.img_item_clubchild_sport);
                //名字
                childViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_clubchild_name);
                //是否运动文字
                childViewHolder.sportText = (TextView) convertView.findViewById(R.id.tv_item_clubchild_sport);
                convertView.setTag(childViewHolder);
            }else{
                childViewHolder = (ChildViewHolder)convertView.getTag();
            }
            GetUserListInfo.DataBean.ResultBean.ListBean child = departments.get(i).getList().get(i1);

            //判断是否已经选择了"选择框"
            if(child.isSelect()){

                childViewHolder.checkBox.setChecked(true);
            }else{
                childViewHolder.checkBox.setChecked(false);
            }
            if(child.getStatus() == 1){
                //如果运动了

                childViewHolder.sportIcon.setVisibility(View.VISIBLE);
                childViewHolder.sportIcon.setBackgroundResource(R.drawable.club_sported);
                childViewHolder.sportText.setVisibility(View.VISIBLE);

            }else{

                //如果没运动
                childViewHolder.sportIcon.setVisibility(View.INVISIBLE);
                childViewHolder.sportText.setVisibility(View.INVISIBLE);
            }
            childViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // Same rule as the personal row: checking never sets the department flag, even
                    // when it completes the group, and does not redraw.
                    if (b) {

                        departments.get(i).getList().get(i1).setSelect(true);

                    }else{
                        departments.get(i).getList().get(i1).setSelect(false);
                        departments.get(i).setSelectDepartment(false);
                        notifyDataSetChanged();

                    }

                }

            });

            childViewHolder.nameView.setText(child.getName().toString());
            if(checkMode == 0){
                childViewHolder.checkBox.setVisibility(View.INVISIBLE);
            }else{
                childViewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Returning false makes children unselectable as list items; members are acted on through
        // their checkboxes and, on personal rows, the department label.
        return false;
    }

    /**
     * Created on each group bind with that group's position, so the position stays right only
     * while the list order is unchanged.
     */
    private  class DepartmentCheckListener implements CompoundButton.OnCheckedChangeListener{
        private int position;
       List<GetUserListInfo.DataBean.ResultBean> departments;

       public DepartmentCheckListener(int positon, List<GetUserListInfo.DataBean.ResultBean> departments){
            this.position = positon;
            this.departments = departments;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            GetUserListInfo.DataBean.ResultBean department = departments.get(position);
            // Every member's flag and the department flag take the same value, then a redraw lets
            // the child boxes follow; an empty member list only toggles the department flag.
            if(isChecked){
                for (GetUserListInfo.DataBean.ResultBean.ListBean user : department.getList()) {
                    user.setSelect(true);
                }
                //代表部门所有人被选中
                departments.get(position).setSelectDepartment(true);
            }else{
                for (GetUserListInfo.DataBean.ResultBean.ListBean user : department.getList()) {
                    user.setSelect(false);
                }
                departments.get(position).setSelectDepartment(false);
            }
            ClubListAdapter.this.notifyDataSetChanged();
        }
    }

    private  class DepartmentClickListener implements  View.OnClickListener{
        private String departmentCode;


        public DepartmentClickListener(String departmentCode){
            this.departmentCode = departmentCode;

        }

        @Override
        public void onClick(View view) {
            // Sends the captured code with type "1"; DepartmentCallback, bound to the clicked
            // label, handles the reply asynchronously.
            Map<String, Object> params=new HashMap<>();
            params.put("code", departmentCode);
            params.put("type", "1");
            XUtil.md5Post("/getdepartmentlist", params, new DepartmentCallback((TextView)view, departmentCode), T.getIMEI());


        }
    }


    private class DepartmentCallback implements Callback.CommonCallback<String>{
        private TextView anchorView;
        private String departmentCode;

        public DepartmentCallback( TextView anchorView, String departmentCode){

            this.anchorView = anchorView;
            this.departmentCode = departmentCode;
        }

        @Override
        public void onSuccess(String o) {
            // Only a successful reply is parsed; error, cancel and finish leave the adapter and
            // its views unchanged.
            handleResponse((String)o);
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }

        public void handleResponse(String result){
            Gson gson = new Gson();
            SendIDJson sendIDJson = gson.fromJson(result, SendIDJson.class);
            // Code 200 copies the result names in reply order and opens the dialog, and an empty
            // result still passes a zero-length array; any other code passes the server message to
            // T.toast.
            if(sendIDJson.getCode() == 200){
                List<SendIdInfo> lists = sendIDJson.getData().getResult();
                departmentNames = new String[lists.size()];
                for(int i = 0; i < lists.size(); i++){
                    departmentNames[i] = lists.get(i).getName();
                }
                showDepartmentDialog(departmentNames, anchorView, departmentCode);

            }else{
                T.toast(sendIDJson.getMessage());
            }

        }
    }

    /**
     * The departments parameter shadows the adapter field and holds only names. The dialog uses
     * the adapter's context, gets the names, is shown, and then receives the clicked label through
     * showItem.
     */
    private void showDepartmentDialog(String[] departments, TextView anchorView, String departmentCode){
        EditDialog dialog = new EditDialog(context);


        dialog.getString(departments);

        dialog.show();
        dialog.showItem(anchorView);
    }
    /**
     * Holder for the plain member row; it is stored as the tag of each inflated view.
     */
    public class ChildViewHolder{
        private CheckBox checkBox;
        private ImageView sportIcon; // 代表是否运动
        private TextView nameView;
        private TextView sportText; // 代表是否运动的文字描述

    }


}
