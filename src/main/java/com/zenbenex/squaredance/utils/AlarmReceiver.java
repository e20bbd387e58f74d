package com.zenbenex.squaredance.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.AlarmInfo;
import com.zenbenex.squaredance.dao.AlarmDBManager;

/**
 * 运动提醒到时间：响铃(通知的声音和振动)，重复的闹钟设置下一次，只响一次的关掉
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("id", -1L);
        AlarmDBManager dbManager = new AlarmDBManager(context);
        AlarmInfo alarm = dbManager.getAlarm(id);
        if (alarm == null || !alarm.isEnable()) {
            return;
        }
        ring(context, id);
        if (AlarmSetClock.isRepeat(alarm)) {
            AlarmSetClock.chooseTime(context, alarm);
        } else {
            alarm.setEnable(false);
            dbManager.updateAlarm(alarm);
        }
    }

    private void ring(Context context, long id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "运动提醒", NotificationManager.IMPORTANCE_HIGH));
        }
        // 点击通知打开应用
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle("运动提醒")
                .setContentText("运动时间到了，一起来跳广场舞吧~")
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify((int) id, builder.build());
    }
}
