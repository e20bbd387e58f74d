/*
 * Edits one alarm's time and repeat days, saves it through AlarmDBManager and schedules it with
 * AlarmSetClock. The caller passes an id extra: -1 creates a new AlarmInfo, and any other value
 * loads that alarm and fills the picker and the repeat label. On save, the picker time is copied
 * into the alarm and every stored alarm is scanned for the same hour and minute. A new alarm is
 * inserted only when none matches, while an existing one is updated and rescheduled if enabled.
 * The result intent returns the alarm id and day, which is the value from
 * AlarmSetClock.chooseTime, or -1 when nothing was scheduled.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.dao.AlarmDBManager;
import com.zenbenex.squaredance.utils.AlarmSetClock;
import com.zenbenex.squaredance.utils.AlarmUtils;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 设置闹钟的界面
 */
public class AlarmDetailsActivity extends Activity implements View.OnClickListener
{
    private TimePicker timePicker;
    private AlarmDBManager dbManager;
    private TextView repeatText;
    private AlarmInfo alarm;
    private LinearLayout repeatLayout;
    private FrameLayout cancelLayout;
    private RelativeLayout saveLayout;
    /**
     * Comes from the launching intent's id extra. A value of -1 marks a new alarm and selects the
     * insert path in saveAlarm.
     */
    private long alarmId;

    /**
     * Set to 1 by checkDuplicate when a stored alarm has the same hour and minute. Nothing sets it
     * back to 0, so it stays 1 for the rest of this instance.
     */
    private int duplicateFound = 0;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_details);
        dbManager = new AlarmDBManager(this);
        //顶部的header颜色样式
        setStatusBarColor();
        initViews();
    }

    @Override public void overridePendingTransition(int enterAnim, int exitAnim)
    {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

    private void setStatusBarColor() {
        //顶部的header颜色样式
        //设置状态栏的颜色
        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.header_bg));
    }


    private void initViews()
    {
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        repeatLayout = (LinearLayout) findViewById(R.id.set_repeat);
        repeatText = (TextView) findViewById(R.id.repeat);
        cancelLayout = (FrameLayout) findViewById(R.id.alarm_cancel);
        saveLayout = (RelativeLayout) findViewById(R.id.alarm_save);
        repeatLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        // getExtras() is called without a null check, so the launching intent must carry extras
        // that include id.
        alarmId = getIntent().getExtras().getLong("id");
        //设置alarm的默认属性
        if (alarmId == -1)
        {
            // A new alarm keeps the picker's current time until it is saved, since only the other
            // branch sets the picker.
            alarm = new AlarmInfo();
        } else
        {
            // For an existing id, the stored hour, minute and repeat days are shown so the user
            // edits from the saved values.
            alarm = dbManager.getAlarm(alarmId);
            timePicker.setCurrentHour(alarm.getHour());
            timePicker.setCurrentMinute(alarm.getMinute());
            repeatText.setText(AlarmUtils.getRepeatDays(alarm));
        }
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            //重复天数的多选对话框
            case R.id.set_repeat:
                showRepeatDialog();
                break;
            //cancel按钮
            case R.id.alarm_cancel:
                finish();
                // Cancel leaves without setting a result, so the caller receives the default
                // canceled result.
                overridePendingTransition(R.anim.push_from_left_in, R.anim.push_from_left_out);
                break;
            case R.id.alarm_save:
                //保存闹钟设置项
                saveAlarm();
                break;
        }
    }

    /**
     * Edits a seven-entry copy of the alarm's days, so choosing cancel leaves the alarm untouched.
     * Only the confirm button writes the copy back and refreshes the label.
     */
    private void showRepeatDialog()
    {
        //重复的对话框RepeatDialog
        final boolean[] selectedDays = new boolean[7];
        // The working copy starts from the alarm's current days.
        for (int i = 0; i < 7; i++)
        {
            selectedDays[i] = alarm.getRepeating_day(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setMultiChoiceItems(R.array.repeat_days, selectedDays, new DialogInterface.OnMultiChoiceClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked)
            {
                // which is the index of the tapped item in the repeat_days array, the same index
                // that getRepeating_day was read with.
                selectedDays[which] = isChecked;
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //根据选择，确定alarm的响应选择
                alarm.setRepeating_days(selectedDays);
                repeatText.setText(AlarmUtils.getRepeatDays(alarm));
            }
        });
        builder.create().show();
    }

    /**检测新建的闹钟是否重复并保存*/
    private void saveAlarm()
    {
        // The time is copied from the picker before the duplicate check, so the check compares the
        // time now shown.
        alarm.setHour(timePicker.getCurrentHour());//获得小时
        alarm.setMinute(timePicker.getCurrentMinute());//获得分钟

        List<AlarmInfo> allAlarms = dbManager.getAllAlarms();
        // Only hour and minute are compared, and repeat days play no part. When editing, the
        // alarm's own stored row matches itself, but the update path never reads duplicateFound.
        checkDuplicate(allAlarms,alarm);
        //查看是否和数据库里面的重复
        int day = -1;
        // day stays -1 when nothing is scheduled: for a new alarm that duplicates a stored time,
        // or for an existing alarm that is disabled.
        if (alarmId == -1)
        {
            if (duplicateFound == 1) { //如果遍历所有保存的数据发现有重复，就提醒用户
                T.toast("请不要创建重复的提醒~");
            } else {
                //如果数据库没有重复数据，就插入
                alarm.setEnable(true);//设置alarm可用
                // insertAlarm returns the new row's id, which is stored back so that scheduling
                // and the result intent refer to the saved row.
                long id = dbManager.insertAlarm(alarm);//保存到数据库,顺便获得插入的数据的ID
                alarm.setId(id);//获得插入的数据的ID存到alarm中
                //选出最近的天数
                day = AlarmSetClock.chooseTime(this, alarm);
            }
        } else {
            if (alarmId != -1)
            {
                // The database is updated whether or not the alarm is enabled; only the
                // rescheduling depends on isEnable.
                dbManager.updateAlarm(alarm);//修改数据后更新数据库
                //只有该闹钟项处于ON状态才设置定时
                if (alarm.isEnable()) {
                    //先取消以后的闹钟,再设置新的闹钟
                    AlarmSetClock.cancelAlarm(this, alarm);
                    day = AlarmSetClock.chooseTime(this, alarm);
                }
            } else {
                //如果发现了重复的数据
                T.toast("请不要创建重复的提醒~");
            }
        }

        //当前在数据库里面的id
        long alarm_id = alarm.getId();
        //下一次的闹钟在多少天之后
        Intent intent = getIntent();
        // The launching intent is reused as the result, so its other extras come back too, with id
        // overwritten and day added. Even a rejected duplicate finishes with RESULT_OK, and day is
        // -1 in that case.
        intent.putExtra("day",day);
        intent.putExtra("id", alarm_id);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_from_right_in, R.anim.push_from_right_out);
    }

    //点击back按钮的时候最后执行什么方法
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same left slide animation as the cancel button.
        overridePendingTransition(R.anim.push_from_left_in, R.anim.push_from_left_out);
        finish();
    }

    /**
     * 检测是否有重复的数据(只比较时和分)
     * @param allAlarms
     * @param newAlarm
     */
    private void checkDuplicate(List<AlarmInfo> allAlarms,AlarmInfo newAlarm) {
        // A null list is treated as having no alarms and leaves duplicateFound unchanged.
        if(allAlarms!=null){
            for (AlarmInfo item : allAlarms) {
                int itemHour = item.getHour();
                int newAlarmHour = newAlarm.getHour();
                int itemMinute = item.getMinute();
                int newAlarmMinute = newAlarm.getMinute();
                boolean[] itemRepeatingDays = item.getRepeating_days();
                boolean[] newAlarmRepeatingDays = newAlarm.getRepeating_days();
                // Example: a stored 07:30 alarm and a new 07:30 alarm with different repeat days
                // still match, while 07:30 against 07:31 does not.
                if (itemHour==newAlarmHour && itemMinute==newAlarmMinute) {
                    duplicateFound = 1;
                    return;
                }
            }
        }
        return;
    }

    //提示没有选择重复日期的弹出框
    private void showNoRepeatDaysDialog() {
        // Shows a non-cancelable notice whose single button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您还没有选择提醒日期");
        builder.setCancelable(false);

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls pair up across onResume and onPause under the name
        // AlarmDetail.
        MobclickAgent.onPageStart("AlarmDetail");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AlarmDetail");
    }

}
