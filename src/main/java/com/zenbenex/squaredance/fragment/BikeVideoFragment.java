/*
 * Landscape workout screen for the exercise bike that plays a looping video while showing pace,
 * calories, heart rate and average speed. A start button drives the shared CountDownTimerService
 * and switches between the texts 开始, 暂停 and 继续. A receiver registered in onStart and unregistered
 * in onDestroy takes readings from broadcasts, and the video plays only while the reported speed
 * is above zero and the fragment is visible. pauseWorkout is the common stop step for stop, back,
 * game-over and return-to-search. Navigation goes through SportBicycleActivity's showFragment,
 * hideFragment and its mode flags, so the host activity must be a SportBicycleActivity.
 */
package com.zenbenex.squaredance.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.SportBicycleActivity;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.ui.MyVideoView;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.CountDownTime.CountDownTimerService;
import com.zenbenex.squaredance.utils.SPUtil;

import org.xutils.x;

public class BikeVideoFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    public static final int FINISH_CODE = 0x51;
    public static final int CODE_DEFAULT = 0x20;
    public static final int CODE_ONE = 1;
    private static final String COMMAND = "f0 a2 0 0 92";
    private static final int STOP_CODE = 0x59;
    private static final int MSG_COUNTDOWN_TICK = 0x58;
    /**
     * Guards registration so that repeated onStart calls register the receiver only once;
     * onDestroy clears it when unregistering.
     */
    private boolean receiverRegistered = false;
    //开始按钮
    private TextView startButton;
    //倒计时
    private TextView countdownView;
    //视频view
    private MyVideoView videoView;

    // 控制状态 0表示未开始，2表示暂停
    private int state = 0;
    // 控制是否结束
    private boolean finished = false;
    //返回按钮
    private ImageView backButton;
    // 倒计时间隔
    private long tickInterval = 1000;
    String text = "";
    StringBuffer buffer = new StringBuffer();
    private TextView paceView;
    private TextView extraTextView;
    private ACache appCache;
    private ACache activityCache;
    private String token;
    public MediaController mediaController;
    private String TAG = BikeVideoFragment.class.getSimpleName();
    private double speed;
    private String label;
    private double mileage;
    private long duration;
    private double calories;
    private TextView caloriesView;
    private TextView heartRateView;
    private TextView averageSpeedView;
    private double heartRate;
    private LoadingDialog loadingDialog;

    // ble
    private final String serviceUuid = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    private final String characteristicUuid = "49535343-8841-43F4-A8D4-ECBE34729BB3";
    private final String notifyUuid = "49535343-1E4D-4BD9-BA61-23C647249616";

    private boolean started = false;


    private double averageSpeed;
    private SportBroadcastReceiver receiver = new SportBroadcastReceiver();
    /**
     * Runs on the main looper, so posted runnables can touch views; pauseWorkout clears everything
     * queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    private boolean extraFlag = false;


    /**
     * Pauses first, then resets the start state and the activity's mode flags before switching to
     * the search fragment, so that a new device search begins from a stopped workout.
     */
    public void returnToSearch() {
        pauseWorkout();
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {
            started = false;
            startButton.setText("开始");
            sportBicycleActivity.setCloseDialogShown(false);
            // 当前非运动模式
            sportBicycleActivity.setSportMode(false);
            // 运动模式下， 没有点击暂停
            sportBicycleActivity.setSportPaused(false);
            sportBicycleActivity.showFragment("searchBlueToothFragment");
        }
    }

    /**
     * Portrait while hidden and landscape while shown, matching onCreate's initial landscape
     * request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (!hidden) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void onStart() {
        if (receiverRegistered == false) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("sportbicycle_broadcast_action_stop");
            filter.addAction("sportbicycle_broadcast_action_start");
            filter.addAction("sportbicycle_broadcast_action_gameover");
            filter.addAction("sportbicycle_broadcast_action_speed");
            getActivity().registerReceiver(receiver, filter);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Each stop, such as going to the background, pauses the countdown and the video through
        // pauseWorkout.
        pauseWorkout();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

// 暂停
    public void pauseWorkout() {
        // Does nothing when the fragment is not attached, because getActivity() is then null.
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        if (sportBicycleActivity != null) {
            // Outside sport mode the button goes back to 开始; inside sport mode it offers 继续, so
            // the next click resumes instead of restarting.
            if (!sportBicycleActivity.isSportMode()) {
                startButton.setText("开始");
            } else {
                startButton.setText("继续");
            }
            startButton.setEnabled(true);
            // The countdown lives in a shared static service instance, so pausing here pauses it
            // for every screen that reads it.
            CountDownTimerService.countDownTimerService.pauseCountDown();
            videoView.pause();
            state = 2;

            // 删除倒计时handle
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 保持屏幕常亮
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.fragment_bikevideosport, container, false);
        appCache = ACache.get(x.app());
        // 获取缓存token
        token = SPUtil.getString(x.app(), "token");
        activityCache = ACache.get(getActivity());

        // Views are bound before playVideo, because playVideo uses videoView.
        bindViews(view);
        playVideo();
        return view;
    }
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0权限适配
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 是否需要说明申请原因
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(getActivity(), "只有允许访问位置才能搜索到蓝牙设备", Toast.LENGTH_SHORT).show();
                }
                // Request code 1 is passed to the activity's permission callback; the rationale
                // toast is shown only when the system says an explanation is needed.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }
    }
    //onCreateView()中调用
    private void bindViews(View view) {

        // 开始按钮绑定点击事件
        startButton = (TextView) view.findViewById(R.id.tv_bikeevideosport_start);
        startButton.setOnClickListener(this);
        //卡路里
        caloriesView = (TextView) view.findViewById(R.id.tv_bikevideo_calories);
        heartRateView = (TextView) view.findViewById(R.id.tv_home_heartrate);
        averageSpeedView = (TextView) view.findViewById(R.id.tv_bikevideo_averagespeed);
        // 视频View

        videoView = (MyVideoView) view.findViewById(R.id.videoview_fragment_bikevideo);
        //绑定倒计时
        countdownView = (TextView) view.findViewById(R.id.tv_bikevideo_countdown);
        //配速View
        paceView = (TextView) view.findViewById(R.id.tv_bikevideo_pace);
        //返回按钮
        backButton = (ImageView) view.findViewById(R.id.iv_fragment_bikevideo_back);
        backButton.setOnClickListener(this);

        // mediaController is a public field that nothing in this class assigns, so whatever value
        // it holds at this point is what the VideoView gets.
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);



        // This replaces the prepared listener set two lines above, so the class's empty onPrepared
        // is not what the VideoView calls.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The view keeps its background until the first video frame renders, and
                        // is cleared to transparent only then.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });

        // Sets the start button text from the shared timer status, so a running countdown shows
        // its time instead of 开始.
        refreshTimerDisplay();


    }
    /**
     * Branches on the button's text, so the text is the state: 开始 starts, 暂停 pauses and 继续
     * resumes. The activity must be attached here, because it is cast and used without a null
     * check.
     */
    private void onStartClicked() {
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        sportBicycleActivity.setVideoMode(true);
        // 判断点击是开始或者暂停
        if (startButton.getText().toString().equals("开始")) {
            started = true;
            SportBicycleActivity sportBicycleActivity1 = (SportBicycleActivity) getActivity();
            sportBicycleActivity1.setSportMode(true);
            // Starts the shared countdown and disables the button so a second tap cannot start it
            // twice; pauseWorkout enables it again.
            CountDownTimerService.countDownTimerService.startCountDown();

            startButton.setEnabled(false);
            playVideo();

        } else if (finished == true) {
            // This branch is checked before the text branches, so once finished is set any text
            // other than 开始 ends up here.
            loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
            loadingDialog.show();
            // Closes the dialog after 2000 ms if it is still showing; pauseWorkout's handler clear
            // would drop this close.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShow) {
                        loadingDialog.close();
                    }
                }
            },2000);
        }
        else if (startButton.getText().toString().equals("暂停")) {
            pauseWorkout();
        }
        // 继续按钮
        else if (startButton.getText().toString().equals("继续")) {
            // 判断是结束，还是继续
            if (finished == true) {
                loadingDialog = new LoadingDialog(getActivity(), "运动完成正在提交数据……");
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog.isShow) {
                            loadingDialog.close();
                        }
                    }
                },2000);
            } else {
                startButton.setEnabled(false);
                // Queues four MSG_COUNTDOWN_TICK messages at 1, 2, 3 and 4 seconds, with arg2 set
                // from 1 to 4; pauseWorkout removes any that are still pending.
                for (int i = 1; i < 5; i++) {
                    Message msg = new Message();
                    msg.arg2 = i;
                    msg.what = MSG_COUNTDOWN_TICK;
                    handler.sendMessageDelayed(msg, i * 1000);

                }
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "Media onCompletion");
        // Replays from just after the start, so the video loops for as long as it is not paused.
        playVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, leaving the video view's default error
        // handling in place.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bikeevideosport_start:
                onStartClicked();
                break;
            case R.id.iv_fragment_bikevideo_back:
                exitToBikeSport();
                break;
            default:
                break;
        }
    }
    /**
     * Pauses before switching, so the bike sport fragment takes over with the countdown and video
     * stopped, and leaves video mode in the activity.
     */
    public void exitToBikeSport() {
        pauseWorkout();
        SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
        sportBicycleActivity.setVideoMode(false);
        sportBicycleActivity.showFragment("bikeSportFragment");
        sportBicycleActivity.hideFragment("bikeVideoFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", "bikevideoFragment");
    }

    /**
     * FINISH_CODE finishes the activity unless a sport session is paused, in which case it only
     * pauses. Code 99 resets the text outside sport mode and, if a start happened, runs the start
     * click again.
     */
    private void handleActivityCode(int actionCode, SportBicycleActivity sportBicycleActivity) {
        switch (actionCode) {
            case FINISH_CODE:
                if (sportBicycleActivity.isSportMode()) {
                    // 是否是暂停模式
                    if (sportBicycleActivity.isSportPaused()) {
                        pauseWorkout();
                    } else {
                        pauseWorkout();
                        getActivity().finish();
                    }
                } else {
                    pauseWorkout();
                    getActivity().finish();
                }
                break;
            case 99:
                if (sportBicycleActivity.isSportMode() == false) {
                    startButton.setText("开始");
                }
                if (started) {
                    onStartClicked();
                }
                break;
        }
    }



    /**
     * Timer status 0 and 2 both show 开始; status 1 shows the remaining counting time formatted by
     * formatTime.
     */
    private void refreshTimerDisplay() {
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
            default:
        }
    }

    // 格式化时间
    private String formatTime(long millisecond) {
        String minuteStr;
        String secondStr;
        int minute, second;

        if (millisecond >= 3600000) {
            minute = (int) (millisecond / (60 * 60 * 1000));
            millisecond -= minute * 1000 * 60 * 60;
        }
        if (millisecond >= 60000) {
            minute = (int) (millisecond / (60 * 1000));
            millisecond -= minute * 1000 * 60;
        } else
            minute = 0;
        second = (int) (millisecond / 1000);
        minuteStr = twoDigits(minute);
        secondStr = twoDigits(second);
        return minuteStr + ":" + secondStr;
    }


    private String twoDigits(int num) {
        // Pads to at least two digits: 5 becomes "05", while 123 stays "123".
        return String.format("%02d", num);
    }

    private String formatSeconds(long millisecond) {

        // Whole seconds with the fraction dropped: 4500 gives "4".
        return String.format("%d", (int) (millisecond / 1000));

    }



    /**
     * An inner class, so it reads and updates the fragment's fields and views directly; start and
     * stop only log.
     */
    private class SportBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 收到开始提醒
            if (action.equals("sportbicycle_broadcast_action_start")) {
                Log.i(TAG, "start");
            }
            // 收到停止提醒
            else if (action.equals("sportbicycle_broadcast_action_stop")) {
                Log.i(TAG, "stop");
            }
            // 运动结束提醒
            else if (action.equals("sportbicycle_broadcast_action_gameover")) {
                Log.i(TAG, "over");
                // A game-over pauses the workout and hands the screen back to the bike sport
                // fragment, like the back button does apart from the video-mode flag.
                pauseWorkout();
                SportBicycleActivity sportBicycleActivity = (SportBicycleActivity) getActivity();
                sportBicycleActivity.showFragment("bikeSportFragment");
                sportBicycleActivity.hideFragment("bikeVideoFragment");
            }

            // 广播获得速度
            else if (action.equals("sportbicycle_broadcast_action_speed")) {
                // Missing extras default to 0, which counts as no movement and pauses the video
                // below.
                speed = intent.getDoubleExtra("SPEED", 0);
                heartRate = intent.getDoubleExtra("Pulse", 0);
                Log.i(TAG, "speed:" + speed + "pluse" + heartRate);
                if ((int) speed > 0) {
                    Log.i("speed", speed + "");
                }

                mileage = intent.getDoubleExtra("mileage", 0);
                // The video plays only while the bike reports movement and this fragment is
                // visible; any zero or negative speed pauses it.
                if (speed > 0 && !isHidden()) {
                    videoView.start();
                } else {
                    videoView.pause();
                }

                Log.i("mileage", mileage + "");
                calories = intent.getDoubleExtra("CALORIES", 0);
                Log.i("CALORIES:", calories + "");

                // 配速
                if (speed > 0) {
                    // Pace is 60 divided by speed, cut to its first three characters: speed 20
                    // gives 3.0 and shows "3.0", and speed 7 gives 8.571… and shows "8.5".
                    double pace = 1 / speed * 60;
                    String paceString = pace + "";
                    paceView.setText(paceString.substring(0, 3));
                } else {
                    paceView.setText("--");
                }
                caloriesView.setText((int) calories + "");
                // Readings from 60 to 140 are shown with a floor of 72, so 65 shows "72" and 100
                // shows "100". Zero or below shows "0", and any other value leaves the previous
                // text.
                if (heartRate <= 140 && heartRate >= 60) {
                    if (heartRate <= 72) {
                        heartRateView.setText("72");
                    } else
                        heartRateView.setText((int) heartRate + "");
                } else if (heartRate <= 0) {
                    heartRateView.setText("0");
                }


                String residue;
                residue = mileage + "";
                if (mileage > 0) {
                    // The elapsed count defaults to 300 when the extra is missing, and is narrowed
                    // to int before dividing.
                    duration = intent.getLongExtra("count", 300);
                    // Mileage per unit of count is scaled by 3600; for mileage 1.5 and count 600
                    // this is about 9, and the text is cut to at most four characters.
                    averageSpeed = (mileage / (int) duration) * 3600;
                    Log.i("ss", mileage + "");
                    String averageSpeedText = averageSpeed + "";
                    averageSpeedView.setText(averageSpeedText.length() > 4
                            ? averageSpeedText.substring(0, 4) : averageSpeedText);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters only what onStart registered, and resets the flag so the pair stays
        // balanced.
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void playVideo() {
        Log.d(TAG, "load video");
        // VideoView's seekTo takes milliseconds, so each replay starts 10 ms into the video; any
        // exception from seeking or starting is logged rather than thrown.
        int second = 10;
        try {
            videoView.seekTo(second);
            videoView.start();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


}
