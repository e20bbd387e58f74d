/*
 * Lists the saved alarms and sends every change through the database manager. onCreate loads all
 * alarms from AlarmDBManager into alarmList and hands that list to the adapter. The add row opens
 * the detail screen. When that screen returns RESULT_OK, onActivityResult reloads the same list
 * instance and refreshes the adapter. setAlarmEnabled and showDeleteDialog save toggles and
 * deletions, and schedule or cancel the alarm through AlarmSetClock.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.AlarmListAdapter;
import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.dao.AlarmDBManager;
import com.zenbenex.squaredance.utils.AlarmSetClock;
import com.zenbenex.squaredance.utils.AlarmUtils;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AlarmListActivity extends Activity {

    private AlarmDBManager dbManager;
    private RelativeLayout addLayout;
    /**
     * This list instance is given to the adapter in onCreate. onActivityResult clears and refills
     * it in place, so notifyDataSetChanged shows the new rows.
     */
    private List<AlarmInfo> alarmList = new ArrayList<>();
    private ListView listView;
    private AlarmListAdapter adapter;
    private ImageView backImage;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        context = this;

        dbManager = new AlarmDBManager(context);

        addLayout = (RelativeLayout) findViewById(R.id.alarm_add);
        backImage = (ImageView) findViewById(R.id.imageView1);

        //初始化闹钟列表
        if (dbManager.getAllAlarms() != null){
            alarmList.addAll(dbManager.getAllAlarms());
        }
        adapter = new AlarmListAdapter(context,alarmList);
        listView = (ListView) findViewById(R.id.lv_alarm);
        listView.setAdapter(adapter);

        //沉浸式状态栏
        setStatusBarColor();

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情
                openAlarmDetail(-1L);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmListActivity.this.finish();
            }
        });
        // Logs an analytics event each time this screen is created.
        MobclickAgent.onEvent(getApplicationContext(), "naozhong");
    }

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarColor() {
        //沉浸式状态栏
        StatusBarUtils.setColor(this,getResources().getColor(R.color.header_bg));
    }

    /**
     * 跳转到详情
     */
    public void openAlarmDetail(long id) {
        Intent intent = new Intent(this,AlarmDetailsActivity.class);
        intent.putExtra("id",id);
        // The result handler checks only resultCode, never this request code of 100.
        startActivityForResult(intent,100);
        overridePendingTransition(R.anim.push_from_right_in,R.anim.push_from_right_out);
    }

    /**
     * 跳转结束，数据保存之后更新闹钟列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            dbManager = new AlarmDBManager(this);
            List<AlarmInfo> dbAlarmList = dbManager.getAllAlarms();
            if (alarmList != null){
                alarmList.clear();
                alarmList.addAll(dbAlarmList);
            } else {
                alarmList = new ArrayList<>();
                alarmList.addAll(dbAlarmList);
            }

            adapter.notifyDataSetChanged();
            // The list is shown again because deleting the last alarm hides it with GONE.
            listView.setVisibility(View.VISIBLE);
            // "day" defaults to -1 when the extra is absent, so the first-reminder message appears
            // only when the detail screen returned a day of 0 or more. For example, day 2 with id
            // 5 calls showFirstRemindTime(context, 2, 5).
            if (data.getIntExtra("day",-1) >= 0){
                AlarmUtils.showFirstRemindTime(context,data.getIntExtra("day",-1),data.getLongExtra("id",-1L));
            }

        }
    }

    /**
     * 设置闹钟是否可用
     * @param id 闹钟id
     * @param enable {@true} 开启，{@false} 关闭
     */
    public void setAlarmEnabled(long id, boolean enable){
        // The stored row is loaded so only its enable flag changes before it is written back.
        AlarmInfo alarmInfo = dbManager.getAlarm(id);
        if (enable){
            alarmInfo.setEnable(enable);
            dbManager.updateAlarm(alarmInfo);
            // The flag is saved before chooseTime runs on the updated alarm. Its int result is
            // passed on as the day argument of the reminder message.
            int chooseTime = AlarmSetClock.chooseTime(context, alarmInfo);
            AlarmUtils.showFirstRemindTime(context, chooseTime, id);

        } else {
            alarmInfo.setEnable(enable);
            dbManager.updateAlarm(alarmInfo);
            // Disabling saves the flag and then cancels the scheduled alarm for the same
            // AlarmInfo.
            AlarmSetClock.cancelAlarm(context,alarmInfo);
        }
    }

    /**
     * 删除对话框
     * @param id 闹钟列表id
     */
    public void showDeleteDialog(final long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("删除闹钟")
                .setMessage("确定删除此闹钟么");
        // A null listener makes the cancel button just dismiss the dialog.
        builder.setNegativeButton("取消",null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is disabled and its scheduled alarm cancelled while it still exists, and
                // only then deleted. The cancel uses the AlarmInfo loaded here.
                AlarmInfo alarmInfo = dbManager.getAlarm(id);
                alarmInfo.setEnable(false);
                dbManager.updateAlarm(alarmInfo);
                AlarmSetClock.cancelAlarm(context,alarmInfo);
                dbManager.deleteAlarm(id);

                List<AlarmInfo> localAlarmList = dbManager.getAllAlarms();
                // A null list is treated as no alarms left, so the ListView is hidden. Otherwise
                // the adapter is given the fresh list through setData. Both branches show the same
                // "deleted" toast.
                if (localAlarmList == null){
                    Toast.makeText(getApplicationContext(), "已删除",
                            Toast.LENGTH_SHORT).show();
                    listView.setVisibility(View.GONE);
                }else {
                    adapter.setData(localAlarmList);
                    if(localAlarmList !=null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getApplicationContext(), "已删除",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        //使用builder创建出对话框对象
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and end calls pair up in onResume and onPause to time this page for analytics.
        MobclickAgent.onPageStart("AlarmList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AlarmList");
    }
}
