package com.zenbenex.squaredance.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.dao.AlarmDBManager;

import java.util.Calendar;
import java.util.List;

/**
 * 用AlarmManager设置运动提醒，到时间由AlarmReceiver响铃
 */
public class AlarmSetClock {

    /**
     * 重新设置数据库里所有打开的闹钟
     */
    public static void setAlarms(Context context) {
        List<AlarmInfo> alarms = new AlarmDBManager(context).getAllAlarms();
        if (alarms == null) {
            return;
        }
        for (AlarmInfo alarm : alarms) {
            if (alarm.isEnable()) {
                chooseTime(context, alarm);
            }
        }
    }

    /**
     * 设置闹钟的下一次提醒：选了重复日期的取最近的一个重复日，没选的取最近的一次该时间
     *
     * @return 下一次提醒在几天之后(0为今天)
     */
    public static int chooseTime(Context context, AlarmInfo alarm) {
        Calendar now = Calendar.getInstance();
        boolean repeat = isRepeat(alarm);
        for (int day = 0; day <= 7; day++) {
            Calendar time = Calendar.getInstance();
            time.add(Calendar.DAY_OF_YEAR, day);
            time.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            time.set(Calendar.MINUTE, alarm.getMinute());
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            // repeating_days下标0-6为周日到周六，DAY_OF_WEEK为1-7
            if (time.after(now) && (!repeat || alarm.getRepeating_day(time.get(Calendar.DAY_OF_WEEK) - 1))) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms())) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), getPendingIntent(context, alarm));
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), getPendingIntent(context, alarm));
                }
                return day;
            }
        }
        return -1;
    }

    public static void cancelAlarm(Context context, AlarmInfo alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context, alarm));
    }

    /**
     * 是否选了重复日期
     */
    static boolean isRepeat(AlarmInfo alarm) {
        for (boolean day : alarm.getRepeating_days()) {
            if (day) {
                return true;
            }
        }
        return false;
    }

    // 每个闹钟用自己的id区分PendingIntent
    private static PendingIntent getPendingIntent(Context context, AlarmInfo alarm) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", alarm.getId());
        return PendingIntent.getBroadcast(context, (int) alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
