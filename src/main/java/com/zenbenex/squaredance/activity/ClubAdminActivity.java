/*
 * Shows a club's admin page and adapts it to whether the stored user is a company admin. onCreate
 * reads the club id, cached profile text, token and admin flag from shared preferences, pads the
 * id and configures the views. loadUserList posts the club id to the server, and UserListCallback
 * turns the reply into the expandable member list, the pending badge, the member totals and the
 * profile text. Profile edits go through saveProfile and SaveProfileCallback, and savedProfile is
 * the baseline that decides whether leaving prompts to save. Deleting members passes through a
 * confirmation activity; its result in onActivityResult posts the selected ids, and
 * DeleteUserCallback reloads the list.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.MyExpandListViewAdapter;
import com.zenbenex.squaredance.bean.ClubProfileJson;
import com.zenbenex.squaredance.bean.GetUserListInfo;
import com.zenbenex.squaredance.ui.EditDialog;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.FileUtil;
import com.zenbenex.squaredance.utils.InputMethod;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class ClubAdminActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so
     * each must stay distinct.
     */
    public static final int requestPersonManage = 1;
    public static final int requestAddId = 2;
    public static final int requestDeletePerson = 3;
    /**
     * Read once in onCreate; the code branches only on 0 and 1, so any other stored value gets
     * neither layout branch.
     */
    private int isCompanyAdmin;//是否是公司管理员   0为不是管理员   1为管理员
    private RelativeLayout backLayout;
    private EditText profileInput;//广场介绍文本
    private TextView clubIdView;//部落ID
    private TextView editButton;//编辑按钮
    private TextView saveButton;//保存按钮
    private RelativeLayout inputIdLayout;//输入ID布局
    private RelativeLayout shareLayout;//分享布局
    private LinearLayout newPersonLayout;//新邀人员栏目
    private ExpandableListView expandListView;//展开列表
    private MyExpandListViewAdapter personAdapter;//人员列表适配器
    private TextView deletePersonView;//删除部落人员
    private TextView departmentCountView;//红点的计数
    private TextView personCountView;//部落总人数
    private TextView activeCountView;//今日运动人数
    private TextView companyNameView;//公司名称
    private ImageView editImageView;//编辑小图标
    private TextView departmentPhoneView;//部落联系电话
    private LoadingDialog loadingDialog;
    private ArrayList<String> selectedIds = new ArrayList<>();
    private String token;
    private String clubId;//部落ID
    /**
     * The value under "editstr"; handleUserList overwrites it with the server profile, so the next
     * onCreate starts from the last loaded text.
     */
    private String cachedProfile;//本地缓存的文本
    /**
     * Baseline for isProfileUnchanged; it is reset on load and after a successful save, so the
     * back prompt only appears for unsaved edits.
     */
    String savedProfile;//已保存的文本
    /**
     * Written only by the text watchers and cut to at most 80 characters there.
     */
    String currentProfile;//当前状态的文本
    /**
     * Raw reply from the last user-list request, handed unparsed to PersonManagementActivity; null
     * until a reply arrives.
     */
    private String userListJson;//保存用户列表的json
    private GetUserListInfo userListInfo;
    /**
     * Groups shown in the list; after a load, synthetic "管理员" and "我" groups can sit at the front,
     * and the delete flow reads the selection flags from these entries.
     */
    private List<GetUserListInfo.DataBean.ResultBean> userList;//全部返回结果
    private String adminName;
    /**
     * Compared against each entry id through Integer.parseInt, so it must hold a numeric id.
     */
    private String currentUserId;//个人登陆ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_admin);
        // Replaced by a new dialog on every loadUserList call, so callbacks close whichever dialog
        // was created last.
        loadingDialog = new LoadingDialog(ClubAdminActivity.this,"加载中...");
        isCompanyAdmin = SPUtil.getInt(this, "IsCompanyAdmin", 0);
        adminName = SPUtil.getString(this, "CompanyAdminName");
        currentUserId = SPUtil.getString(x.app(), "userId");
        //设置状态栏颜色
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        //获取组件
        inputIdLayout = (RelativeLayout) findViewById(R.id.linlayout_clubadmin_inputid);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_clubadmin_share);
        backLayout = (RelativeLayout) findViewById(R.id.rl_clubadmin_back);
        saveButton = (TextView) findViewById(R.id.btn_clubadmin_save);
        editButton = (TextView) findViewById(R.id.btn_clubadmin_edit);
        profileInput = (EditText) findViewById(R.id.editvtext_clubadmin);
        clubIdView = (TextView) findViewById(R.id.tv_clubadmin_id);
        newPersonLayout = (LinearLayout) findViewById(R.id.linlayout_clubadmin_newpersonnel);
        expandListView = (ExpandableListView) findViewById(R.id.expandlistview_clubadmin);
        deletePersonView = (TextView) findViewById(R.id.tv_clubadmin_delete_deptperson);
        departmentCountView = (TextView) findViewById(R.id.tv_clubadmin_departperson_count);
        personCountView = (TextView) findViewById(R.id.tv_clubadmin_personcount);
        activeCountView = (TextView) findViewById(R.id.tv_clubadmin_sportperson);
        companyNameView = (TextView) findViewById(R.id.tv_clubadmin_companyname);
        editImageView = (ImageView) findViewById(R.id.img_clubadmin_imageedit);
        departmentPhoneView = (TextView) findViewById(R.id.tv_clubadmin_department_phone);

        //初始化部落ID，不足五位时前面补0
        clubId = SPUtil.getString(x.app(), "ClubID");
        cachedProfile = SPUtil.getString(x.app(), "editstr");
        // Pads the id to five digits: "12" gives num = 2, the loop runs three times and yields
        // "00012". A five-character id gives num = -1 and is left as it is, and longer ids skip
        // padding. The padded form is what is sent as "code" and shown in share text.
        if (clubId.length() <= 5) {
            int num = 4 - clubId.length();
            for (int i = 0; i <= num; i++) {
                clubId = "0" + clubId;
            }
            clubIdView.setText(clubId);
        } else {
            clubIdView.setText(clubId);
        }
        //初始化部落介绍
        profileInput.setText(cachedProfile);
        // Seeds the baseline from the cache, so pressing back before the list loads finishes
        // without prompting.
        savedProfile = cachedProfile;
        //初始化公司名称
        companyNameView.setText(SPUtil.getString(x.app(), "CompanyAdminName"));
        //为控件添加点击事件
        newPersonLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        inputIdLayout.setOnClickListener(this);
        deletePersonView.setOnClickListener(this);

        //获取保存的token
        token = SPUtil.getString(x.app(), "token");
        //去除默认的分组指示图标
        expandListView.setGroupIndicator(null);

        //管理员权限分类
        if (isCompanyAdmin == 0) {
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            departmentPhoneView.setVisibility(View.GONE);
            profileInput.setEnabled(false);
            newPersonLayout.setVisibility(View.GONE);
            deletePersonView.setVisibility(View.GONE);
            inputIdLayout.setEnabled(true);
            shareLayout.setVisibility(View.GONE);
            editImageView.setVisibility(View.VISIBLE);

        } else if (isCompanyAdmin == 1) {
            departmentPhoneView.setVisibility(View.VISIBLE);
            //管理员编辑部落介绍时切换为保存按钮，并限制长度
            profileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    currentProfile = profileInput.getText().toString();
                    editButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                    if (currentProfile.length() > 80) {
                        T.toast("输入不得超过80个字符");
                        // Example: pasting 90 characters keeps the first 80 and puts the cursor at
                        // position 80.
                        currentProfile = currentProfile.substring(0, 80);
                        // setText re-enters this watcher. The cut text is not over 80 characters, so
                        // the second pass does not cut again and the recursion stops.
                        profileInput.setText(currentProfile);
                        profileInput.setSelection(currentProfile.length());
                    }
                }
            });
            // Tapping the field shows the cursor and offers save even before any text changes.
            profileInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileInput.setCursorVisible(true);
                    editButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);
                }
            });
            newPersonLayout.setVisibility(View.VISIBLE);
            deletePersonView.setVisibility(View.VISIBLE);
            inputIdLayout.setEnabled(false);
            editImageView.setVisibility(View.INVISIBLE);
        }
        //从服务器取人员列表数据
        loadUserList();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Used only to post delayed and queued runnables on the main thread; handleMessage adds no
     * handling of its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 取服务器列表数据
     */
    public void loadUserList() {
        // The only parameter is the padded club id; XUtil.md5Post signs the request with the
        // device IMEI and reports back through UserListCallback.
        Map<String, Object> map = new HashMap<>();
        map.put("code", clubId);
        XUtil.md5Post("/GetUserList", map, new UserListCallback(), T.getIMEI());
        loadingDialog = new LoadingDialog(ClubAdminActivity.this,"数据加载中……");
        loadingDialog.show();
        // Closes the spinner after three seconds even if no reply has come; a reply closes it
        // sooner through the callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.close();
            }
        }, 3000);
    }

    /**
     * 用户列表回调
     */
    public class UserListCallback implements Callback.CommonCallback<String> {

        /**
         * Delegates to handleUserList, which holds all the parsing.
         */
        @Override
        public void onSuccess(String result) {
            handleUserList((String) result);

        }

        public void handleUserList(String result) {
            // Each count below starts at zero on every reply, so reloading never adds to old
            // totals.
            loadingDialog.close();
            Log.i("userlistcallback", result);
            userListJson = result;
            int departmentCount = 0;//辖区总人数
            int countForPerson = 0;//红点的值
            int sportCount = 0;//活跃人数
            userListInfo = new Gson().fromJson(result, GetUserListInfo.class);
            // Only code 200 updates the list and counts; code 0 shows the server message, and any
            // other code changes nothing but the buttons at the end.
            if (userListInfo.getCode() == 200) {
                userList = userListInfo.getData().getResult();
                //初始化自己集合，管理员集合
                GetUserListInfo.DataBean.ResultBean resultBeanForMe = new GetUserListInfo.DataBean.ResultBean();
                GetUserListInfo.DataBean.ResultBean resultBeanForAdmin = new GetUserListInfo.DataBean.ResultBean();
                resultBeanForAdmin.setDepartment("管理员");
                resultBeanForMe.setDepartment("我");
                List<GetUserListInfo.DataBean.ResultBean.ListBean> myListData = new ArrayList<>();
                List<GetUserListInfo.DataBean.ResultBean.ListBean> adminListData = new ArrayList<>();

                //辖区总人数
                //红点的值
                for (GetUserListInfo.DataBean.ResultBean bean : userList) {
                    for (GetUserListInfo.DataBean.ResultBean.ListBean listBean : bean.getList()) {
                        if (listBean.getIsReview() == 0) {
                            countForPerson++;
                        }
                        if (listBean.getIsReview() == 1) {
                            departmentCount++;
                        }
                    }
                }

                /********************统计活跃人数开始************************/
                for (int i = 0; i < userList.size(); i++) {
                    for (int j = 0; j < userList.get(i).getList().size(); j++) {
                        GetUserListInfo.DataBean.ResultBean.ListBean listBean = userList.get(i).getList().get(j);
                        if (listBean.getStatus() == 1&&listBean.getIsReview() == 1) {
                            sportCount++;
                        }
                        Log.i("userId",currentUserId);
                        // An empty or non-numeric stored user id makes parseInt throw here.
                        if (listBean.getId() == Integer.parseInt(currentUserId)) {
                            myListData.add(listBean);
                            resultBeanForMe.setList(myListData);
                        }
                        if (listBean.getIsCompanyAdmin() == 1) {
                            adminListData.add(listBean);
                            resultBeanForAdmin.setList(adminListData);
                        }
                    }
                }
                /********************统计活跃人数结束**************************/
                if (!resultBeanForMe.getList().isEmpty()&&isCompanyAdmin == 0) {
                    resultBeanForMe.setIsme(true);
                    userList.add(0, resultBeanForMe);
                }
                if (resultBeanForAdmin.getList()!=null&&!resultBeanForAdmin.getList().isEmpty()) {
                    resultBeanForAdmin.setAdmin(true);
                    userList.add(0, resultBeanForAdmin);
                }

                //移除未审核的人员
                for (int i = 0; i < userList.size(); i++) {
                    for (int j = 0; j < userList.get(i).getList().size(); j++) {
                        if (userList.get(i).getList().get(j).getIsReview() == 0) {
                            userList.get(i).getList().remove(j);
                            j--;
                        }

                    }
                }

                for (int i = 0; i < userList.size(); i++) {
                    for (int j = 0; j < userList.get(i).getList().size(); j++) {
                        if (userList.get(i).getList().get(j).getIsReview() == 0) {
                            userList.get(i).getList().remove(j);
                        }

                    }
                }
                //设置公司名称
                companyNameView.setText(SPUtil.getString(x.app(), "CompanyAdminName"));
                //管理辖区管理员设置红点角标
                if (countForPerson > 0) {
                    departmentCountView.setVisibility(View.VISIBLE);
                    departmentCountView.setText("" + countForPerson);
                } else {
                    departmentCountView.setVisibility(View.GONE);
                }
                //部落总人数
                personCountView.setText("俱乐部总人数  " + departmentCount);
                //活跃人数
                activeCountView.setText( sportCount+ "  今日运动人数");
                //人员列表展示
                userList = userListInfo.getData().getResult();
                personAdapter = new MyExpandListViewAdapter(ClubAdminActivity.this, userList,isCompanyAdmin);
                expandListView.setAdapter(personAdapter);
                //部落介绍展示
                String text = userListInfo.getData().getClubprofile().toString();
                SPUtil.put(x.app(), "editstr", text);
                if ((text == null || text.isEmpty() || text.trim().equals("")) && isCompanyAdmin == 0) {
                    profileInput.setText("管理员很懒，还没有完成俱乐部的介绍哦~~");
                    savedProfile = profileInput.getText().toString();
                } else {
                    profileInput.setText(text);
                    savedProfile = text;
                }

            } else if (userListInfo.getCode() == 0) {
                T.toast(userListInfo.getMessage());
            }
            // Setting the profile text above fired the admin watcher, which showed save; this
            // restores the edit button so a fresh load looks unedited.
            if (isCompanyAdmin == 1) {
                editButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Any network failure gets the same message; the spinner is closed here and again in
            // onFinished.
            T.toast("似乎已断开与互联网的连接");
            loadingDialog.close();
        }

        @Override
        public void onCancelled(CancelledException cex) {
            loadingDialog.close();
        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }
    }

    /**
     * 保存文本
     */
    private void saveProfile(String clubprofile) {
        // A single space anywhere rejects the whole text and no request is sent; the save button
        // comes back through the three-second timer set in onClick.
        if (clubprofile.contains(" ")) {
            T.toast("输入内容不能有空格");
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("code", clubId);
            map.put("profile", clubprofile);
            // Sends the padded club id with the full profile text; the reply is handled by
            // SaveProfileCallback.
            XUtil.md5Post("/UpClubProfile", map, new SaveProfileCallback(), T.getIMEI());
        }
    }

    /**
     * 保存部落介绍回调
     */
    public class SaveProfileCallback implements Callback.CommonCallback<String> {
        /**
         * Delegates to handleSaveResult.
         */
        @Override
        public void onSuccess(String result) {
            handleSaveResult((String) result);
        }

        public void handleSaveResult(String result) {
            Log.i("ClubProfileListCallback", result);
            ClubProfileJson bean = new Gson().fromJson(result, ClubProfileJson.class);
            int code = bean.getCode();
            // On success the UI reset is posted with no delay, so it runs after this callback
            // returns. It hides the keyboard, swaps back to the edit button and makes the current
            // text the new baseline.
            if (code == 200) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //关闭软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(profileInput.getWindowToken(), 0);
                        saveButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                        savedProfile = profileInput.getText().toString();
                        profileInput.setCursorVisible(false);
                        T.toast("保存成功");
                    }
                }, 0);
            } else {
                // Failures re-enable save at once instead of waiting for the three-second timer.
                saveButton.setEnabled(true);
                T.toast("数据保存失败请重新提交");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            saveButton.setEnabled(true);
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(CancelledException cex) {
            saveButton.setEnabled(true);
            T.toast("数据保存失败");
        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each case matches a view id registered with this listener in onCreate.
        switch (v.getId()) {
            case R.id.rl_clubadmin_back:
                // The header back button and the back key share one rule: prompt only when the
                // text differs from the baseline.
                if (!isProfileUnchanged()) { // 如果内容有改动，提示
                    showExitConfirmDialog();
                } else {
                    finish();
                }
                break;
            case R.id.rl_clubadmin_share:
                showShareDialog();
                break;
            case R.id.linlayout_clubadmin_newpersonnel:
                // Hands over the raw JSON and the padded id; returning from that screen always
                // reloads the list in onActivityResult.
                Intent intent = new Intent(this, PersonManagementActivity.class);
                intent.putExtra("jsondata", userListJson);
                intent.putExtra("ClubID", clubId);
                startActivityForResult(intent, requestPersonManage);
                break;
            case R.id.tv_clubadmin_delete_deptperson:
                // Collects selected non-admin ids only to check that something is selected; the
                // ids are collected again after confirmation in onActivityResult.
                ArrayList<Integer> checkedIds = new ArrayList<>();
                // An empty list stands in before the first load, so pressing delete early just
                // shows the prompt.
                for (GetUserListInfo.DataBean.ResultBean dataResult : userList != null ? userList : new ArrayList<GetUserListInfo.DataBean.ResultBean>()) {
                    List<GetUserListInfo.DataBean.ResultBean.ListBean> checkedList = dataResult.getList();
                    for (GetUserListInfo.DataBean.ResultBean.ListBean listBean : checkedList) {
                        if (listBean.isSelect() && listBean.getIsCompanyAdmin() == 0) {
                            checkedIds.add(listBean.getId());
                        }
                    }
                }
                if (checkedIds.size() > 0) {
                    startActivityForResult(new Intent(this, ClubDeletePersonActivity.class),requestDeletePerson);
                } else {
                    T.toast("请选择要删除的成员");
                }
                break;

            case R.id.linlayout_clubadmin_inputid:
                // Disabled for one second so a double tap cannot open AddIDActivity twice.
                inputIdLayout.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputIdLayout.setEnabled(true);
                    }
                }, 1000);
                startActivityForResult(new Intent(this, AddIDActivity.class), requestAddId);
                break;
            case R.id.btn_clubadmin_edit:
                profileInput.setEnabled(true);
                profileInput.setCursorVisible(true);
                // Replaces the click listener set in onCreate, so after this, tapping the field
                // only shows the cursor.
                profileInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        profileInput.setCursorVisible(true);
                    }
                });
                // Adds a watcher with the same 80-character cut as the one in onCreate.
                profileInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        profileInput.setCursorVisible(true);
                        currentProfile = profileInput.getText().toString();
                        editButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                        if (currentProfile.length() > 80) {
                            T.toast("输入不得超过80个字符");
                            currentProfile = currentProfile.substring(0, 80);
                            profileInput.setText(currentProfile);
                            profileInput.setSelection(currentProfile.length());
                        }
                    }
                });
                InputMethod.openInputMethod(profileInput);
                saveButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                break;
            case R.id.btn_clubadmin_save:
                // Disabled for three seconds so repeated taps do not send duplicate saves; failure
                // callbacks re-enable it sooner.
                saveButton.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                    }
                }, 3000);
                String s = profileInput.getText().toString();
                saveProfile(s);
                break;

        }
    }

    /**
     * 回调数据处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code chooses the branch, so PersonManagementActivity triggers a reload
        // whatever result it returns.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //任命部落人员管理员界面返回，重新拉取数据
            case requestPersonManage:
                loadUserList();
                break;
            //输入ID界面返回状态
            case requestAddId:
                // Only result code 3 keeps this page. Any other code, including RESULT_CANCELED
                // (0) when AddIDActivity sets no result, opens the waiting screen with the
                // unpadded stored id and closes this page.
                switch (resultCode) {
                    case 3:
                        break;
                    default:
                        Intent intent = new Intent(this, FirstAddIdWiatActivity.class);
                        intent.putExtra("aid", SPUtil.getString(x.app(), "ClubID"));
                        startActivity(intent);
                        finish();
                }
                break;
            case requestDeletePerson:
                // Result code 1 means the deletion was confirmed; the ids come from the selection
                // flags on the current list entries, and admins are never included.
                if(resultCode==1){
                    ArrayList<Integer> checkedIds = new ArrayList<>();
                    for (GetUserListInfo.DataBean.ResultBean dataResult : userList) {
                        List<GetUserListInfo.DataBean.ResultBean.ListBean> checkedList = dataResult.getList();
                        for (GetUserListInfo.DataBean.ResultBean.ListBean listBean : checkedList) {
                            if (listBean.isSelect() && listBean.getIsCompanyAdmin() == 0) {
                                checkedIds.add(listBean.getId());
                            }
                        }
                    }

                    if (checkedIds.size() > 0) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", SPUtil.getString(x.app(), "CompanyAdminName"));
                        // Parses the padded id back to a number, so "00012" is sent as 12; type 2
                        // selects the operation the server performs for these ids.
                        map.put("code", Integer.parseInt(clubId));
                        map.put("type", 2);
                        // Copies the boxed ids into an int array, which md5PostUserReview sends
                        // under the "uids[]" field name.
                        int[] ssid = new int[checkedIds.size()];
                        for (int i = 0; i < checkedIds.size(); i++) {
                            ssid[i] = checkedIds.get(i);
                        }
                        XUtil.md5PostUserReview("/UpUserReview", map, ssid, "uids[]", new DeleteUserCallback(), T.getIMEI());
                    } else {
                        T.toast("请选择删除需要删除的人员");
                    }
                }
                break;
        }
    }

    /**
     * 删除人员回调
     */
    public class DeleteUserCallback implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            handleDeleteResult((String) result);
        }

        public void handleDeleteResult(String result) {
            Log.i("deleteuser", result);
            ClubProfileJson bean = new Gson().fromJson(result, ClubProfileJson.class);
            // On success the list is reloaded, which also refreshes the totals and the badge.
            if (bean.getCode() == 200) {
                loadUserList();
                T.toast("删除成功");
            } else {
                T.toast(bean.getMessage().toString());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Fills an EditDialog with the given items and ties it to the given TextView, with this
     * activity as listener.
     */
    private void showEditDialog(String[] itemList, TextView textView) {
        EditDialog dialog = new EditDialog(this);
        dialog.getString(itemList); // 传入item里数组
        dialog.show(); // 显示dialog
        dialog.showItem(textView, this); //传入按钮TextView
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        // Builds the invitation with the padded club id taken from clubIdView and shows the share
        // menu.
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize(); //关闭SSO授权
        oks.setTitle(getString(R.string.app_name));

        // Uses the cached share image if it exists, or copies it from assets first; if the copy
        // fails the path stays null.
        String path = null;
        File file = FileUtil.getCacheDir();
        String dirPath = file.getAbsolutePath() + File.separator + "shareimg" + File.separator + "share80.png";
        File photo = new File(dirPath);
        if (photo.exists()) {
            path = photo.getAbsolutePath();
        } else {
            boolean ok = FileUtil.copyFileFromAssets(this, file.getAbsolutePath() + File.separator + "shareimg", "share80.png");
            if (ok) {
                path = photo.getAbsolutePath();
            }
        }
        oks.setImagePath(path); //分享图片不存在时从assets复制到缓存目录
        oks.setImagePath(path);
        oks.setTitleUrl("http://app.example/gcwdown.html");
        oks.setText(adminName + "邀请您参加，请在8H广场舞里，填写我们的俱乐部ID" + clubIdView.getText().toString());
        oks.setUrl("http://app.example/gcwdown.html");
        oks.setComment(adminName + "邀请您参加，请在8H广场舞里，填写我们的俱乐部ID" + clubIdView.getText().toString());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://app.example/gcwdown.html");
        // Overrides title and text per platform name, matched exactly; the two QQ variants put the
        // inviter in the title and the id in the text.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                //当平台为微信时
                if ("Wechat".equals(platform.getName())) {
                    shareParams.setShareType(1);
                    shareParams.setText(adminName + "邀请您参加，请在8H广场舞里，填写我们的俱乐部ID" + clubIdView.getText().toString());
                    shareParams.setTitle(getString(R.string.app_name));
                }
                //当平台为微信朋友圈
                if ("WechatMoments".equals(platform.getName())) {
                    shareParams.setShareType(1);
                    shareParams.setText(adminName + "邀请您参加，请在8H广场舞里，填写我们的俱乐部ID" + clubIdView.getText().toString());
                }
                //当平台为微信收藏
                if ("WechatFavorite".equals(platform.getName())) {
                    shareParams.setShareType(1);
                    shareParams.setText(adminName + "邀请您参加，请在8H广场舞里，填写我们的俱乐部ID" + clubIdView.getText().toString());
                    shareParams.setTitle(getString(R.string.app_name));
                }
                // 当平台为微博
                if ("SinaWeibo".equals(platform.getName())) {
                    shareParams.setShareType(1);
                    shareParams.setText(adminName + "邀请您参加，请在8H广场舞里，填写我们的俱乐部ID" + clubIdView.getText().toString());
                    shareParams.setTitle(getString(R.string.app_name));
                }
                // 当平台为qq
                if ("QQ".equals(platform.getName())) {
                    shareParams.setShareType(1);
                    shareParams.setText("请在8H广场舞里，填写俱乐部ID" + clubIdView.getText().toString());
                    shareParams.setTitle(adminName + "邀请您参加");
                }
                // 当平台为qq空间
                if ("QZone".equals(platform.getName())) {
                    shareParams.setShareType(1);
                    shareParams.setText("请在8H广场舞里，填写俱乐部ID" + clubIdView.getText().toString());
                    shareParams.setTitle(adminName + "邀请您参加");
                }
            }
        });

        oks.show(ClubAdminActivity.this);
        // The listener is attached after show and only logs the outcome.
        oks.setCallback(shareListener);

    }

    /**
     * Log only; sharing does not change any state of this page.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.i("share", "分享失败");
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.i("share", "分享成功");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.i("share", "分享取消");
        }
    };

    /**
     * 返回键：内容有改动时提示是否保存，否则返回上一界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as the header back button; every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isProfileUnchanged()) { // 如果内容有改动，提示是否保存更新
                showExitConfirmDialog();
            } else {
                finish();
            }
        }
        return false;
    }

    // 判断文本有没有改变
    private boolean isProfileUnchanged() {
        // Both sides are trimmed, so "abc " against "abc" counts as unchanged and leaving does not
        // prompt.
        String command = profileInput.getText().toString().trim();
        return savedProfile.trim().equals(command);
    }

    // 弹出提示 是/否保存当前更新
    private void showExitConfirmDialog() {
        // The dialog cannot be dismissed without choosing. "保存" starts a save but stays on the
        // page, and after a successful save the next back press finishes directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(ClubAdminActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否保存俱乐部介绍的更新？");
        builder.setCancelable(false);
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-enables save in case the three-second lock from a recent tap is still active.
                saveButton.setEnabled(true);
                saveProfile(profileInput.getText().toString());
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
