/*
 * Plays one move's exercise video and counts repetitions from acceleration readings taken either
 * from the phone's accelerometer or from a BLE bracelet. With a bracelet address, onCreate
 * connects a Peripheral. Its callbacks post to the handler, which sends the auth payload, waits
 * for a bind reply in onDeviceMessage, and then sends the start command, after which dyk unpacks
 * sample packets. Without a bracelet, the accelerometer listener is registered at once. Both
 * sources feed processAcceleration, which times the gap from the fall after a peak to the next
 * rise, scores each rep against the move's interval and posts to the handler to refresh count and
 * progress. Counters such as sumCount, sumVelocity and velocity_num are written by those callbacks
 * and read by progressUpdater and onCompletion.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.L;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.ui.MyVideoView;
import com.zenbenex.squaredance.ui.diyprogressbar.CBProgressBar;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.x;

/**
 * 体感运动测试
 */

public class TestSportActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, CallbackContext {
    /**
     * Handler message codes: onConnectedCallBack posts MSG_CONNECTED, onDisConnectedCallBack posts
     * MSG_DISCONNECTED, and the delayed bind step in onDeviceMessage posts MSG_BRACELET_READY.
     */
    private static final int MSG_CONNECTED = 0x10;
    private static final int MSG_DISCONNECTED = 0x11;
    private static final int MSG_BRACELET_READY = 0x12;
    public static final byte PACKET_TYPE = 0x04;
    public static final int DEFAULT_LIMIT = 15;
    /**
     * Value of a device message's first byte that onDeviceMessage treats as an error report, with
     * its status code at index 4 used to index ERROR_MESSAGES.
     */
    public static final int CMD_ERROR_REPORT = 0x21;
    public static int mode=1;
    /* 蓝牙错误信息列表 */
    public static final String[] ERROR_MESSAGES = {
            "绑定成功", "版本号不正确，此协议只接受1", "长度信息和命令要求不匹配",
            "类型信息和命令要求不匹配", "命令不存在", "序列号不正常",
            "设备已经被绑定", "绑定信息和设备内部不匹配，无法删除绑定",
            "登录信息和设备内部不匹配，无法登录", "还没有登录，先登录先",
            "指令不支持，很多指令是设备发出去的，并不能接收，参考具体指令介绍",
            "指针移动失败，一般命令格式不对或者是指针已经移动到最末尾位置",
            "包数据不完整", "Data 不正确", "Param 不正确", "内存不够",
            "指令内部返回，不走标准返回模式"};

    /**
     * Standard time per rep in milliseconds that calcScore compares each measured rep against;
     * loadSportConfig sets it to 2000 when the move's interval is 0.
     */
    private float intervalMs;
    private float maxSpeed;
    private float peakValue;
    /**
     * time1 is taken when the magnitude starts falling after a peak, and time2 when it rises
     * again; their gap is the duration of one rep.
     */
    private long time2;
    private long time1;
    private String sportName;
    private String sportType;
    private Vibrator vibrator;
    //背景音乐
    private MediaPlayer mp;
    private MediaPlayer readygoMp;
    /**
     * The move being exercised, read from the sportInfo extra. Its name loses its first three
     * characters wherever it is shown or matched, so the name needs at least three characters or
     * substring(3) throws.
     */
    private SportInfo resultinfo;
    /**
     * Running total of per-rep scores; onCompletion divides it to get the average that picks the
     * closing sound.
     */
    private int sumVelocity;
    private String gif;
    private File videoFile;
    private AudioManager audioManager;
    private ImageView closeSound;
    private ImageView openSound;
    private ImageView openMusic;
    private ImageView sportlist;
    private Integer testid;
    private Peripheral peripheral;
    private BluetoothDevice bluetoothdevice;
    private LoadingDialog loadingDialog;

    private int count234;
    public MyVideoView videoView;
    public MediaController mediaController;
    /**
     * Video position and length in ms, refreshed by progressUpdater. duration stays 0 until the
     * first poll, and the handler's arg1 < duration check then skips the division.
     */
    int currentPosition;
    int duration;
    private SensorManager mSensorManager;
    private ImageView backImage;
    private TextView type_content;
    private CBProgressBar progress;
    private TextView velocity;
    private Button sportStart;
    private Button sportStop;
    private TextView content;
    /**
     * updateButtons changes visibility only when this is 1.
     */
    private int mode1 = 1;
    /**
     * Threshold on |x|+|y|+|z|; processAcceleration ignores samples at or below it. Phone readings
     * arrive in m/s², and bracelet readings arrive as decoded ints divided by 113.
     */
    private float accleValue = 19;
    private long lastupdatetime = 0;
    /**
     * Minimum gap in ms between time1 and time2 for a rep to count. loadSportConfig sets it for
     * the start, and applyMotionDuration sets it after a fallback to the phone sensor.
     */
    private long time3 = 400;
    private int secondCount = 0;
    /**
     * Counts rising samples above 41 within one rep; the second such sample abandons the rep and
     * resets the phase.
     */
    private int breakCount = 0;
    private int count_vedio = 0;
    /**
     * Reps counted since the video started or since the last completion; it is shown as the
     * current count.
     */
    private int sumCount = 0;
    /**
     * Score of the most recent rep, shown by progressUpdater.
     */
    private int velocity_num = 0;
    private int ig = 0;
    /**
     * Target rep count from SportInfo.getNum. onCompletion divides by it when no more than this
     * many reps were done.
     */
    public int totalnum = 0;
    List<SportListDBInfo> sportDbInfos = new ArrayList<SportListDBInfo>();
    /**
     * Music stream level saved on mute so unmuting can restore it.
     */
    private int volume = 0;
    //判断是否有手环
    private boolean haveBracelet = false;
    private String BraceletBluetoothAddress = "";
    /**
     * Makes MSG_BRACELET_READY send the start command and show the toast only the first time.
     */
    private boolean first = true;
    /**
     * While false, a disconnect that arrives with bleDisconnected set switches counting to the
     * phone sensor.
     */
    private boolean setData = false;
    /**
     * Counts disconnects handled by the retry branch. From 0, the first two drops retry, and the
     * third gives up, unless the keep-waiting button has reset it to 0 in between.
     */
    private int num = 0;
    /**
     * Created in a field initializer on the main thread, so Peripheral callbacks and sensor events
     * post here instead of touching views directly. Each message first refreshes progress and
     * count, then is dispatched on what.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //在duration范围内才更新进度条
            if (msg.arg1 < duration) {
                //更新数字当前次数和动作标准
                progress.updateProgress(msg.arg1 * 100 / duration);
                content.setText(sumCount + "");

            }
            // Rep messages from processAcceleration use what 1, which matches no case, so they end
            // after the update above.
            switch (msg.what) {
                case MSG_CONNECTED:
                    // Waits one second after the link comes up before sending the auth payload;
                    // the device's reply arrives in onDeviceMessage.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendAuthKey();
                        }
                    }, 1000);
                    break;
                case MSG_DISCONNECTED:
                    T.toast("蓝牙手环已断开连接");
                    // bleDisconnected is false while binding or after the user chose to keep
                    // waiting. The bind step sets it true, so a drop after the bracelet is ready
                    // takes the else branch and falls back to the phone sensor.
                    if (!bleDisconnected) {
                        // On the first two drops, the dialog is shown only if the peripheral is
                        // still down. Later drops disconnect, set the flag and show the dialog
                        // once more.
                        if (num <= 1) {
                            T.toast("尝试重新连接中");
                            if (peripheral != null && !peripheral.isConnected()) {
                                showReconnectDialog();
                            }
                            num++;
                        } else {
                            peripheral.disconnect();
                            bleDisconnected = true;
                            showReconnectDialog();
                        }
                    } else {
                        if (bleDisconnected && !setData) {
                            T.toast("蓝牙手环已断开连接,正在使用手机传感器");
                            resumeSensorMode();
                        }
                    }
                    break;
                case MSG_BRACELET_READY:
                    // The start command makes the bracelet begin streaming samples that arrive in
                    // dyk.
                    if (first) {
                        T.toast("手环已连接");
                        //发送同步运动数据开始指令
                        sendStartCommand();
                        first = false;
                    }
                    // Clearing connect makes cancelConnecting only close the dialog instead of
                    // also dropping the link.
                    connect = false;
                    if (loadingDialog != null) {
                        loadingDialog.close();
                    }
                    break;
            }
        }
    };
    private boolean connect = false;
    private boolean bleDisconnected;
    private String TAG_PERIPHERAL = this.getClass().getSimpleName();
    /**
     * Non-cancelable dialog offered after a failed or dropped link. The positive button switches
     * to the phone sensor, and the negative one reconnects and waits.
     */
    private void showReconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TestSportActivity.this);
        builder.setTitle("提示");
        builder.setMessage("蓝牙连接失败");
        builder.setCancelable(false);
        builder.setPositiveButton("拿起手机做操", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Drops the link and restarts the move with the phone accelerometer.
                // loadSportConfig runs first because it fetches mSensorManager and resets time3
                // and intervalMs before the listener is registered and the video reloads.
                peripheral.disconnect();
                loadSportConfig();
                registerSensorListener();
                loadVideo();
            }
        });
        builder.setNegativeButton("继续等待连接", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the flag sends the next disconnect back through the retry branch of
                // MSG_DISCONNECTED instead of the sensor fallback.
                bleDisconnected = false;
                peripheral.connect(TestSportActivity.this);
                // 20 s later a link that is still down is dropped unless a disconnect has bumped
                // num since it was reset to 0 below.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (num == 0) {
                            if (peripheral != null && !peripheral.isConnected()) {
                                peripheral.disconnect();
                            }
                        }

                    }
                }, 20000);
                num = 0;

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Runs on a drop after binding. It sets time3 for the move and registers the accelerometer
     * only if the link is still down. Unlike loadSportConfig, it leaves intervalMs and totalnum
     * unchanged.
     */
    private void resumeSensorMode() {
        String substring = resultinfo.getName().substring(3);
        applyMotionDuration(substring);
        if (bleDisconnected && !peripheral.isConnected()) {
            registerSensorListener();
        }
    }

    private void registerSensorListener() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Sets time3 from a wider table than loadSportConfig uses. Moves that are listed only here get
     * their listed time rather than 400 ms, and unlisted moves get 600 ms instead of 400.
     */
    private void applyMotionDuration(String substring) {
        if (substring.compareTo("体侧运动2") == 0 || substring.compareTo("体侧运动1") == 0) {
            time3 = 1700;
        } else if (substring.equals("斜向后撤箭步蹲") || substring.equals("背手侧压颈")) {
            time3 = 1000;
        } else if (substring.equals("腿肌伸展")) {
            time3 = 1900;
        } else {
            time3 = 600;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_sport);
        // Keeps the screen on while the exercise video plays and reps are being counted.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG_PERIPHERAL, "oncreate");

        Intent intent = getIntent();
        resultinfo = (SportInfo) intent.getSerializableExtra("sportInfo");
        sportDbInfos = (List<SportListDBInfo>) intent.getSerializableExtra("sportDbInfos");
        testid = intent.getIntExtra("testid", 0);
        haveBracelet = intent.getBooleanExtra("isHaveBluetoothAddress", false);
        BraceletBluetoothAddress = intent.getStringExtra("BraceletBluetoothAddress");

        // The bracelet session runs in landscape; the phone-in-hand session stays in portrait.
        if (haveBracelet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before any registerSensorListener call because it fetches mSensorManager;
        // bindViews then reads resultinfo to fill the header.
        loadSportConfig();
        bindViews();
        videoView = findViewById(R.id.videoView_sport_test);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        // Bracelet path: the connection result comes back later through the CallbackContext
        // methods. The video loads now, but bracelet samples flow only after MSG_BRACELET_READY
        // sends the start command.
        if (haveBracelet) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothdevice = bluetoothAdapter.getRemoteDevice(BraceletBluetoothAddress);
            peripheral = Peripheral.getInstance(bluetoothdevice, false);
            peripheral.setOnCallbackListent(this);
            peripheral.connect(this);

            loadVideo();
            updateButtons();
            // Marks a connection in progress so cancelConnecting also drops the link;
            // MSG_BRACELET_READY clears it.
            connect = true;
        }
        // With no peripheral, counting uses the phone accelerometer from the start.
        if (peripheral != null) {
            if (!peripheral.isConnected()) {
            }
        } else {
            loadVideo();
            updateButtons();
            registerSensorListener();
        }


        // Obtained last; the mute controls in onClick and onKeyDown read it.
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
    }

    private void showConnectingDialog() {
        loadingDialog = new LoadingDialog(this, "正在连接蓝牙手环");
        loadingDialog.show();
    }

    /**
     * While connect is set, from onCreate until MSG_BRACELET_READY, cancelling also disconnects
     * the peripheral; afterwards it only closes the loading dialog.
     */
    private void cancelConnecting() {
        if (loadingDialog != null && connect) {
            loadingDialog.close();
            peripheral.disconnect();
        } else if (loadingDialog != null) {
            loadingDialog.close();
        }
    }
    /**
     * Reads the move's target count and interval. Example: an interval of 1500 makes an 1800 ms
     * rep score calcScore(1800, 1500): deviation 20%, so 100 - 20 + 10 = 90.
     */
    private void loadSportConfig() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        totalnum = resultinfo.getNum();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//震动服务
        if (resultinfo.getInterval() == 0) {
            intervalMs = 2000;
        } else {
            intervalMs = resultinfo.getInterval();//动作时间间隔
        }
        String substring = resultinfo.getName().substring(3);
        // Only the two side-bend entries get the longer 1700 ms minimum here; every other move
        // starts at 400 ms.
        if (substring.compareTo("体侧运动2") == 0 || substring.compareTo("体侧运动1") == 0) {
            time3 = 1700;
        } else {
            time3 = 400;
        }

    }

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.iv_start_back_test);
        type_content = (TextView) findViewById(R.id.tv_group_name_test);
        progress = (CBProgressBar) findViewById(R.id.current_progress_test);
        velocity = (TextView) findViewById(R.id.tv_sport_perfect_test);
        sportStart = (Button) findViewById(R.id.bt_start_sport_test);
        sportStop = (Button) findViewById(R.id.bt_stop_sport_test);
        content = (TextView) findViewById(R.id.tv_sport_cntent_test);
        closeSound = (ImageView) findViewById(R.id.iv_sport_stop_music_test);
        openSound = (ImageView) findViewById(R.id.iv_sport_music_test);
        // Uses the same id as closeSound, so both fields refer to one mute view and it is
        // registered twice with the same listener.
        openMusic = (ImageView) findViewById(R.id.iv_sport_stop_music_test);
        sportlist = (ImageView) findViewById(R.id.iv_sport_List_test);
        sportlist.setOnClickListener(this);

        closeSound.setOnClickListener(this);
        openSound.setOnClickListener(this);
        openMusic.setOnClickListener(this);
        backImage.setOnClickListener(this);
        sportStop.setOnClickListener(this);
        sportStart.setOnClickListener(this);

        // Starts the bar at 0 before any video position is known.
        progress.setRenderRate(0);
        progress.updateProgress(0);
        updateHeader();
    }
    /**
     * 更新动作名称等头部信息
     */
    private void updateHeader() {
        type_content.setText(resultinfo.getName().substring(3));
        content.setText(sumCount + "");

    }

    /**
     * Shows the pause button and the mute icon and hides the resume and unmute ones.
     */
    private void updateButtons() {
        if (mode1 == 1) {
            sportStart.setVisibility(View.VISIBLE);
            sportStop.setVisibility(View.GONE);
            openSound.setVisibility(View.GONE);
            openMusic.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 循环播放背景音乐
     */
    private void startBackgroundMusic() {
        // createBgPlayer returns a stopped player, so it must be prepared again before start; any
        // failure here is only printed.
        mp = createBgPlayer();
        try {
            mp.setLooping(true);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 背景音乐
     */
    private MediaPlayer createBgPlayer() {
        // MediaPlayer.create returns an already prepared player, and stop() leaves it in the
        // stopped state that startBackgroundMusic prepares again.
        MediaPlayer bg = MediaPlayer.create(org.xutils.x.app(), R.raw.bg);
        bg.stop();
        return bg;
    }
    /**
     * 准备three two one go音乐
     *
     * @return
     */
    private MediaPlayer createReadyGoPlayer() {
        // Same pattern as createBgPlayer: the player is created, then stopped until a caller
        // prepares it.
        MediaPlayer readygo = MediaPlayer.create(org.xutils.x.app(), R.raw.readygo);
        readygo.stop();
        return readygo;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG_PERIPHERAL, "onstart");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start_back_test:
                showExitDialog();
                break;
            case R.id.iv_sport_music_test:
                openMusic.setVisibility(View.VISIBLE);
                openSound.setVisibility(View.GONE);
                // Unmuting restores the level read when muting, or 7 when none was read.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume > 0 ? volume : 7, 0);

                break;
            case R.id.iv_sport_stop_music_test:
                closeSound.setVisibility(View.GONE);
                openSound.setVisibility(View.VISIBLE);
                // Saved before muting so the unmute branch can restore it.
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                break;
            case R.id.iv_sport_List_test:
                // Opens the move's detail screen with the current move and test id; isFromHome is
                // passed as the string "0".
                Intent sportlist = new Intent(this, SportDetailActivity.class);
                sportlist.putExtra("resultInfo", resultinfo);
                sportlist.putExtra("testid", testid);
                sportlist.putExtra("isFromHome", "0");
                startActivity(sportlist);

                break;
            // This button acts as pause. It hides itself and shows the resume button, and, only if
            // the video is playing, pauses it and stops whichever data source is active.
            case R.id.bt_start_sport_test:
                sportStart.setVisibility(View.GONE);
                sportStop.setVisibility(View.VISIBLE);
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                    if (peripheral != null) {
                        if (peripheral.isConnected()) {
                            sendStopCommand();
                        } else {
                            stopSensorListening();
                        }
                    } else {
                        stopSensorListening();
                    }
                }
                break;
            // Resume: restarts the video and the data source, using the bracelet if connected and
            // the accelerometer otherwise.
            case R.id.bt_stop_sport_test:
                sportStart.setVisibility(View.VISIBLE);
                sportStop.setVisibility(View.GONE);
                if (videoView != null) {
                    videoView.start();
                }
                if (peripheral != null) {
                    if (peripheral.isConnected()) {
                        sendStartCommand();
                    } else {
                        registerSensorListener();
                    }
                } else {
                    registerSensorListener();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG_PERIPHERAL, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG_PERIPHERAL, "onPause");
        // Simulates the pause button so leaving the screen stops the video and the data source; if
        // the video is not playing, only the buttons swap.
        sportStart.performClick();

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG_PERIPHERAL, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
        if (readygoMp != null) {
            readygoMp.release();
        }
        // Removing every callback also ends the progressUpdater loop and any pending delayed BLE
        // step, so none of them touches the destroyed views.
        handler.removeCallbacksAndMessages(null);
        stopSensorListening();
        // Tells the bracelet to stop streaming if the link is still up when the screen goes away.
        if (peripheral != null && peripheral.isConnected()) {
            sendStopCommand();
        }
        Log.i(TAG_PERIPHERAL, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Scores a rep by its percentage deviation from the standard. Within 10% it gives 100;
     * otherwise, while 110 - percent stays positive and percent is at most 150, it gives 110 -
     * percent, and in all other cases 10. Examples: 2600 vs 2000 is 30%, giving 80; 2100 vs 2000
     * is 5%, giving 100; 4200 vs 2000 is 110%, giving 10.
     */
    private int calcScore(float actual, float standard) {
        int ret = 10;
        //获取实际值与标准值的绝对值
        float delta = Math.abs(actual - standard);
        //偏差百分比
        float percent = delta / standard * 100;
        if (percent <= 10) {
            ret = 100;
        } else if (percent <= 20) {
            ret = (int) (100 - percent + 10);
        } else if (percent <= 30) {
            ret = (int) (100 - percent + 10);
        } else if (percent <= 50) {
            ret = (int) (100 - percent + 10);
        } else if (percent <= 150 && 100 - percent + 10 > 0) {
            ret = (int) (100 - percent + 10);
        }
        return ret;
    }

    /**
     * Picks a sound by the average score. Checks run in order, so boundary values land in the
     * lower band: 10 plays the first clip and 20 the second. Scores above 50 up to 150 play the
     * fifth, and anything above 150 plays nothing.
     */
    private void playCountSound(int count) {
        if (count <= 10) {
            int ret = getCountSoundRes(1);
            T.playMp3(ret);
        } else if (count <= 20 && count >= 10) {
            int ret = getCountSoundRes(2);
            T.playMp3(ret);
        } else if (count <= 30 && count >= 20) {
            int ret = getCountSoundRes(3);
            T.playMp3(ret);
        } else if (count <= 50 && count >= 30) {
            int ret = getCountSoundRes(4);
            T.playMp3(ret);
        } else if (count <= 150) {
            int ret = getCountSoundRes(5);
            T.playMp3(ret);
        }
    }

    /**
     * Maps 1 to 5 to the matching numbered clips; any other input gets the good clip.
     */
    private int getCountSoundRes(int count) {
        int ret = R.raw.good;
        switch (count) {
            case 1:
                ret = R.raw.one;
                break;
            case 2:
                ret = R.raw.two;
                break;
            case 3:
                ret = R.raw.three;
                break;
            case 4:
                ret = R.raw.four;
                break;
            case 5:
                ret = R.raw.five;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Exact match on the move name with its prefix removed; a name not listed plays nothing.
     */
    private void playMoveSound(String moveName) {
        if (moveName.equals("L字伸展")) {
            T.playMp3(R.raw.shenzhan);
        } else if (moveName.equals("后踢腿")) {
            T.playMp3(R.raw.titui);
        } else if (moveName.equals("颈项争力")) {
            T.playMp3(R.raw.jingxiang);
        } else if (moveName.equals("扩胸运动")) {
            T.playMp3(R.raw.kuoxiong);
        } else if (moveName.equals("绕臂")) {
            T.playMp3(R.raw.raobi);
        } else if (moveName.equals("伸颈回望")) {
            T.playMp3(R.raw.shenjing);
        } else if (moveName.equals("手背侧压颈")) {
            T.playMp3(R.raw.shoubei);
        } else if (moveName.equals("手臂环绕")) {
            T.playMp3(R.raw.huanrao);
        } else if (moveName.equals("体侧运动1")) {
            T.playMp3(R.raw.ticeone);
        } else if (moveName.equals("体侧运动2")) {
            T.playMp3(R.raw.ticetwo);
        } else if (moveName.equals("体转运动")) {
            T.playMp3(R.raw.tizhuan);
        } else if (moveName.equals("徒手深蹲")) {
            T.playMp3(R.raw.tushou);
        } else if (moveName.equals("腿肌伸展")) {
            T.playMp3(R.raw.tuiji);
        } else if (moveName.equals("斜向后撤箭步蹲")) {
            T.playMp3(R.raw.jianbudun);
        } else if (moveName.equals("仰头望掌")) {
            T.playMp3(R.raw.yangtou);
        } else if (moveName.equals("原地踏步")) {
            T.playMp3(R.raw.tabu);
        } else if (moveName.equals("展臂扭腰")) {
            T.playMp3(R.raw.niuyao);
        } else if (moveName.equals("正踢腿")) {
            T.playMp3(R.raw.zhengtitui);
        }
    }

    /**
     * Confirming finishes the activity, and cancelling only dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TestSportActivity.this);
        builder.setTitle("提示");
        builder.setMessage("确定退出运动吗?");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles errors the same way as the activity's own onError. Returning true marks the error
     * handled, so the player does not also call its completion listener.
     */
    class MediaErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d("newsport", "Media onError");
            String msg = "未知错误";
            switch (what) {
                // 服务异常
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    msg = "媒体服务终止";
                    break;
                default:
                    break;
            }
            Toast.makeText(TestSportActivity.this, msg, Toast.LENGTH_LONG).show();
            return true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("MediaPlayeronCompletion", "Media onCompletion");
        T.toast("播放完成");
        // Averages by the target count unless more reps were done, in which case it uses the reps
        // done. Example: 8 reps totaling 720 against a target of 10 give 72, which falls in the
        // band that plays the fifth clip.
        if (sumCount <= totalnum) {
            playCountSound(sumVelocity / totalnum);
        } else {
            playCountSound(sumVelocity / sumCount);
        }

        if (peripheral != null && peripheral.isConnected()) {
            sendStopCommand();
        }
        // Resets the counters so replaying the video starts a fresh count, and shows the resume
        // button.
        sumCount = 0;
        sumVelocity = 0;
        velocity_num = 0;
        completedCount = 0;
        stopSensorListening();
        sportStart.setVisibility(View.GONE);
        sportStop.setVisibility(View.VISIBLE);
        // Posted rather than applied directly so the bar reaches 100 after any rep messages
        // already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress.updateProgress(100);
            }
        });
    }

    /**
     * Polls every 500 ms and reschedules itself. It is the only place duration is set, and only
     * onDestroy's removeCallbacksAndMessages ends it. Example: position 45000 of 90000 gives 50.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            int current = currentPosition * 100 / duration;
            progress.updateProgress(current);
            velocity.setText("完美度得分: " + velocity_num + "分");
            content.setText(sumCount + "");
            handler.postDelayed(progressUpdater, 500);
        }
    };

    /**
     * Resumes at seekPosition. A nonzero position is left paused so the user restarts it with the
     * resume button.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.seekTo(seekPosition);
        if (seekPosition == 0) {
            mp.start();
        } else {
            mp.pause();
        }
    }

    /**
     * 视频准备好后跳转到的位置
     */
    public int seekPosition = 0;

    /**
     * Unregisters the phone sensor listener.
     */
    public void stopSensorListening() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("newsport", "Media onError");
        String msg = "未知错误";
        switch (what) {
            // 服务异常
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                msg = "媒体服务终止";
                break;
            default:
                break;
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * 加载视频
     */
    private void loadVideo() {
        Log.d("load video", "load video");
        try {
            gif = resultinfo.getGif();
            String filename = gif.substring(gif.lastIndexOf("/") + 1);
            String path = Environment.getExternalStorageDirectory() + "/squaredance/" + filename;
            if (path != null) {
                videoFile = new File(Environment.getExternalStorageDirectory() + "/squaredance/" + filename);
                videoView.setVideoPath(videoFile.getAbsolutePath());
                // Starts the 500 ms progress poll right after the path is set.
                progressUpdater.run();
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volume > 0) {
                closeSound.setVisibility(View.VISIBLE);
                openSound.setVisibility(View.GONE);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volume == 0) {
                closeSound.setVisibility(View.GONE);
                openSound.setVisibility(View.VISIBLE);
            }
        }

        // Returning false leaves every key unconsumed, so default handling still runs after the
        // dialog or icon change.
        return false;
    }

    @Override
    public void updateRssi(String address, int rssi) {

    }

    @Override
    public void onConnectedCallBack(String address) {
        // Hands off to the handler, which sends the auth payload one second later.
        Log.i("onConnectedCallBack", "onConnectedCallBack");
        Message msg = handler.obtainMessage(MSG_CONNECTED);
        handler.sendMessage(msg);
    }

    @Override
    public void onDisConnectedCallBack(String address) {
        // Records the link as down in preferences before the handler chooses between retry and
        // sensor fallback.
        SPUtil.put(org.xutils.x.app(), "IsbluetoothConnect", false);
        Message msg = handler.obtainMessage(MSG_DISCONNECTED);
        handler.sendMessage(msg);
    }

    @Override
    public void onNotify(String address, int characteristicId, byte[] data) {

    }

    @Override
    public void dyk(String address, byte[] data) {
        Log.i("dykk", Arrays.toString(data));
        if (data == null || data.length < 2 + 18) {
            return;
        }
        byte[] afterdata = new byte[18];
        System.arraycopy(data, 2, afterdata, 0, 18);
        for (int i = 0; i < 3; i++) {
            byte[] data4 = new byte[6];
            System.arraycopy(afterdata, i * 6, data4, 0, 6);
            int[] acceleratedSpeedInformation = Utils.testtoint(data4);
            L.i("dyk","开始写入数据."+Arrays.toString(acceleratedSpeedInformation));
            float valuesX = acceleratedSpeedInformation[0];
            float valuesY = acceleratedSpeedInformation[1];
            float valuesZ = acceleratedSpeedInformation[2];
            double x = (acceleratedSpeedInformation[0] / 200.0);
            double y =  (acceleratedSpeedInformation[1] / 200.0) ;
            double z = (acceleratedSpeedInformation[2] / 200.0);
            double accelerateNumber =113;
            float accelerateX = (float) (valuesX / accelerateNumber);
            float accelerateY = (float) (valuesY / accelerateNumber);
            float accelerateZ = (float) (valuesZ / accelerateNumber);
            L.i("dyk111","   tx:+++:  "+accelerateX+"   ty:+++:  "+accelerateY+"   tz:+++:  "+accelerateZ);
            processAcceleration(accelerateX, accelerateY, accelerateZ);

        }
    }

    @Override
    public void sendHistory(String address, int limit, List<byte[]> data) {

    }

    @Override
    public void onDeviceMessage(String address, byte[] data) {
        // Shorter messages are ignored because the status code is read from index 4.
        if (data == null || data.length < 5) {
            return;
        }
        if (CMD_ERROR_REPORT == data[0]) {
            byte code = data[4];
            // code is a signed byte, so values above 0x7F arrive negative; like indexes past the
            // table, they get the unknown-error text.
            String errorMessage = (code >= 0 && code < ERROR_MESSAGES.length) ? ERROR_MESSAGES[code] : "未知错误";
            L.i("蓝牙错误", "0x" + Integer.toHexString(data[1]) + " 错误指令: " + "0x" + Integer.toHexString(code) + ":" + errorMessage);
            // Code 0 means the bind succeeded. After a one-second delay, the device is recorded in
            // preferences, initfile runs, and MSG_BRACELET_READY is posted.
            if (code == 0) {
                //绑定成功
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //设备标识验证成功可以写入数据
                        if (code == 0) {
                            // The flag lets only the first successful reply act; it also routes
                            // later disconnects to the sensor fallback in the handler.
                            if (!bleDisconnected) {
                                SPUtil.put(org.xutils.x.app(), "BraceletBluetoothAddress",bluetoothdevice.getAddress());
                                SPUtil.put(org.xutils.x.app(), "isHaveBluetoothAddress", true);
                                peripheral.initfile();
                                bleDisconnected = true;
                                Message msg = handler.obtainMessage(MSG_BRACELET_READY);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }, 1000);
            } else if (code == 0x09) {
                //还没有登录，重新发送标识信息
                sendAuthKey();
            }
        }

    }

    @Override
    public void onSendImageAndFontsResult(int imgCRC, int ttfWfd, int ttfOfd) {

    }

    /**
     * Strips the colons from the phone adapter's address and writes its characters as bytes with
     * command 0x21.
     */
    public void sendBluetoothAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String result = bluetoothAdapter.getAddress().replace(":", "");
        byte[] itadata = result.getBytes();

        peripheral.write(16, 0x21, itadata);
    }

    /**
     * 发送开始运动的指令
     */
    public void sendStartCommand() {
        // Differs from sendStopCommand only in the payload byte, which is 1 here.
        peripheral.write_setData(0x00);
        byte value[] = new byte[]{0x01};
        peripheral.write(value.length, 0x71, value);
    }

    /**
     * 发送结束运动的指令
     */
    public void sendStopCommand() {
        byte bValue[] = new byte[]{0x00};
        peripheral.write_setData(0x00);
        peripheral.write(bValue.length, 0x71, bValue);
    }

    /**
     * 发送身份认证
     * 发送标识信息
     */
    public void sendAuthKey() {
        // Sent one second after connecting and again whenever the device answers with code 0x09. A
        // reply with code 0 completes binding.
        byte[] IdentificationInformation = new byte[]{
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        peripheral.write(IdentificationInformation.length, 0x24, IdentificationInformation);
    }

    //以下是加速度传感器计步数据处理方法
    private double[] curveOne = {57.0, 5931.835505, -16.64449, -16.577452, -16.845604, -16.893488, -16.366762, -15.102624,
            -13.656527, -12.679692, -12.191275, -11.300632, -10.189722, -8.418014, -6.3302693, -4.3957543, -3.4955344,
            -4.1946416, -5.1906295, -4.050989, -2.7868507, -2.135628, -1.7429788, -1.4269443, -0.9576807, -0.50757074,
            -0.32561144, -0.49799395, -0.8523358, -1.0821792, -1.0247183, -0.9864111, -1.4748282, -2.2218192,
            -2.8060043, -3.3039982, -4.185065, -5.449203, -6.531382, -7.201759, -7.565677, -8.42759, -9.471462,
            -10.658986, -11.33894, -11.951855, -11.980585, -11.731588, -11.779472, -12.334928, -13.982138, -16.117765,
            -16.759413, -17.707516, -18.50239, -18.377892, -16.989256};
    private double[] curveTwo = {57.0, 4388.299704, -1.3024458, -3.122039, -4.060566, -4.4244847, -6.291962, -8.561666,
            -10.630256, -12.191275, -13.321339, -13.512875, -13.972561, -14.346057, -13.800179, -13.445837, -13.187263,
            -12.0093155, -9.854534, -6.933608, -6.4739213, -6.38773, -5.947197, -5.6886234, -5.48751, -5.2002063,
            -4.510676, -3.7541082, -3.763685, -4.012682, -4.261679, -4.6926355, -4.903325, -5.2385135, -6.2823853,
            -7.8625584, -9.184157, -9.825804, -10.793061, -12.095507, -13.493721, -14.020445, -13.378799, -12.545617,
            -11.932701, -11.425131, -10.515334, -9.270349, -7.6710224, -6.6079965, -5.45878, -2.7389667, 0.35434186,
            3.3423057, 5.0182467, 6.6846113, 7.4986396};
    private double[] curveThree = {57.0, 9150.494911, -12.804191, -10.812215, -9.097966, -7.422025, -5.085284, -3.1028855,
            -1.4173675, 1.3024458, 5.056554, 7.785944, 9.040505, 10.180145, 10.342952, 9.911995, 9.165004, 10.486604,
            13.934254, 16.22311, 14.700398, 14.5759, 16.021997, 17.78413, 18.55985, 18.215086, 17.851168, 18.569427,
            19.057846, 19.297266, 19.278112, 19.009962, 19.086576, 19.306843, 19.249382, 18.157625, 16.721106, 15.50485,
            14.805743, 13.733141, 12.162544, 10.189722, 8.456321, 7.4986396, 6.215348, 3.5242648, 0.37349546, -1.685518,
            -2.030283, -2.231396, -5.4204726, -9.950302, -11.951855, -12.612655, -13.752295, -13.397953, -12.162544};
    /**
     * 0 while waiting for the magnitude to fall after a peak, 1 while waiting for it to rise
     * again.
     */
    private int phase = 0;
    SmoothingBuffer filterA = new SmoothingBuffer();
    SmoothingBuffer filterB = new SmoothingBuffer();
    SmoothingBuffer filterC = new SmoothingBuffer();
    SmoothingBuffer filterD = new SmoothingBuffer();
    private int speedLevel = 1;
    private double ratio = 0.59;
    private int sensorDelay = 3;
    private int count = 0;
    private double sums1 = 0;
    private double sums2 = 0;
    private double sums3 = 0;
    private int counter = 0;
    private double px = 0;
    private double py = 0;
    private double mx = 0;
    private int idleCount = 0;

    /**
     * Magnitude of the previous sample; comparing it with the current one gives the slope that
     * drives the phase changes.
     */
    private float prevMagnitude = 0;
    private float magnitude = 0;
    private int mode2 = 1;
    /**
     * Reps counted in this run; onCompletion resets it along with the other counters.
     */
    private int completedCount=0;

    /**
     * Registered at SENSOR_DELAY_NORMAL; it passes raw accelerometer axes to the same routine the
     * bracelet samples use.
     */
    public SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float valuesX = values[0];
            float valuesY = values[1];
            float valuesZ = values[2];
            processAcceleration(valuesX, valuesY, valuesZ);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Counts a rep when the summed magnitude, while above accleValue, falls after a peak and later
     * rises again, with the gap between those moments longer than time3 and no more than 4000 ms.
     * Example with time3 400: time1 at 1000 and time2 at 2600 give 1600 ms, so the rep counts and
     * scores calcScore(1600, 2000) = 90.
     */
    public void processAcceleration(float valuesX, float valuesY, float valuesZ) {
        prevMagnitude = magnitude;
        //Math.abs求绝对值
        magnitude = Math.abs(valuesX) + Math.abs(valuesY) + Math.abs(valuesZ);
        //超过阈值时检测波峰波谷
        if (magnitude > accleValue) {
            // The first falling sample above the threshold marks the start of the timed gap.
            if (phase == 0 && magnitude < prevMagnitude) {
                time1 = System.currentTimeMillis();
                phase = 1;
            }
            // A rising sample above the threshold ends the gap.
            if (phase == 1 && magnitude > prevMagnitude) {
                time2 = System.currentTimeMillis();
                Log.i("time2 - time1",(time2 - time1 )+" .."+magnitude);
                // A reading above 41 counts as a spike; the second spike in one rep drops it
                // without scoring.
                if(magnitude>41){
                    breakCount++;
                    if (breakCount > 1) {
                        phase=0;
                        breakCount = 0;
                        return;
                    }
                }
                if (time2 - time1 > 4000) {
                    //超时不计数，直接清零
                    phase = 0;
                } else {
                    // A gap of time3 or less leaves phase at 1, so a later rising sample can still
                    // complete the rep.
                    if (time2 - time1 > time3) {
                        phase = 0;
                        completedCount++;
                        breakCount = 0;
                        if(T.numMedia!=null)
                            T.numMedia.release();
                        // Scores the gap against the move's standard interval; the score and
                        // running totals are read later by progressUpdater and onCompletion.
                        velocity_num= calcScore(time2 - time1, intervalMs);
                        Log.i("testperfectscore",velocity_num+"");
                        sumVelocity= sumVelocity+velocity_num;
                        sumCount++;
                        lastupdatetime = System.currentTimeMillis();
                        Message msg = new Message();
                        msg.what = 1;
                        // Carries the current video position so the handler can move the bar to
                        // match this rep.
                        msg.arg1 = videoView.getCurrentPosition();
                        Log.i("getCurrentPosition()",videoView.getCurrentPosition()+"");
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Turns a 0-to-1 ratio into a score and plays a clip by the remaining gap. Example: 0.59 gives
     * 59 + 10 = 69 and a gap of 41, which plays the first clip. 0.92 gives 92 + 5 = 97 and a gap
     * of about 8, which plays the fourth. 1.0 gives 100 and a gap of 0, which plays the fifth.
     */
    private int scoreFromRatio(double ratio, double avg) {
        // ratio 0..1 with 1 best
        double perfect=100*(1-ratio);
        int s = (int) (100 * ratio);
        if (s < 90){
            s += 10;
        }
        if (s > 90 && s < 95){
            s += 5;
        }
        if(perfect ==0){
           T.playMp3(getCountSoundRes(5));
        }else if(perfect <10){
            T.playMp3(getCountSoundRes(4));
        }else if(perfect <20){
            T.playMp3(getCountSoundRes(3));
        }else if(perfect <40){
            T.playMp3(getCountSoundRes(2));
        }else if(perfect <99){
            T.playMp3(getCountSoundRes(1));
        }else {
            T.playMp3(getCountSoundRes(1));
        }
        return s;
    }
    /**
     * Fixed 500-slot circular buffer in which each added value is replaced by the mean of the
     * newest seven slots, so earlier smoothed values feed into later ones.
     */
    public class SmoothingBuffer{
        double [] buffer;
        int size;
        int head;

        public SmoothingBuffer() {
            this.size = 500;
            this.head = 0;
            buffer = new double[size];

        }

        /**
         * x counts back from the newest slot, with x = 0 being the latest, and wraps past index 0.
         * Example: head 2 and x 3 read buffer[498]. x must stay below size.
         */
        public double valueAt(int x){
            return head-x-1<0?buffer[size+head-x-1]:buffer[head-x-1];
        }

        /**
         * Stores the raw value, advances head with wraparound, then overwrites that slot with the
         * seven-slot mean. Example: the first add of 7 to an empty buffer sums 7 + six zeros and
         * stores 1.0.
         */
        public void add(double value){
            buffer[head] = value;
            head++;
            if (head == size){
                head = 0;
            }
            int len = 7;
            double sum = 0;
            for (int i=0; i<len; i++){
                sum += valueAt(i);
            }
            // When head has just wrapped to 0, the newest slot is the last index, not head - 1.
            if(head==0){
                buffer[size-1] = sum / len;
            }else {
                buffer[head-1] = sum / len;
            }
        }
    }
}
