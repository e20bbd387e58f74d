package com.zenbenex.squaredance.step.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.step.UpdateUiCallBack;
import com.zenbenex.squaredance.step.accelerometer.StepCount;
import com.zenbenex.squaredance.step.accelerometer.StepDetector;
import com.zenbenex.squaredance.step.accelerometer.StepValuePassListener;
import com.zenbenex.squaredance.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机计步服务：加速度传感器计步，通知栏常驻显示今日步数
 * 今日步数存在SPUtil的"PhoneSteps"(日期存在"PhoneStepsDate")，服务重启后同一天接着计，换天从0开始
 */
public class StepService extends Service implements StepValuePassListener {

    private static final int NOTIFY_ID = 100;
    private static final String CHANNEL_ID = "step";

    private StepBinder stepBinder = new StepBinder();
    private UpdateUiCallBack mCallback;
    private SensorManager sensorManager;
    private StepDetector stepDetector;
    private StepCount stepCount;
    // 当前步数及其日期
    private int currentStep;
    private String currentDate;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentDate = getToday();
        // 同一天接着之前保存的步数
        if (currentDate.equals(SPUtil.getString(this, "PhoneStepsDate"))) {
            currentStep = SPUtil.getInt(this, "PhoneSteps", 0);
        } else {
            currentStep = 0;
            savePhonedata(0);
        }
        stepCount = new StepCount();
        stepCount.setSteps(currentStep);
        stepCount.initListener(this);
        stepDetector = new StepDetector(stepCount);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(stepDetector, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        updatePhoneNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stepBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(stepDetector);
        savePhonedata(currentStep);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }

    /**
     * 注册步数变化的回调(界面更新)
     */
    public void registerCallback(UpdateUiCallBack paramICallback) {
        this.mCallback = paramICallback;
    }

    /**
     * 今日步数
     */
    public int getStepCount() {
        checkDate();
        return currentStep;
    }

    /**
     * 保存今日手机步数
     */
    public void savePhonedata(int steps) {
        SPUtil.put(this, "PhoneSteps", steps);
        SPUtil.put(this, "PhoneStepsDate", currentDate);
    }

    /**
     * 更新通知栏的步数(手环连接时显示手环步数)
     */
    public void UpdateMainNotification(int steps) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "计步", NotificationManager.IMPORTANCE_LOW));
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("今日步数 " + steps + " 步")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFY_ID, builder.build());
    }

    @Override
    public void stepChanged(int steps) {
        if (checkDate()) {
            // 刚换天，这一步算新一天的
            steps = 1;
            stepCount.setSteps(steps);
        }
        currentStep = steps;
        if (mCallback != null) {
            // MainActivity的回调里会保存步数
            mCallback.updateUi(currentStep);
        } else {
            savePhonedata(currentStep);
        }
        updatePhoneNotification();
    }

    // 手环连接时通知栏由MainActivity显示手环步数
    private void updatePhoneNotification() {
        if (!SPUtil.getBoolean(this, "IsbluetoothConnect")) {
            UpdateMainNotification(currentStep);
        }
    }

    /**
     * 换天时步数清零，换天了返回true
     */
    private boolean checkDate() {
        String today = getToday();
        if (today.equals(currentDate)) {
            return false;
        }
        currentDate = today;
        currentStep = 0;
        stepCount.setSteps(0);
        savePhonedata(0);
        return true;
    }

    private String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
