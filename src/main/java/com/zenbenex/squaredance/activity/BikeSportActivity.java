/*
 * Runs a timed bike workout screen: it connects to the Bluetooth device passed in the intent,
 * shows connection and data events from that service as toasts, and drives one
 * start/pause/continue button. Pressing start begins a delayed countdown in the shared
 * CountDownTimerService, whose changes reach the main-thread handler. Once that service reports
 * status 0, a one-second Timer counts down a 20-second workout and shows the time left as mm:ss.
 * At the same time, random chart points are queued one per second. remainingTime is shared by the
 * Timer thread and the handler, and clearing the handler's queue drops all pending chart points
 * and ticks.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ui.CloseSportBikeActivity;
import com.zenbenex.squaredance.utils.BluetoothChatService;
import com.zenbenex.squaredance.utils.CountDownTime.CountDownTimerListener;
import com.zenbenex.squaredance.utils.CountDownTime.CountDownTimerService;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BikeSportActivity extends Activity implements View.OnClickListener {


    /**
     * Private message codes for the countdown service and the workout timer; they share the
     * handler switch with the chat service codes 17, 18, 34 and 35, so they must not collide with
     * them.
     */
    private static final int MSG_COUNTDOWN_TICK = 0x55;

    private static final int MSG_SPORT_TICK = 0x56;

    /**
     * 结束运动
     */

    public static final int REQUEST_CLOSE_SPORT = 80;

    /**
     * onActivityResult finishes the screen only for this result. REQUEST_CLOSE_SPORT and
     * REQUEST_SPORT_BACK share the value 80, so the result of the screen opened by the back button
     * lands in the REQUEST_CLOSE_SPORT case.
     */
    public static final int RESULT_CLOSE_SPORT = 81;

    /**
     * 返回
     */

    public static final int REQUEST_SPORT_BACK = 80;

    private LineChart chart;
    private RelativeLayout backLayout;
    private TextView startButton;
    private TextView countdownText;

    private BluetoothDevice device;
    private BluetoothChatService chatService;

    /**
     * One tick every 1000 ms. totalTime is 20 ticks (20000 ms) per workout, and startDelay (4000
     * ms) is handed to the countdown service as its length.
     */
    private long tickInterval = 1000;
    private long totalTime = tickInterval * 20;
    private long startDelay = 4000;

    /**
     * Written on the Timer thread by CountdownTask and read on the main thread. Being reset to
     * totalTime is what the handler takes as the end of a workout.
     */
    private long remainingTime;
    /**
     * Created only by startTimer, so it is null until the first countdown finishes; onDestroy
     * checks for that.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * 0 after a reset, 1 once the workout timer starts, 2 after a pause.
     */
    private int sportState = 0;

    /**
     * Bound to the main looper so that the Timer thread, the chat service and the countdown
     * listener can all update views through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 连接状态改变的消息
                case 18:
                    // arg1 values 0 to 3 each show a state toast; any other value is ignored.
                    switch (msg.arg1) {
                        case 0:
                            T.toast("未初始化");
                            break;
                        case 1:
                            T.toast("正在监听...");
                            break;
                        case 2:
                            T.toast("正在连接...");
                            break;
                        case 3:
                            T.toast("设备已连接");
                            break;
                    }
                    break;
                // 读取数据的消息
                case 17:
                    if (msg.obj != null) {
                        T.toast(String.valueOf(msg.obj));
                    }
                    break;
                // 写出数据的消息
                case 34:
                    if (msg.obj != null) {
                        T.toast((String) msg.obj + "  发送成功!");
                    }
                    break;
                // Shows msg.obj as text with no suffix.
                case 35:
                    if (msg.obj != null) {
                        T.toast((String) msg.obj);
                    }
                    break;
                // Each countdown change shows whole seconds left (via formatSeconds) on both the
                // button and the empty chart.
                case MSG_COUNTDOWN_TICK:
                    startButton.setText(formatSeconds(CountDownTimerService.countDownTimerService.getCountingTime()));
                    chart.setNoDataText(formatSeconds(CountDownTimerService.countDownTimerService.getCountingTime()));
                    // Status 0 here means the countdown is over: the button becomes pause and is
                    // re-enabled, and the workout timer starts.
                    if (CountDownTimerService.countDownTimerService.getTimerStatus() == 0) {
                        startButton.setText("暂停");
                        startButton.setEnabled(true);
                        startTimer();
                        sportState = 1;
                    }
                    break;
                case MSG_SPORT_TICK:
                    // CountdownTask resets remainingTime to totalTime when it reaches zero. For
                    // example, after 20 ticks 20000 drops to 0 and is set back to 20000, so this
                    // branch resets the countdown service and the button for the next run.
                    if (remainingTime == totalTime) {
                        CountDownTimerService.setTimer_couting(0);
                        CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance(new CountDownChangeListener(), startDelay);
                        CountDownTimerService.countDownTimerService.pauseCountDown();
                        countdownText.setText("05:00");
                        startButton.setText("开始");
                        // Clears every queued message and runnable, including chart points still
                        // waiting, so no points arrive after the run ends.
                        handler.removeCallbacksAndMessages(null);
                        startButton.setEnabled(true);
                    } else {
                        // For example, 15000 ms left shows as "00:15".
                        countdownText.setText(formatDuration(remainingTime));
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bikesport);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));

        // 初始化蓝牙的信息
        device = getIntent().getParcelableExtra("Devices");
        chart = (LineChart) findViewById(R.id.linechart_bikesport);
        // 初始化聊天服务类
        chatService = new BluetoothChatService(this, handler);
        // 尝试连接设备
        chatService.connect(device);

        // 初始化图表
        setupChart();

        initViews();
    }

    private void initViews() {
        startButton = (TextView) findViewById(R.id.tv_bikeesport_start);
        startButton.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.sportbike_back);
        backLayout.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.tv_bikesport_countdown);

        // 判断当前状态
        CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance(new CountDownChangeListener(), startDelay);
        // syncButtonState reads the service assigned on the line above, so it must come after it.
        // resetRemaining then sets remainingTime to 20000.
        syncButtonState();
        resetRemaining();
    }

    private void startTimer() {
        // 开始跑定时
        timer = new Timer();
        // The first run fires with no delay, so the first tick already shows 19 s left. Each call
        // makes a new Timer because a cancelled Timer cannot be rescheduled.
        timerTask = new CountdownTask();
        // 0s后开始计时
        timer.scheduleAtFixedRate(timerTask, 0, tickInterval);
    }

    /**
     * Restores a full workout and marks the state as idle. CountdownTask uses this reset as the
     * end-of-run signal.
     */
    private void resetRemaining() {
        sportState = 0x00;
        remainingTime = totalTime;
    }

    /**
     * Sends only a message code; the handler reads time and status back from the shared service.
     */
    private class CountDownChangeListener implements CountDownTimerListener {
        @Override
        public void onChange() {
            handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
        }
    }

    /**
     * Subtracts one tick per run and stops both the task and its Timer at zero.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            remainingTime -= tickInterval;
            // An exact comparison with zero, which works because totalTime is a whole multiple of
            // tickInterval.
            if (remainingTime == 0) {
                this.cancel();
                timer.cancel();
                resetRemaining();
            }
            // Sent on every tick, including the last, so the handler sees the reset value.
            handler.sendEmptyMessage(MSG_SPORT_TICK);
        }
    }

    /**
     * Configures look and touch behaviour and installs an empty data set. Later calls override
     * earlier ones: the grid background ends off and the description colour ends white. The legend
     * and all axes are hidden.
     */
    private void setupChart() {
        chart.setDrawGridBackground(true);
        chart.setDrawBorders(false);
        chart.setDescription("min");
        chart.setDescriptionColor(ContextCompat.getColor(this, R.color.white));
        chart.setAlpha(0.8f);
        chart.setBorderColor(getResources().getColor(R.color.white));
        chart.setDescriptionColor(getResources().getColor(R.color.activity_myhb_tv_blue));
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setNoDataTextDescription("没有运动哦,请点击开始按钮");
        chart.setDescriptionColor(ContextCompat.getColor(this, R.color.white));

        // create a data object with values
        LineData data = createChartData();
        chart.setData(data);

        // 数据显示动画
        chart.animateX(4000);
        chart.animateY(3000);
        chart.animateXY(3000, 3000);
        // 放大后，x轴缩放的最大最小值
        chart.setScaleMinima(0.5f, 1f);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(15);
        l.setTextColor(Color.rgb(104, 241, 175));
        l.setFormSize(30);
        l.setEnabled(false);

        chart.getXAxis().setDrawGridLines(false);
        // hide both y-axes
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);

        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setGridColor(getResources().getColor(R.color.transparent));
        chart.setDrawGridBackground(false);

        chart.invalidate();
    }

    /**
     * Builds LineData with no x labels and one empty styled data set, so addChartEntry finds a set
     * at index 0.
     */
    private LineData createChartData() {
        String[] xVals = new String[]{"5", "10", "15", "20", "25", "30", "35", "40", "45"};
        String[] yVals = new String[]{"20", "80", "10", "60", "30", "70", "55", "22", "40"};

        ArrayList<String> xVals2 = new ArrayList<>();

        ArrayList<Entry> yVals2 = new ArrayList<>();

        LineDataSet set1;

        set1 = new LineDataSet(yVals2, "我的运动数据");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.3f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleSize(5);
        set1.setCircleColor(ContextCompat.getColor(this, R.color.bg_white));
        set1.setHighLightColor(0);
        set1.setFillColor(ContextCompat.getColor(this, R.color.linechart_76E9D8));
        set1.setColor(ContextCompat.getColor(this, R.color.bg_white));
        return new LineData(xVals2, set1);
    }

    /**
     * Adds one point to data set 0, creating that set if it is missing. The label is the current
     * label count, so labels run "0", "1", "2"; the entry's x index is the set's entry count.
     */
    private void addChartEntry() {
        // 第一个数据集
        LineData data = chart.getData();
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
        if (set == null) {
            set = createDataSet();
            data.addDataSet(set);
        }
        data.addXValue("" + data.getXValCount());

        // Math.random() is in [0, 1), so the value is in [0, 5).
        float random = (float) (Math.random() / 2 * 10);

        data.addEntry(new Entry(random, set.getEntryCount()), 0);
        chart.notifyDataSetChanged();
        // Shows at most 10 x positions and 45 y units, then scrolls so the newest point sits near
        // the right. For example, with 12 labels the view moves to x = 7.
        chart.setVisibleXRangeMaximum(10);
        chart.setVisibleYRangeMaximum(45, YAxis.AxisDependency.LEFT);
        chart.moveViewToX(data.getXValCount() - 5);
    }

    /**
     * A fallback set for when index 0 is empty; its styling matches createChartData, and it also
     * draws value labels.
     */
    private LineDataSet createDataSet() {
        LineDataSet set1 = new LineDataSet(null, "我的数据");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setFillAlpha(128);
        set1.setValueTextColor(Color.WHITE);
        set1.setValueTextSize(10f);
        set1.setDrawValues(true);

        /**
         * 线条:曲线
         */
        set1.setDrawCubic(true);// 设置曲线为圆滑的线
        set1.setCubicIntensity(0.3f);// 设置曲线的平滑度，值越大曲线越平滑
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleSize(5);
        set1.setCircleColor(ContextCompat.getColor(this, R.color.bg_white));
        set1.setHighLightColor(0);
        set1.setFillColor(ContextCompat.getColor(this, R.color.linechart_76E9D8));
        set1.setColor(ContextCompat.getColor(this, R.color.bg_white));

        /**
         * 显示数值
         */
        set1.setDrawValues(true);
        return set1;
    }

    /**
     * The start button's text is its state: start, pause (暂停) or continue (继续). Each branch
     * compares against the exact label string.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sportbike_back:
                // Opens the close-confirmation screen; its result comes back through
                // onActivityResult.
                startActivityForResult(new Intent(BikeSportActivity.this, CloseSportBikeActivity.class), REQUEST_SPORT_BACK);
                break;
            case R.id.tv_bikeesport_start:
                // Starts the countdown and disables the button until the countdown tick re-enables
                // it.
                if (startButton.getText().toString().equals("开始")) {

                    CountDownTimerService.countDownTimerService.startCountDown();
                    startButton.setEnabled(false);

                    // The background thread only queues runnables; addChartEntry itself runs on
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < remainingTime / tickInterval; i++) {
                                // One point per remaining second, delayed (i + 3) seconds. With
                                // 20000 ms left, 20 points land from 3 s to 22 s after the press.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addChartEntry();
                                    }
                                }, (i + 3) * 1000);
                            }
                        }
                    }).start();
                } else if (startButton.getText().toString().equals("暂停")) {
                    // Pause is only reachable after the countdown tick has called startTimer, so
                    // timer is set here.
                    startButton.setText("继续");
                    CountDownTimerService.countDownTimerService.pauseCountDown();
                    timer.cancel();
                    sportState = 2;
                    // Drops queued chart points and ticks; continue queues a fresh batch sized to
                    // the time left.
                    handler.removeCallbacksAndMessages(null);
                } else if (startButton.getText().toString().equals("继续")) {

                    CountDownTimerService.countDownTimerService.startCountDown();
                    startButton.setEnabled(false);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the remainingTime kept at the pause, e.g. 12000 ms gives 12
                            // points from 3 s to 14 s.
                            for (int i = 0; i < remainingTime / tickInterval; i++) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addChartEntry();
                                    }
                                }, (i + 3) * 1000);
                            }
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Only RESULT_CLOSE_SPORT on request code 80 finishes the screen; other results leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CLOSE_SPORT:
                switch (resultCode) {
                    case RESULT_CLOSE_SPORT:
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Stops all three time sources and the Bluetooth service before destruction, so no queued
     * callback touches views afterwards.
     */
    @Override
    protected void onDestroy() {
        CountDownTimerService.countDownTimerService.pauseCountDown();
        // timer is null if the workout never started.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        chatService.stop();
        super.onDestroy();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("现在退出将失去H币奖励且不保留数据，是否确定退出?");
        builder.setPositiveButton("继续运动", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Labels the button from the service's status: 0 and 2 show start, and 1 shows the counting
     * time as mm:ss.
     */
    private void syncButtonState() {
        switch (CountDownTimerService.countDownTimerService.getTimerStatus()) {

            case 0:
                startButton.setText("开始");
                break;
            case 1:
                startButton.setText(formatDuration(CountDownTimerService.countDownTimerService.getCountingTime()));
                break;
            case 2:
                startButton.setText("开始");
                break;
        }
    }

    /**
     * Drops whole hours and formats the rest as minutes:seconds. For example, 3725000 ms becomes
     * 125000, giving "02:05".
     */
    private String formatDuration(long duration) {
        if (duration >= 1000 * 60 * 60) {
            // Taking the remainder by hours × 3600000 leaves less than one hour, the same as a
            // remainder by one hour.
            duration %= (1000 * 60 * 60 * (int) (duration / (1000 * 60 * 60)));
        }

        int min = 0;
        if (duration >= 1000 * 60) {
            min = (int) (duration / (1000 * 60));
            // Taking the remainder by min × 60000 leaves whole seconds only, e.g. 125000 % 120000
            // = 5000.
            duration %= (1000 * 60 * min);
        }
        int second = (int) (duration / 1000);
        return twoDigits(min) + ":" + twoDigits(second);
    }

    private String twoDigits(int number) {
        return String.format("%02d", number);
    }

    /**
     * Whole seconds without padding; 3500 ms gives "3".
     */
    private String formatSeconds(long millis) {
        return String.format("%d", (int) (millis / 1000));
    }
}
