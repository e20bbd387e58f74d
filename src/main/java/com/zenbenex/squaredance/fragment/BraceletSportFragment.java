package com.zenbenex.squaredance.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.activity.BlueToothBraceletActivity;
import com.zenbenex.squaredance.activity.PerfactCoinActivity;
import com.zenbenex.squaredance.activity.ShareRandomCoinActivity;
import com.zenbenex.squaredance.activity.ShareScoreActivity;
import com.zenbenex.squaredance.bean.GetHCoinRequestJson;
import com.zenbenex.squaredance.bean.InsertUserInfo;
import com.zenbenex.squaredance.bean.InsertUserJson;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.L;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.ui.diyprogressbar.CBProgressBar;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.Utils;
import com.zenbenex.squaredance.utils.XUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 戴手环跳操：依次播放计划里每个动作的视频，手环上传的加速度数据按波峰波谷计次并评分，
 * 全部完成后上传积分（测试模式只显示得分）。
 * Lives in BlueToothBraceletActivity, which passes the saved bracelet address; the rep detection
 * and scoring follow TestSportActivity/StartSportFragment, the upload and the screens after it
 * follow VideoViewActivity.
 */
public class BraceletSportFragment extends Fragment implements CallbackContext, View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "BraceletSportFragment";
    private static final int CMD_STATUS = 0x21;
    /** 握手（登录）密钥，和首页、搜索页发送的一致 */
    private static final byte[] HANDSHAKE_KEY = {1, 35, 69, 103, -119, -85, -51, -17,
            -2, -36, -70, -104, 118, 84, 50, 16};
    /** 手环原始数据除以这个数后与手机传感器同一量级 */
    private static final double BRACELET_SCALE = 113;
    /** 参与检测的最小加速度和 */
    private static final float THRESHOLD = 19;

    private VideoView videoView;
    private TextView nameText;
    private TextView pageText;
    private TextView countText;
    private TextView scoreText;
    private TextView pauseButton;
    private TextView soundOnText;
    private TextView soundOffText;
    private CBProgressBar progressBar;
    private LoadingDialog connectingDialog;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Peripheral peripheral;
    private List<SportListDBInfo> sportList;
    private boolean testMode;
    private String token;

    /** 手环已登录 */
    private boolean ready = false;
    /** 运动已开始 */
    private boolean started = false;
    private boolean paused = false;
    private int volume = 0;
    /** 断线后自动重连的次数，握手成功后清零 */
    private int reconnectCount = 0;

    private int currentIndex = 0;
    private int targetCount;
    private float intervalMs;
    private long minRepMs;
    private int repCount;
    private int repScoreSum;
    private int[] perfects;
    private int[] longtimes;
    private int totalScore;
    private String uploadJson;

    // 波峰波谷检测的状态
    private float prevMagnitude = 0;
    private float magnitude = 0;
    private int phase = 0;
    private int breakCount = 0;
    private long peakTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bracelet_sport, container, false);
        videoView = (VideoView) view.findViewById(R.id.vv_braceletsport);
        nameText = (TextView) view.findViewById(R.id.tv_braceletsport_name);
        pageText = (TextView) view.findViewById(R.id.tv_braceletsport_page);
        countText = (TextView) view.findViewById(R.id.tv_braceletsport_count);
        scoreText = (TextView) view.findViewById(R.id.tv_braceletsport_score);
        pauseButton = (TextView) view.findViewById(R.id.tv_braceletsport_pause);
        soundOnText = (TextView) view.findViewById(R.id.tv_braceletsport_sound_on);
        soundOffText = (TextView) view.findViewById(R.id.tv_braceletsport_sound_off);
        progressBar = (CBProgressBar) view.findViewById(R.id.cb_braceletsport_progress);
        ((RelativeLayout) view.findViewById(R.id.rl_braceletsport_back)).setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        soundOnText.setOnClickListener(this);
        soundOffText.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        progressBar.setRenderRate(0);
        progressBar.updateProgress(0);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // SportListActivity 的“测试”按钮带 test 参数进来，测试不上传积分
        testMode = "test".equals(getActivity().getIntent().getStringExtra("test"));
        token = SPUtil.getString(x.app(), "token");
        try {
            sportList = ((XutilsApplication) x.app()).getDbManager().findAll(SportListDBInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (sportList == null || sportList.isEmpty()) {
            T.toast("请先选择运动方案");
            getActivity().finish();
            return view;
        }
        perfects = new int[sportList.size()];
        longtimes = new int[sportList.size()];
        showMovement(0);
        connectBracelet(getArguments().getString("BraceletBluetoothAddress"));
        return view;
    }

    /**
     * 连接手环；已连接时直接开始，否则连上并握手成功后开始
     */
    private void connectBracelet(String address) {
        peripheral = Peripheral.getInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), false);
        peripheral.setOnCallbackListent(this);
        if (peripheral.isConnected()) {
            onBraceletReady();
        } else {
            connectingDialog = new LoadingDialog(getActivity(), "正在连接蓝牙手环");
            connectingDialog.show();
            peripheral.connect(getActivity());
        }
    }

    private void onBraceletReady() {
        ready = true;
        reconnectCount = 0;
        SPUtil.put(x.app(), "IsbluetoothConnect", true);
        if (connectingDialog != null) {
            connectingDialog.close();
        }
        if (!started) {
            startCountdown();
        } else if (!paused) {
            // 断线重连后继续接收数据
            sendStartCommand();
        }
    }

    /**
     * 播放 ready go 提示音，2 秒后开始第一个动作
     */
    private void startCountdown() {
        started = true;
        // create() answers null when the clip cannot be opened
        MediaPlayer readyPlayer = MediaPlayer.create(x.app(), R.raw.readygo);
        if (readyPlayer != null) {
            readyPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            readyPlayer.start();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playMovement(0);
            }
        }, 2000);
    }

    /**
     * 显示动作名称、序号和目标次数，清空本动作的计数
     */
    private void showMovement(int index) {
        currentIndex = index;
        SportListDBInfo info = sportList.get(index);
        String name = info.getName().substring(3);
        nameText.setText(name);
        pageText.setText((index + 1) + "/" + sportList.size());
        targetCount = info.getNum();
        // 间隔为 0 时按 2000ms 计算，避免评分时除以 0
        intervalMs = info.getInterval() == 0 ? 2000 : info.getInterval();
        if (name.equals("体侧运动1") || name.equals("体侧运动2")) {
            minRepMs = 1700;
        } else if (name.equals("斜向后撤箭步蹲") || name.equals("背手侧压颈")) {
            minRepMs = 1000;
        } else if (name.equals("腿肌伸展")) {
            minRepMs = 1900;
        } else {
            minRepMs = 600;
        }
        repCount = 0;
        repScoreSum = 0;
        phase = 0;
        breakCount = 0;
        countText.setText("已完成" + repCount + "/" + targetCount);
        scoreText.setText("完美度得分: 0分");
        progressBar.updateProgress(0);
    }

    private void playMovement(int index) {
        showMovement(index);
        String gif = sportList.get(index).getGif();
        File videoFile = new File(Environment.getExternalStorageDirectory() + "/squaredance/"
                + gif.substring(gif.lastIndexOf("/") + 1));
        videoView.setVideoPath(videoFile.getAbsolutePath());
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
        if (peripheral.isConnected() && !paused) {
            sendStartCommand();
        }
    }

    /**
     * 每 500ms 按视频播放位置刷新进度
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            if (duration > 0) {
                progressBar.updateProgress(videoView.getCurrentPosition() * 100 / duration);
            }
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!paused) {
            mp.start();
        }
    }

    /**
     * 一个动作的视频播完：记下该动作的得分和时长，进入下一个动作或结束
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // 次数不足目标时按目标次数平均，少做的次数拉低得分
        perfects[currentIndex] = repScoreSum / Math.max(Math.max(repCount, targetCount), 1);
        longtimes[currentIndex] = mp.getDuration() / 1000;
        if (currentIndex < sportList.size() - 1) {
            T.toast("开始下一个动作");
            playMovement(currentIndex + 1);
        } else {
            finishSport();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        T.toast(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "媒体服务终止" : "视频播放失败");
        return true;
    }

    private void finishSport() {
        handler.removeCallbacks(progressUpdater);
        progressBar.updateProgress(100);
        if (peripheral.isConnected()) {
            sendStopCommand();
        }
        started = false;
        int sum = 0;
        for (int perfect : perfects) {
            sum += perfect;
        }
        totalScore = sum / perfects.length;
        SPUtil.put(x.app(), "oneperfectscore", totalScore);
        SPUtil.put(x.app(), "fperfectscore", totalScore);
        T.toast("运动完成");
        if (testMode) {
            Intent intent = new Intent(getActivity(), PerfactCoinActivity.class);
            intent.putExtra("perfectscore", totalScore);
            startActivity(intent);
            getActivity().finish();
        } else {
            uploadScore();
        }
    }

    /**
     * 上传积分：未登录或不在 08:00-17:59 时直接去分享页
     */
    private void uploadScore() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (token == null || token.equals("") || hour < 8 || hour >= 18) {
            openScreen(new Intent(getActivity(), ShareScoreActivity.class));
            return;
        }
        List<InsertUserInfo> list = new ArrayList<InsertUserInfo>();
        for (int i = 0; i < sportList.size(); i++) {
            InsertUserInfo info = new InsertUserInfo();
            info.setMid(sportList.get(i).getId());
            info.setPerfect(perfects[i]);
            info.setLongtime(longtimes[i]);
            list.add(info);
        }
        InsertUserJson insertUserJson = new InsertUserJson();
        insertUserJson.setToken(token);
        insertUserJson.setType(1);
        // 积分为完美度的 40%，与视频跳操（完美度 80 记 32 分）一致
        insertUserJson.setIntegral(Math.round(totalScore * 40 / 100f));
        insertUserJson.setList(list);
        insertUserJson.setId(SPUtil.getInt(x.app(), "sportId"));
        insertUserJson.setPerfect(totalScore);
        uploadJson = new Gson().toJson(insertUserJson);
        postIntegral();
    }

    private void postIntegral() {
        XUtil.md5IntegralPost("/InsertGCWIntegral", new HashMap<String, Object>(), uploadCallback, T.getIMEI(), uploadJson);
    }

    private Callback.CommonCallback<String> uploadCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Log.i(TAG, result);
            // 上传期间已退出页面时不再跳转
            if (!isAdded()) {
                return;
            }
            GetHCoinRequestJson bean = new Gson().fromJson(result, GetHCoinRequestJson.class);
            if (bean.getCode() != 200) {
                openScreen(new Intent(getActivity(), ShareScoreActivity.class));
                return;
            }
            CleanCache.cleanSportCache();
            // 记录本次上传所在的日期和时间段（上午 1，下午 2），MainActivity 据此判断是否重置
            Calendar calendar = Calendar.getInstance();
            int sign = calendar.get(Calendar.HOUR_OF_DAY) < 12 ? 1 : 2;
            SPUtil.put(x.app(), "total_jd", sign == 2 && SPUtil.getInt(x.app(), "total_jd") != 0 ? 2 : 1);
            SPUtil.put(x.app(), "stopAppDate", calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH));
            SPUtil.put(x.app(), "stopAppSign", sign);
            int hcoin = bean.getData().getHcoin();
            if (hcoin != 0) {
                Intent intent = new Intent(getActivity(), ShareRandomCoinActivity.class);
                intent.putExtra("hCoin", hcoin + "");
                openScreen(intent);
            } else {
                openScreen(new Intent(getActivity(), ShareScoreActivity.class));
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (!isAdded()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示");
            builder.setMessage("积分未上传成功，需要重新上传吗？");
            builder.setCancelable(false);
            builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    postIntegral();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            builder.create().show();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    private void openScreen(Intent intent) {
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        AudioManager audioManager = ((BlueToothBraceletActivity) getActivity()).audioManager;
        switch (v.getId()) {
            case R.id.rl_braceletsport_back:
                showExitDialog();
                break;
            case R.id.tv_braceletsport_pause:
                if (paused) {
                    resumeSport();
                } else {
                    pauseSport();
                }
                break;
            case R.id.tv_braceletsport_sound_on:
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                onVolumeMuted();
                break;
            case R.id.tv_braceletsport_sound_off:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume > 0 ? volume : 7, 0);
                onVolumeAudible();
                break;
        }
    }

    private void pauseSport() {
        if (!started || paused) {
            return;
        }
        paused = true;
        pauseButton.setText("继续");
        videoView.pause();
        if (peripheral.isConnected()) {
            sendStopCommand();
        }
    }

    private void resumeSport() {
        paused = false;
        pauseButton.setText("暂停");
        videoView.start();
        if (peripheral.isConnected()) {
            sendStartCommand();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定退出运动吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 系统音量大于 0：显示“声音开”
     */
    public void onVolumeAudible() {
        soundOnText.setVisibility(View.VISIBLE);
        soundOffText.setVisibility(View.GONE);
    }

    /**
     * 系统音量为 0：显示“静音”
     */
    public void onVolumeMuted() {
        soundOnText.setVisibility(View.GONE);
        soundOffText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 离开页面时暂停运动
        pauseSport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (connectingDialog != null) {
            connectingDialog.close();
        }
        if (peripheral != null && peripheral.isConnected() && started) {
            sendStopCommand();
        }
        videoView.stopPlayback();
    }

    /**
     * 发送开始运动（实时上传加速度）的指令
     */
    private void sendStartCommand() {
        peripheral.write_setData(0x00);
        byte[] value = new byte[]{0x01};
        peripheral.write(value.length, 0x71, value);
    }

    /**
     * 发送结束运动的指令
     */
    private void sendStopCommand() {
        peripheral.write_setData(0x00);
        byte[] value = new byte[]{0x00};
        peripheral.write(value.length, 0x71, value);
    }

    private void sendHandshake() {
        peripheral.write(HANDSHAKE_KEY.length, 0x24, HANDSHAKE_KEY);
    }

    /**
     * 波峰到波谷的时间在 minRepMs 与 4000ms 之间记一次，按与动作间隔的偏差评分；
     * 连续两次超过 41 的剧烈晃动作废本次。
     */
    private void processAcceleration(float valuesX, float valuesY, float valuesZ) {
        prevMagnitude = magnitude;
        magnitude = Math.abs(valuesX) + Math.abs(valuesY) + Math.abs(valuesZ);
        if (magnitude <= THRESHOLD) {
            return;
        }
        if (phase == 0 && magnitude < prevMagnitude) {
            peakTime = System.currentTimeMillis();
            phase = 1;
        }
        if (phase == 1 && magnitude > prevMagnitude) {
            long duration = System.currentTimeMillis() - peakTime;
            if (magnitude > 41) {
                breakCount++;
                if (breakCount > 1) {
                    phase = 0;
                    breakCount = 0;
                    return;
                }
            }
            if (duration > 4000) {
                phase = 0;
            } else if (duration > minRepMs) {
                phase = 0;
                breakCount = 0;
                int score = calculateScore(duration, intervalMs);
                repCount++;
                repScoreSum += score;
                countText.setText("已完成" + repCount + "/" + targetCount);
                scoreText.setText("完美度得分: " + score + "分");
            }
        }
    }

    /**
     * 偏差 10% 以内 100 分，之后每多 1% 少 1 分（110 减偏差），偏差过大记 10 分；按分段播放提示音
     */
    private int calculateScore(float elapsed, float interval) {
        int score = 10;
        float ratio = Math.abs(elapsed - interval) / interval * 100;
        if (ratio <= 10) {
            score = 100;
        } else if (ratio <= 100) {
            score = (int) (110 - ratio);
        }
        int band;
        if (ratio <= 10) {
            band = 5;
        } else if (ratio <= 20) {
            band = 4;
        } else if (ratio <= 30) {
            band = 3;
        } else if (ratio <= 50) {
            band = 2;
        } else {
            band = 1;
        }
        if (T.numMedia != null) {
            T.numMedia.release();
        }
        T.playMp3(getSoundResId(band));
        return score;
    }

    private int getSoundResId(int band) {
        switch (band) {
            case 1:
                return R.raw.one;
            case 2:
                return R.raw.two;
            case 3:
                return R.raw.three;
            case 4:
                return R.raw.four;
            default:
                return R.raw.five;
        }
    }

    @Override
    public void updateRssi(String address, int rssi) {
    }

    @Override
    public void onConnectedCallBack(String address) {
        // 连接 1 秒后发送握手
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendHandshake();
            }
        }, 1000);
    }

    @Override
    public void onDisConnectedCallBack(String address) {
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = false;
                if (!isAdded()) {
                    return;
                }
                // 最多自动重连两次，之后只提示
                if (reconnectCount < 2) {
                    reconnectCount++;
                    T.toast("蓝牙手环已断开连接，正在重新连接");
                    peripheral.connect(getActivity());
                } else {
                    if (connectingDialog != null) {
                        connectingDialog.close();
                    }
                    T.toast("蓝牙手环已断开连接");
                }
            }
        });
    }

    @Override
    public void onNotify(String address, int sportType, byte[] value) {
    }

    /**
     * 手环的加速度帧：2 字节头加三组 6 字节的 x/y/z
     */
    @Override
    public void dyk(String address, byte[] data) {
        if (data == null || data.length < 20) {
            return;
        }
        final float[] samples = new float[9];
        for (int i = 0; i < 3; i++) {
            byte[] sample = new byte[6];
            System.arraycopy(data, 2 + i * 6, sample, 0, 6);
            int[] xyz = Utils.testtoint(sample);
            for (int j = 0; j < 3; j++) {
                samples[i * 3 + j] = (float) (xyz[j] / BRACELET_SCALE);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || paused) {
                    return;
                }
                for (int i = 0; i < 3; i++) {
                    processAcceleration(samples[i * 3], samples[i * 3 + 1], samples[i * 3 + 2]);
                }
            }
        });
    }

    @Override
    public void sendHistory(String address, int dataType, List<byte[]> dataList) {
    }

    /**
     * 0x21 状态回复：0 为握手成功，0x09 为还未登录需重新握手
     */
    @Override
    public void onDeviceMessage(String address, byte[] data) {
        if (data == null || data.length < 5 || data[0] != CMD_STATUS) {
            return;
        }
        L.i(TAG, "0x" + Integer.toHexString(data[1]) + " 状态: 0x" + Integer.toHexString(data[4]));
        if (data[4] == 0x00 && !ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBraceletReady();
                }
            });
        } else if (data[4] == 0x09) {
            sendHandshake();
        }
    }

    @Override
    public void onSendImageAndFontsResult(int type, int sendFileState, int sendFonts) {
    }
}
