/*
 * Runs a timed stationary-bike session against a BLE peripheral. A short opening countdown from
 * CountDownTimerService comes first, then a java.util.Timer ticks once per second for 300 seconds,
 * and each tick asks the bike for a 19-byte status packet. Peripheral callbacks and timer ticks
 * only post messages to a main-looper Handler, which parses packets into speed, distance, calories
 * and heart rate, updates labels and the line chart, and broadcasts the values. The start button's
 * text doubles as session state, so start, pause and resume are chosen by comparing it. At the end
 * a ten-step countdown caches the speed record and submits the results, uploading them for points
 * only between 8:00 and 18:00 before opening a share or coin screen.
 */
package com.zenbenex.squaredance.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.ShareRandomCoinActivity;
import com.zenbenex.squaredance.activity.ShareScoreActivity;
import com.zenbenex.squaredance.activity.SportBicycleActivity;
import com.zenbenex.squaredance.bean.GetHCoinRequestJson;
import com.zenbenex.squaredance.bean.InsertUserJson;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.inteface.OnFragmentResultListener;
import com.zenbenex.squaredance.ui.CloseSportBikeActivity;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.CountDownTime.CountDownTimerListener;
import com.zenbenex.squaredance.utils.CountDownTime.CountDownTimerService;
import com.zenbenex.squaredance.utils.LogcatPrint;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

/**
 * Implements CallbackContext so the peripheral reports connection changes and data here, and
 * OnFragmentResultListener so the host can forward the close-screen result. Many methods cast
 * getActivity() to SportBicycleActivity, so the fragment must be hosted by that activity.
 */
public class BikeSportFragment extends Fragment implements View.OnClickListener, CallbackContext, OnFragmentResultListener {


    /**
     * Handler code for a raw notification packet from the bike; it and MSG_CONNECTED are public,
     * while the tick, countdown and disconnect codes are private.
     */
    public static final int MSG_DEVICE_DATA = 35;
    /**
     * Broadcast actions sent through getActivity().sendBroadcast: speed after each parsed packet,
     * start when the opening countdown ends, stop when a resume countdown ends, and game over on
     * every finish step.
     */
    public static final String ACTION_SPEED = "sportbicycle_broadcast_action_speed";
    public static final String ACTION_START = "sportbicycle_broadcast_action_start";
    public static final String ACTION_STOP = "sportbicycle_broadcast_action_stop";
    public static final String ACTION_GAMEOVER = "sportbicycle_broadcast_action_gameover";
    public static final int MSG_CONNECTED = 32;
    /**
     * Value stored in state while the session timer runs; resetCounters stores 0 and pauseSport
     * stores 2.
     */
    public static final int STATUS_START = 0x01;
    private static final int MSG_COUNTDOWN_TICK = 0x55;
    private static final int MSG_TIMER_TICK = 0x56;
    private static final int MSG_FINISH_COUNTDOWN = 0x57;
    private static final int MSG_PAUSE_COUNTDOWN = 0x58;
    private static final int MSG_DISCONNECTED = 0x59;
    /**
     * Request code used to open CloseSportBikeActivity, paired with the result code that
     * handleResult treats as leaving the session.
     */
    public static final int REQUEST_CLOSE_BIKE = 80;
    public static final int RESULT_CLOSE_BIKE = 81;
    private BluetoothDevice device;
    private String deviceName;
    private String deviceAddress;
    private ACache dataCache;
    private TextView startButton;
    private TextView countdownView;
    private TextView paceView;

    private RelativeLayout videoLayout;
    private LineChart chart;
    private Peripheral peripheral;
    private RelativeLayout backLayout;
    private TextView caloriesView;
    private TextView heartRateView;
    private TextView averageSpeedView;
    /**
     * Displays the accumulated mileage cut to three characters, not the instantaneous speed.
     */
    private TextView speedView;
    private TextView testDataView;
    private ACache cache;
    private LoadingDialog loadingDialog;
    /**
     * Receives the outcome of uploadIntegral; it is assigned in the instance initializer near the
     * end of the class.
     */
    private org.xutils.common.Callback.CommonCallback<String> integralCallback;
    private String bikeJson;
    private String token;


    /**
     * Recreated by startTimer on every start or resume, because a cancelled Timer cannot schedule
     * again.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Milliseconds per tick and the unit for every duration below; formatTime and formatSeconds
     * divide by it.
     */
    private long tickInterval = 1000;
    /**
     * Milliseconds left in the session. TickTask lowers it by tickInterval and puts it back to
     * totalTime at zero, and the handler reads that reset as the end of the session.
     */
    private long remaining;
    /**
     * 300 ticks of 1000 ms, so a 300000 ms session.
     */
    private long totalTime = 300 * tickInterval;
    /**
     * Length passed to CountDownTimerService for the opening countdown, 4000 ms.
     */
    private long countdownDuration = 4 * tickInterval;
    private double calories;
    /**
     * Accumulated from each parsed packet, like calories; resetCounters clears neither of them.
     */
    private double mileage = 0;
    /**
     * Counts TickTask runs and is the divisor of averageSpeed.
     */
    private long elapsedSeconds = 0;
    /**
     * Integer speed of each packet joined by commas, for example "11,12,0,"; cached under
     * bicycledata at the ninth finish step.
     */
    StringBuffer speedRecord = new StringBuffer();
    private double averageSpeed;
    /**
     * Set by submitData just before an upload and sent with every retry.
     */
    String identify = "";
    private boolean paused = false;
    private TextView instructView;
    /**
     * 0 after resetCounters, STATUS_START while ticking, and 2 after pauseSport.
     */
    private int state = 0;
    /**
     * Set by TickTask at zero and by each finish step; once it is true, a press of the start
     * button submits data instead of restarting.
     */
    private boolean finished = false;

    private double speed;
    private double heartRate;

    private String tag = BikeSportFragment.class.getSimpleName();
    /**
     * Set by the first MSG_CONNECTED or by starting the session, and cleared by resetSport;
     * handleResult auto-starts only when it is true.
     */
    private boolean connected = false;
    private boolean waitingConnect = false;
    private final String serviceUuid = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    private final String characteristicUuid = "49535343-8841-43F4-A8D4-ECBE34729BB3";
    private final String notifyUuid = "49535343-1E4D-4BD9-BA61-23C647249616";
    /**
     * Hex command written through sendCommand on every running tick except the last.
     */
    private static final String QUERY_COMMAND = "f0 a2 0 0 92";//指令

    /**
     * Bound to the main looper, so every message, whether it comes from BLE callbacks or from the
     * Timer thread, is handled on the UI thread where views may be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<String> hex;
            switch (msg.what) {
                case MSG_CONNECTED:
                    // Repeated connect callbacks toast only once, until resetSport clears the
                    // flag.
                    if (!connected) {
                        T.toast("蓝牙已连接");
                        Log.i(tag, "BLEconnectd");
                        connected = true;
                    }
                    break;
                case MSG_DEVICE_DATA:
                    if (msg.obj != null) {
                        // Converts the bytes to a hex string and splits it into two-character
                        // groups, one per byte, so index n holds byte n.
                        String valueString = BluetoothUtil.bytesToHexString((byte[]) msg.obj);
                        hex = BluetoothUtil.getDivLines(valueString, 2);
                        // Only 19-byte packets beginning f0 b2 are used; any other packet is just
                        // logged.
                        if (hex.size() == 19) {
                            Log.i("headstr", hex.get(0) + hex.get(1));
                            if (hex.get(0).equals("f0")&&hex.get(1).equals("b2")) {
                                String path = Environment.getExternalStorageDirectory().getPath() + "/squaredance";
                                LogcatPrint mLogcatPrint = new LogcatPrint();
                                mLogcatPrint.initData(hex.toString());
                                Intent intent = new Intent();
                                intent.setAction(ACTION_SPEED);
                                // 第8、9字节换算为速度
                                double valueIn = Integer.valueOf(hex.get(8), 16)*100 + Integer.valueOf(hex.get(9), 16);
                                // Worked example: bytes 00 and 1E give valueIn = 0*100 + 30 = 30,
                                // and speed = 30*622.4118108*60/100000 ≈ 11.203.
                                speed = valueIn * 622.4118108 * 60 / 100000;
                                intent.putExtra("SPEED", speed);
                                if ((int) speed > 0) {
                                    Log.i("speed","" + speed);
                                }
                                // Each packet adds speed/3600 to mileage and speed*0.38/60 to
                                // calories; at speed 11.203 that is about 0.00311 and 0.0710.
                                mileage = mileage + speed / 3600;
                                Log.i("mileage","" + mileage);
                                calories = calories +speed*0.38/60;
                                Log.i("CALORIES:",""+calories);
                                intent.putExtra("CALORIES",calories);
                                // Uses the same byte*100+byte rule on bytes 16 and 17; for example
                                // 00 4B gives 75.
                                heartRate = Integer.valueOf(hex.get(16), 16) *100 + Integer.valueOf(hex.get(17), 16);
                                intent.putExtra("Pulse",heartRate);
                                if(speed > 0 ){
                                    // Pace is 60/speed cut to three characters; for example 11.203
                                    // gives 5.3556…, shown as 5.3.
                                    String pace = ""+ (1/speed)*60;
                                    paceView.setText(pace.substring(0,3));
                                }else{
                                    paceView.setText("--");
                                }
                                caloriesView.setText(""+(int)calories);
                                // A reading from 60 to 72 shows as 72, 73 to 140 shows as read,
                                // and zero or below shows 0. Any other value leaves the label
                                // unchanged.
                                if(heartRate <= 140 && heartRate >= 60){
                                    if(heartRate <= 72){
                                        heartRateView.setText("72");
                                    }else{
                                        heartRateView.setText(""+ (int) heartRate);
                                    }

                                }else if(heartRate <= 0){
                                    heartRateView.setText("0");
                                }
                                // toPlainString avoids the exponent form that Double.toString
                                // gives small values such as 0.00311, so the first three
                                // characters read 0.0.
                                String speedMileage = BigDecimal.valueOf(mileage).toPlainString();
                                speedView.setText(speedMileage.substring(0,3));
                                intent.putExtra("mileage",mileage);
                                if(mileage > 0 ){
                                    // Average rate per hour from mileage and ticks elapsed; for
                                    // example 0.0311 after 10 ticks gives 0.0311/10*3600 = 11.196,
                                    // shown as 11.1.
                                    averageSpeed = ((double)mileage/(int)elapsedSeconds)*3600;
                                    Log.i("ss",""+mileage);
                                    averageSpeedView.setText((""+averageSpeed).substring(0,4));
                                    if(remaining == 0){
                                        averageSpeedView.setText((""+averageSpeed).substring(0,4));
                                    }

                                }

                                // count carries elapsedSeconds, so receivers see how many ticks
                                // have run.
                                intent.putExtra("count",elapsedSeconds);
                                // Appended once per parsed packet, so the record holds one value
                                // for each answered tick.
                                speedRecord.append((int)speed + ",");
                                intent.putExtra("averagevelocity",averageSpeed);
                                getActivity().sendBroadcast(intent);
                                appendChartEntry(speed);
                            }

                        }
                        Log.i("bluetoothreturn:", hex.toString());
                    }
                    break;
                case MSG_COUNTDOWN_TICK:
                    // While the opening countdown runs, its remaining whole seconds appear on the
                    // button and as the empty chart's message.
                    startButton.setText(formatSeconds(CountDownTimerService.countDownTimerService.getCountingTime()));
                    chart.setNoDataText(formatSeconds(CountDownTimerService.countDownTimerService.getCountingTime()));
                    // On a change that leaves the service at status 0, the countdown is treated as
                    // over. The button becomes the pause button and is enabled again, the start
                    // broadcast goes out, and the session timer starts.
                    if (CountDownTimerService.countDownTimerService.getTimerStatus() == 0) {
                        startButton.setText("暂停");
                        startButton.setEnabled(true);

                        Intent intent = new Intent();
                        intent.setAction(ACTION_START);
                        getActivity().sendBroadcast(intent);

                        startTimer();
                        state = STATUS_START;
                    }

                    break;
                case MSG_TIMER_TICK:
                    // 计时结束时 remaining 已被重置为 totalTime
                    if (remaining == totalTime) {
                        // End of session. The countdown service is replaced with a new instance
                        // and paused at once, and the final values are saved to preferences, with
                        // distance saved as mileage*100 (1.5 becomes 150). A ten-step finish
                        // countdown is then queued.
                        CountDownTimerService.setTimer_couting(0);
                        CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance(new CountdownListener(), countdownDuration);
                        CountDownTimerService.countDownTimerService.pauseCountDown();
                        countdownView.setText("00:00");
                        // perfect is stored as the fixed value 80, the same value that submitData
                        // sends.
                        SPUtil.put(x.app(), "bicycledata_perfect", 80);
                        SPUtil.put(x.app(), "bicycledata_speed", (int) speed);
                        SPUtil.put(x.app(), "bicycledata_distance", (long)(mileage * 100));
                        SPUtil.put(x.app(), "averagevelocity", (long)averageSpeed);
                        SPUtil.put(x.app(), "bicycledata_pulse",(long)heartRate);
                        SPUtil.put(x.app(), "calories",(long)calories);

                        // Shows at most four characters of the final average; for example 11.196
                        // becomes 11.1, while 9.5 is shown as it is.
                        String aS = "" + averageSpeed;
                        if(aS.length() >= 4){
                            averageSpeedView.setText(aS.substring(0, 4));
                        }else{
                            averageSpeedView.setText(aS);
                        }


                        // Clears pending messages and runnables before the finish steps are
                        // queued, so only those steps remain.
                        handler.removeCallbacksAndMessages(null);
                        ((SportBicycleActivity)getActivity()).setSportPaused(true);
                        // Steps 1 to 10 fire at one-second intervals and show 9 down to 0 on the
                        // button.
                        for (int i = 1; i < 11; i++) {
                            Message message = new Message();
                            message.arg2 = i;
                            message.what = MSG_FINISH_COUNTDOWN;
                            handler.sendMessageDelayed(message, i * 1000);
                        }
                    } else {
                        // Shows the time left (for example 125000 ms as 02:05) and asks the bike
                        // for its next packet, so packets arrive at the timer's pace.
                        countdownView.setText(formatTime(remaining));
                        sendCommand(QUERY_COMMAND);
                    }
                    break;
                case MSG_FINISH_COUNTDOWN:
                    if (msg != null) {
                        // Every step repeats the game-over broadcast, disables the button and sets
                        // finished. Step 9 caches the speed record and step 10 submits, so the
                        // cache write comes one second before submission.
                        if (msg.arg2 < 11) {
                            startButton.setText((10 - msg.arg2) + "");
                        }
                        Intent intent = new Intent();
                        intent.setAction(ACTION_GAMEOVER);
                        getActivity().sendBroadcast(intent);
                        startButton.setEnabled(false);
                        finished = true;
                        instructView.setText("请缓慢降低速度到停止，防止受伤");

                        if(msg.arg2 == 9){
                            dataCache.put("bicycledata",speedRecord.toString());
                        }
                        if(msg.arg2 == 10){
                            submitData();
                        }
                    }


                    break;
                case MSG_PAUSE_COUNTDOWN:
                    // Resume countdown: steps 1 to 3 show 3, 2 and 1. Step 4 restores the pause
                    // label, sends the stop broadcast and restarts the timer from the remaining
                    // time, which pauseSport left untouched.
                    if (msg != null && msg.arg2 < 5) {
                        startButton.setText((4 - msg.arg2) + "");
                        if (msg.arg2 == 4) {
                            startButton.setEnabled(true);
                            startButton.setText("暂停");

                            Intent intent = new Intent();
                            intent.setAction(ACTION_STOP);
                            getActivity().sendBroadcast(intent);

                            startTimer();
                            state = STATUS_START;
                        }
                    }


                    break;
                case MSG_DISCONNECTED:
                    // On disconnect, the connecting dialog is closed, and resetSport pauses
                    // everything and returns to the device search screen.
                    if (loadingDialog != null && loadingDialog.isShow) {
                        loadingDialog.close();
                    }
                    Log.i(tag, "蓝牙断开");
                    T.toast("蓝牙连接断开");
                    resetSport();
                    break;

            }
        }
    };

    /**
     * Writes only when the peripheral exists and reports connected; otherwise the command is
     * dropped and ticks continue with no packet.
     */
    private void sendCommand(String hex) {
        byte[] data = BluetoothUtil.hexStringToBytes(hex);
        if (peripheral != null && peripheral.isConnected()) {
            peripheral.write_setData(0);
            peripheral.writeBike(0x10, 0x22, data);
        }
    }

    /**
     * Pauses the session, clears the connected flag and the activity's mode flags, pauses the
     * video fragment when video mode is on, and shows the search fragment. When the fragment is
     * detached it does nothing.
     */
    public void resetSport() {
        pauseSport();
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {
            connected = false;
            startButton.setText("开始");
            sportBicycleActivity.setCloseDialogShown(false);
            sportBicycleActivity.setSportMode(false);
            sportBicycleActivity.setSportPaused(false);
            if (sportBicycleActivity.isVideoMode()) {
                sportBicycleActivity.hideFragment("bikeVideoFragment");
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction();
                BikeVideoFragment videoFragment = (BikeVideoFragment) fragmentManager.findFragmentByTag("bikeVideoFragment");
                videoFragment.pauseWorkout();
            }
            sportBicycleActivity.showFragment("searchBlueToothFragment");//显示搜索界面
        }
    }

    /**
     * When the fragment is shown again, re-reads the device from the arguments; the peripheral
     * built in onCreateView is kept.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (!hidden) {
                device = getArguments().getParcelable("Devices");
            }
        }
    }

    /**
     * Uploads only when there is a login token and a positive average; otherwise it goes straight
     * to the share screen.
     */
    public void submitData() {
        if (token != null && !"".equals(token) && averageSpeed > 0) {
            // Integral, type, both time fields, perfect score and id are fixed values.
            // Measurements are scaled: mileage 1.5 is sent as distance 1500000, and calories 70.9
            // as 70900.
            InsertUserJson insertUserJson = new InsertUserJson();
            insertUserJson.setToken(token);
            insertUserJson.setIntegral(32);
            insertUserJson.setType(1);
            insertUserJson.setLongtime(300000);
            insertUserJson.setPerfect(80);
            insertUserJson.setId(9999);
            insertUserJson.setCyclingTime(300000);
            insertUserJson.setDistance((int) (mileage * 1000 * 1000));
            // pace carries the last instantaneous speed, scaled by a million like the average.
            insertUserJson.setPace((int) (speed * 1000 * 1000));
            insertUserJson.setSpeed((int)(averageSpeed * 1000 * 1000));
            insertUserJson.setHeart((int) heartRate);
            insertUserJson.setCalorie((int) (calories * 1000));
           Gson j = new Gson();
            bikeJson = j.toJson(insertUserJson);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            String date = month + "/" + calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int sign = 0;
            // Hours 8 to 11 give sign 1, hours 12 to 17 give 2, and any other hour gives 0. At
            // 19:00, for example, no upload happens and the share screen opens.
            if (hour >= 8 && hour < 12) {
                sign = 1;
            } else if (hour >= 12 && hour < 18) {
                sign = 2;
            }
            if (sign != 0) {
                Calendar c = Calendar.getInstance();
                long identifyTime = c.getTimeInMillis();
                // identify joins the device IMEI with the current time in whole seconds; a retry
                // from the dialog reuses the same value.
                identify = T.getIMEI() + identifyTime / 1000;
                uploadIntegral();
                // Drops remaining handler work, such as a pending finish step, once the upload
                // starts; the callback then chooses the next screen.
                handler.removeCallbacksAndMessages(null);
            } else {
                openShareScore();
            }
        } else {
            openShareScore();
        }
    }

    /**
     * Sends identify as a form field and bikeJson as the body; the outcome reaches
     * integralCallback.
     */
    private void uploadIntegral() {
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("identify", identify);
        XUtil.md5IntegralPost("/InsertGCWIntegral", postMap, integralCallback, T.getIMEI(), bikeJson);
    }

    /**
     * device must already be set from the arguments in onCreateView, which runs before onStart.
     */
    @Override
    public void onStart() {
        deviceName = device.getName();
        deviceAddress = device.getAddress();
        super.onStart();
    }

    /**
     * Leaving the screen pauses the session, so the timer and countdown stop.
     */
    @Override
    public void onStop() {
        pauseSport();
        super.onStop();
    }

    /**
     * If the shared peripheral has dropped, reconnects behind a loading dialog with a 15-second
     * limit. Old messages are cleared first so stale ticks are not handled during the reconnect.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (peripheral != null && !peripheral.isConnected()) {
            handler.removeCallbacksAndMessages(null);
            peripheral.connect(getActivity());
            waitingConnect = true;
            loadingDialog = new LoadingDialog(getActivity(), "蓝牙连接中");
            loadingDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 15000 ms, a dialog still showing or a link still down counts as
                    // failure: disconnect, toast and return to the search screen. When
                    // onConnectedCallBack has closed the dialog and the link is up, nothing
                    // happens.
                    if (loadingDialog != null && (loadingDialog.isShow || !peripheral.isConnected())) {
                        loadingDialog.close();
                        if (peripheral != null) {
                            peripheral.disconnect();
                        }
                        T.toast("单车未能连接，请选择单车重新连接");
                        resetSport();
                    }
                }
            }, 15000);
        }
    }

    /**
     * The label becomes start or continue depending on the activity's sport mode. The countdown
     * service is paused, the timer cancelled and every pending message dropped, including finish
     * steps and the reconnect timeout. remaining and elapsedSeconds are kept, so a resume
     * continues from where it stopped.
     */
    public void pauseSport() {

        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {
            if (!sportBicycleActivity.isSportMode()) {
                startButton.setText("开始");
            } else {
                startButton.setText("继续");
            }
            startButton.setEnabled(true);
            CountDownTimerService.countDownTimerService.pauseCountDown();
            if (timer != null) {
                timer.cancel();
            }
            state = 2;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Disconnects the peripheral when the view is destroyed; onDestroy repeats the check.
     */
    @Override
    public void onDestroyView() {
        if (peripheral.isConnected()) {
            peripheral.disconnect();
        }
        super.onDestroyView();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Keeps the screen on while the session view exists.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.activity_bikesport, container, false);
        cache = ACache.get(x.app());
        this.token = SPUtil.getString(x.app(), "token");
        chart = (LineChart) view.findViewById(R.id.linechart_bikesport);

        // The device comes from the Devices argument and is passed to getInstance. This fragment
        // then registers as the target for connection and data callbacks.
        device = getArguments().getParcelable("Devices");
        peripheral = Peripheral.getInstance(device,true);
        peripheral.setOnCallbackListent(this);
        dataCache = ACache.get(getActivity());
        // Chart data must exist before any packet reaches appendChartEntry, which reads data set
        // 0.
        setupChart();
        bindViews(view);
        return view;
    }

    /**
     * On API 23 and above, requests coarse location with request code 1 when it is not yet
     * granted, first showing a hint when the system says a rationale is due.
     */
    private void requestLocationPermission() {//6.0 以上手机，都需要申请动态权限
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(getActivity(), "只有允许访问位置才能搜索到蓝牙设备", Toast.LENGTH_SHORT).show();
                }
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                /*这里面是可以申请好几个权限的，比如这里传入的String数组参数*/
            }
        }
    }

    /**
     * Besides finding views and setting listeners, creates the static CountDownTimerService
     * instance that pauseSport, onStartClick and the handler all read, so none of them may run
     * before this.
     */
    private void bindViews(View view) {
        paceView = (TextView) view.findViewById(R.id.tv_bikesport_pace);
        startButton = (TextView) view.findViewById(R.id.tv_bikeesport_start);
        startButton.setOnClickListener(this);

        backLayout = (RelativeLayout) view.findViewById(R.id.sportbike_back);
        backLayout.setOnClickListener(this);


        countdownView = (TextView) view.findViewById(R.id.tv_bikesport_countdown);
        CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance(new CountdownListener(), countdownDuration);
        caloriesView = (TextView) view.findViewById(R.id.tv_sportbike_calories);
        heartRateView = (TextView) view.findViewById(R.id.tv_home_heartrate);
        averageSpeedView = (TextView) view.findViewById(R.id.tv_sportbike_averagespeed);
        speedView = (TextView) view.findViewById(R.id.tv_sportbike_speed);
        instructView = (TextView) view.findViewById(R.id.tv_sportbike_instruct);
        testDataView = (TextView)view.findViewById(R.id.tv_bikesport_test_data);
        videoLayout = (RelativeLayout) view.findViewById(R.id.rlayout_sportbike_voide);
        videoLayout.setOnClickListener(this);
        testDataView.setOnClickListener(this);
        // Sets the button text from the countdown service's status, then restores remaining to the
        // full session.
        refreshCountdownStatus();

        resetCounters();
    }

    /**
     * Fixed-rate schedule with zero delay: the first tick runs at once, then one runs every
     * tickInterval ms. A new Timer and TickTask are built each time because cancelled ones cannot
     * be rescheduled.
     */
    private void startTimer() {
        timer = new Timer();
        timerTask = new TickTask();
        timer.scheduleAtFixedRate(timerTask, 0, tickInterval);
    }

    /**
     * Result forwarded by the host; only the result code is used.
     */
    @Override
    public void OnFragmentResult(int requestCode, int resultCode, Intent data) {
        SportBicycleActivity activity = (SportBicycleActivity) getActivity();
        handleResult(resultCode, activity);
    }

    private void disconnectPeripheral() {
        if (peripheral.isConnected())
            peripheral.disconnect();
    }

    /**
     * Branches on the button text and the finished flag. Start begins the opening countdown and
     * disables the button until MSG_COUNTDOWN_TICK enables it; after the end, a press submits;
     * pause pauses; continue queues the four-step resume countdown.
     */
    private void onStartClick() {
        if (startButton.getText().toString().equals("开始")) {
            connected = true;
            ((SportBicycleActivity) getActivity()).setSportMode(true);
            CountDownTimerService.countDownTimerService.startCountDown();
            startButton.setEnabled(false);
        } else if (finished) {
            loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
            loadingDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShow) {
                        loadingDialog.close();
                    }
                    submitData();
                }
            }, tickInterval * 2);

        } else if (startButton.getText().toString().equals("暂停")) {
            pauseSport();
        } else if (startButton.getText().toString().equals("继续")) {
            if(finished){
                loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShow) {
                            loadingDialog.close();
                        }
                        submitData();
                    }
                }, tickInterval * 2);

            }else {
                startButton.setEnabled(false);
                // Four messages at 1000, 2000, 3000 and 4000 ms drive MSG_PAUSE_COUNTDOWN.
                for (int i = 1; i < 5; i++) {
                    Message message = new Message();
                    message.arg2 = i;
                    message.what = MSG_PAUSE_COUNTDOWN;
                    handler.sendMessageDelayed(message, i * tickInterval);
                }
            }
        }
    }

    /**
     * Restores the full session time; TickTask relies on this at zero so the handler sees
     * remaining equal to totalTime.
     */
    private void resetCounters() {
        state = 0;
        remaining = totalTime;
    }

    /**
     * Prepares an empty chart: legend and all axes hidden, left axis starting at zero, touch and
     * drag enabled.
     */
    private void setupChart() {

        chart.setDrawGridBackground(true);
        chart.setDrawBorders(false);
        chart.setDescription("min");
        chart.setAlpha(0.8f);
        chart.setBorderColor(getResources().getColor(R.color.white));
        chart.setDescriptionColor(getResources().getColor(R.color.white));

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setNoDataTextDescription("没有运动哦,请点击开始按钮");
        //构造折线图数据
        LineData data = createChartData();
        chart.setData(data);
        chart.animateX(4000);
        chart.animateY(3000);
        chart.animateXY(3000, 3000);
        chart.setScaleMinima(0.5f, 1f);
        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(10f);
        legend.setTextColor(Color.rgb(104, 241, 175));
        legend.setFormSize(30);
        legend.setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setGridColor(getResources().getColor(R.color.transparent));
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setStartAtZero(true);
        yAxis.setDrawTopYLabelEntry(true);
        chart.setDrawGridBackground(false);
        chart.invalidate();
    }

    /**
     * Returns data with no x labels and one empty set, so data set 0 exists before the first
     * point.
     */
    private LineData createChartData() {
        ArrayList<String> xValues = new ArrayList<>();
        ArrayList<Entry> yValue = new ArrayList<>();

        LineDataSet set = new LineDataSet(yValue, "我的运动数据");
        set.setDrawCubic(true);
        set.setCubicIntensity(0.3f);
        set.setDrawFilled(true);
        set.setDrawCircles(true);
        set.setLineWidth(2.0f);
        set.setCircleSize(2.0f);
        set.setCircleColor(ContextCompat.getColor(getActivity(), R.color.white));
        set.setHighLightColor(Color.TRANSPARENT);
        set.setFillColor(ContextCompat.getColor(getActivity(), R.color.nintysix_percent_transparent));
        set.setColor(ContextCompat.getColor(getActivity(), R.color.bg_white));
        set.setValueTextColor(ContextCompat.getColor(getActivity(), R.color.activity_myhb_tv_blue));
        LineData data = new LineData(xValues, set);
        return data;
    }

    /**
     * Adds one x label equal to the previous label count and one point at the truncated speed. It
     * then keeps ten x slots visible and puts the left edge five slots before the end; after 12
     * points, for example, the view moves to x 7.
     */
    private void appendChartEntry(double value) {
        LineData data = chart.getData();
        LineDataSet dataSet = (LineDataSet) data.getDataSetByIndex(0);
        // createDataSet is used only when data set 0 is missing; createChartData normally supplies
        // it.
        if (dataSet == null) {
            dataSet = createDataSet();
            data.addDataSet(dataSet);
        }
        data.addXValue(data.getXValCount() + "");
        float jitter = (float) (Math.random() / 2.0 * 10);
        data.addEntry(new Entry((int) value, dataSet.getEntryCount()), 0);
        chart.notifyDataSetChanged();

        chart.setVisibleXRangeMaximum(10);
        chart.setVisibleYRangeMaximum(45, YAxis.AxisDependency.LEFT);
        chart.moveViewToX(data.getXValCount() - 5);

    }

    /**
     * Styling used when a set has to be created here: circles hidden, values drawn, and the area
     * filled at half alpha.
     */
    private LineDataSet createDataSet() {
        LineDataSet set = new LineDataSet(null, "我的数据");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setFillAlpha(128);
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(10f);
        set.setDrawValues(true);
        set.setDrawCubic(true);
        set.setCubicIntensity(0.3f);
        set.setDrawFilled(true);
        set.setDrawCircles(false);
        set.setLineWidth(2f);
        set.setCircleSize(5f);
        set.setCircleColor(ContextCompat.getColor(getActivity(), R.color.bg_white));
        set.setHighLightColor(Color.TRANSPARENT);
        set.setFillColor(ContextCompat.getColor(getActivity(), R.color.linechart_76E9D8));
        set.setColor(ContextCompat.getColor(getActivity(), R.color.bg_white));
        set.setDrawValues(true);
        return set;
    }

    @Override
    public void updateRssi(String address, int rssi) {

    }

    /**
     * Both steps go through the main-looper handler, so the dialog close and the connect toast run
     * on the UI thread whatever thread calls this.
     */
    @Override
    public void onConnectedCallBack(String address) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShow) {
                    loadingDialog.close();
                }
            }
        });
        Log.i(tag, "BLE-----Connecteddddd");
        Message message = handler.obtainMessage();
        message.what = MSG_CONNECTED;
        handler.sendMessage(message);
    }

    /**
     * Only posts MSG_DISCONNECTED; the reset happens on the UI thread.
     */
    @Override
    public void onDisConnectedCallBack(String address) {
        Message message = handler.obtainMessage();
        message.what = MSG_DISCONNECTED;
        handler.sendMessage(message);
    }

    @Override
    public void onNotify(String address, int handleValue, byte[] value) {

    }

    @Override
    public void dyk(String address, byte[] value) {

    }

    @Override
    public void sendHistory(String address, int countHistory, List<byte[]> data) {

    }

    /**
     * Passes the raw bytes as msg.obj; the handler does not read arg1 or arg2.
     */
    @Override
    public void onDeviceMessage(String address, byte[] value) {
        Log.i("CharacteristicChange", BluetoothUtil.bytesToHexString(value));
        Message msg = handler.obtainMessage(MSG_DEVICE_DATA, MSG_DEVICE_DATA, -1, value);
        msg.sendToTarget();
    }

    @Override
    public void onSendImageAndFontsResult(int finishNumber, int totalNumber, int code) {

    }

    /**
     * Back pauses the session and opens the close screen for a result. The video area switches to
     * the video fragment, and start goes to onStartClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sportbike_back:
                pauseSport();
                Intent intent = new Intent(getActivity(), CloseSportBikeActivity.class);
                startActivityForResult(intent, REQUEST_CLOSE_BIKE);
                break;
            case R.id.rlayout_sportbike_voide:
                Bundle bundle = new Bundle();
                SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
                if (sportBicycleActivity != null) {
                    sportBicycleActivity.setCloseDialogShown(true);
                    sportBicycleActivity.setVideoMode(true);
                }
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                BikeVideoFragment bikeVideoFragment = (BikeVideoFragment) fragmentManager.findFragmentByTag("bikeVideoFragment");
                if (bikeVideoFragment != null) {
                    // An existing video fragment is shown again; otherwise a new one with an empty
                    // bundle is added under the bikeVideoFragment tag and this fragment is hidden.
                    sportBicycleActivity.showFragment("bikeVideoFragment");
                } else {
                    BikeVideoFragment videoFragment = new BikeVideoFragment();
                    videoFragment.setArguments(bundle);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    sportBicycleActivity.hideFragment("bikeSportFragment");
                    transaction.add(R.id.framelayout_fragment_container, videoFragment, "bikeVideoFragment").commit();
                }
                break;
            case R.id.tv_bikeesport_start:
                onStartClick();
                break;
        }
    }

    /**
     * Only logs; RESULT_CLOSE_BIKE is acted on in handleResult, which is reached through
     * OnFragmentResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "BikeSportFragment");
    }

    /**
     * RESULT_CLOSE_BIKE always pauses and disconnects. In sport mode with the paused flag set (the
     * finish path sets it), the results are submitted; in every other case the activity closes.
     * Result 0x63 restores the start label outside sport mode and, when connected, acts as a press
     * of the start button.
     */
    private void handleResult(int resultCode, SportBicycleActivity sportBicycleActivity) {
        switch (resultCode) {
            case RESULT_CLOSE_BIKE:
                if (sportBicycleActivity.isSportMode()) {
                    if (sportBicycleActivity.isSportPaused()) {
                        pauseSport();
                        disconnectPeripheral();

                        submitData();
                    } else {
                        pauseSport();
                        disconnectPeripheral();
                        getActivity().finish();
                    }
                } else {
                    pauseSport();
                    disconnectPeripheral();
                    getActivity().finish();
                }
                break;
            case 0x63:
                if (!sportBicycleActivity.isSportMode()) {
                    startButton.setText("开始");
                }
                if (connected) {
                    onStartClick();
                }
                break;
        }
    }

    /**
     * Status 1 shows the counting time as mm:ss, and statuses 0 and 2 show the start label; any
     * other value leaves the text alone.
     */
    private void refreshCountdownStatus() {
        switch (CountDownTimerService.countDownTimerService.getTimerStatus()) {
            case 0:
                startButton.setText("开始");
                break;
            case 1:
                startButton.setText(formatTime(CountDownTimerService.countDownTimerService.getCountingTime()));
                break;
            case 2:
                startButton.setText("开始");
                break;
        }
    }

    /**
     * Takes milliseconds, drops whole hours and formats the rest as mm:ss; for example 3725000
     * loses 3600000, leaving 125000, which gives 02:05.
     */
    private String formatTime(long time) {
        int minutes = 0;
        int seconds = 0;
        if (time >= 3600 * tickInterval) {
            time = time - (int) (time / (3600 * tickInterval)) * tickInterval * 3600;
        }
        if (time >= 60 * tickInterval) {
            minutes = (int) (time / (60 * tickInterval));
            time = time - minutes * tickInterval * 60;
        }
        seconds = (int) (time / tickInterval);
        return twoDigits(minutes) + ":" + twoDigits(seconds);

    }

    private String twoDigits(int n) {
        return String.format("%02d", n);
    }

    /**
     * Whole seconds without padding; for example 3000 gives 3.
     */
    private String formatSeconds(long time) {
        return String.format("%d", (time / tickInterval));
    }

    /**
     * Opens the share screen with integer calories and the mileage, then closes this activity.
     */
    public void openShareScore() {
        Intent intent = new Intent(getActivity(), ShareScoreActivity.class);
        intent.putExtra("isBike", true);
        intent.putExtra("CALORIES", (int)calories);
        intent.putExtra("mileage",mileage);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Like openShareScore, but opens the coin screen and adds the coin count as text.
     */
    private void openCoinActivity(final String hCoin) {
        Intent intent = new Intent(getActivity(), ShareRandomCoinActivity.class);
        Log.i("hCoin",""+hCoin);
        intent.putExtra("hCoin", ""+hCoin);
        intent.putExtra("isBike", true);
        intent.putExtra("CALORIES", (int)calories);
        intent.putExtra("mileage",mileage);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Not cancelable, so the user must either retry, which resends the same identify and body, or
     * give up, which closes the activity.
     */
    private void showUploadRetryDialog() {
        AlertDialog.Builder retryDialog = new AlertDialog.Builder(getActivity());
        retryDialog.setTitle("提示");
        retryDialog.setMessage("积分未上传成功，需要重新上传吗？");
        retryDialog.setCancelable(false);
        retryDialog.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                uploadIntegral();
            }
        });
        retryDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().finish();
            }
        });
        retryDialog.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectPeripheral();
    }

    {
        // Built in an instance initializer so it exists before any upload. On success the bike
        // cache is cleared and the reply parsed. With code 200, date and time-of-day marks are
        // stored, then the coin screen opens when coins were granted and the share screen
        // otherwise. Network errors raise the retry dialog.
        integralCallback = new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                CleanCache.cleanBikeSportCache();
                String jfstring = s;
                Gson jf = new Gson();
                Log.i("jfstring",jfstring);
                GetHCoinRequestJson mJf = jf.fromJson(jfstring, GetHCoinRequestJson.class);
                if (mJf.getCode() == 200) {

                    CleanCache.cleanBikeSportCache();
                    Log.i("RequestId", mJf.getRequestId());
                    int hCoin = mJf.getData().getHcoin();
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so 5 March is stored as 2/5.
                    String date = calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int shareSign = 0;
                    // total_jd becomes 1 in the morning window. In the afternoon it becomes 1 if
                    // it was 0 and 2 otherwise, and outside both windows it is set to 0.
                    if (hour >= 8 && hour < 12) {
                        shareSign = 1;
                        SPUtil.put(x.app(), "total_jd", 1);
                    } else if (hour >= 12 && hour < 18) {
                        shareSign = 2;
                        if (SPUtil.getInt(x.app(), "total_jd") == 0) {
                            SPUtil.put(x.app(), "total_jd", 1);
                        } else {
                            SPUtil.put(x.app(), "total_jd", 2);
                        }
                    } else {
                        SPUtil.put(x.app(), "total_jd", 0);
                    }
                    SPUtil.put(x.app(), "stopAppDate", date);
                    SPUtil.put(x.app(), "stopAppSign", shareSign);
                    Log.i("insert", "insert");
                    if (hCoin == 0) {
                        openShareScore();
                    } else {
                        openCoinActivity(""+hCoin);
                    }
                } else {
                    openShareScore();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showUploadRetryDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        };
    }

    /**
     * Forwards each change of the countdown service to the handler as MSG_COUNTDOWN_TICK.
     */
    private class CountdownListener implements CountDownTimerListener {
        @Override
        public void onChange() {
            handler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only updates counters and posts a message; all view
     * work waits for the handler.
     */
    private class TickTask extends TimerTask {
        @Override
        public void run() {
            remaining = remaining - tickInterval;
            elapsedSeconds++;
            // At zero, after 300 ticks, it marks the end, stops itself and restores remaining to
            // totalTime before posting, which is how the handler recognises the last tick.
            if (remaining == 0) {
                finished = true;
                cancel();
                resetCounters();
            }
            handler.sendEmptyMessage(MSG_TIMER_TICK);
        }
    }
}
