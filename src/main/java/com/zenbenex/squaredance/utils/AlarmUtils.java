package com.zenbenex.squaredance.utils;

import android.content.Context;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.dao.AlarmDBManager;

import org.xutils.x;

/**
 * 闹钟的显示文字
 */
public class AlarmUtils {

    /**
     * 提示闹钟下一次什么时候响，day为AlarmSetClock.chooseTime的返回值
     */
    public static void showFirstRemindTime(Context context, int day, long id) {
        AlarmInfo alarm = new AlarmDBManager(context).getAlarm(id);
        if (alarm == null || day < 0) {
            return;
        }
        String when;
        if (day == 0) {
            when = "今天";
        } else if (day == 1) {
            when = "明天";
        } else {
            when = day + "天后";
        }
        String time = String.format("%02d:%02d", alarm.getHour(), alarm.getMinute());
        Toast.makeText(context, "将在" + when + " " + time + "提醒您运动", Toast.LENGTH_SHORT).show();
    }

    /**
     * 重复日期的文字，名称取自R.array.repeat_days(周日到周六)
     */
    public static String getRepeatDays(AlarmInfo alarm) {
        String[] names = x.app().getResources().getStringArray(R.array.repeat_days);
        boolean[] days = alarm.getRepeating_days();
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                sb.append(names[i]).append(" ");
                count++;
            }
        }
        if (count == 0) {
            return "只响一次";
        } else if (count == 7) {
            return "每天";
        }
        return sb.toString().trim();
    }
}
