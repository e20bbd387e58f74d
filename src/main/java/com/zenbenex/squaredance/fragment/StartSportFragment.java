/*
 * Runs one page of a multi-page exercise session shown in StartSportActivity's ViewPager, counting
 * either arm swings from the accelerometer (sport type 1) or elapsed seconds from a Timer (sport
 * type 3). The sensor listener and the TimerTask send messages to uiHandler, which updates the
 * progress views, saves each sport's result in SPUtil under keys built from the sport name, and
 * then either moves the pager to the next page or, on the last page, uploads the score through
 * uploadScore and uploadCallback. Pages share state through static fields here and in
 * StartSportActivity: running score totals, the media players, the keepPlaying flag and the
 * "shakeCount" and "newcurrentPage" preferences used to resume a session. The page label
 * currentPage has the form "i/n", and several steps compare i with n to decide whether this is the
 * final page.
 */
package com.zenbenex.squaredance.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.activity.StartSportActivity;
import com.zenbenex.squaredance.bean.InsertUserInfo;
import com.zenbenex.squaredance.bean.InsertUserJson;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.ui.AnimDownloadProgressButton;
import com.zenbenex.squaredance.ui.diyprogressbar.CBProgressBar;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class StartSportFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set true in onCreateView and false in onStop; the delayed auto-start runnables check it, so
     * a start queued before the fragment stopped does nothing.
     */
    public static Boolean keepPlaying = true;
    public static Boolean stopRequested = false;
    private View rootView;
    private SportListDBInfo sportInfo;
    private Chronometer chronometer;
    private AnimDownloadProgressButton totalProgressButton;
    /**
     * Despite the names, clicking stopButton (bt_stop_sport) starts or resumes the exercise and
     * clicking startButton (bt_start_sport) pauses it; each handler swaps the two buttons'
     * visibility so only the useful one shows.
     */
    private Button stopButton;
    private Button startButton;
    private ImageView musicOnIcon;
    private ImageView musicOffIcon;
    private TextView statusText;
    private CBProgressBar progressBar;
    private TextView countText;
    private int refreshCount = 0;
    /**
     * Swings counted on this page; onClick restores it from the "shakeCount" preference before
     * counting, and it is written back on pause, stop and destroy so an interrupted page continues
     * from the same count.
     */
    private int shakeCount = 0;
    public int reservedCount = 0;
    /**
     * Goal for the page, set when counting starts: the number of swings from sportInfo.getNum()
     * for type 1, or the interval in whole seconds for type 3, e.g. 30000 ms gives 30.
     */
    public int targetCount = 0;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Tick counter for timed sports; the TimerTask post-increments it, so the first message, one
     * second after start, carries 0.
     */
    private int elapsedSeconds = 0;
    private long timerDelay = 1000;
    private long timerPeriod = 1000;
    private ImageView headerImage;
    private ImageView backImage;
    private TextView groupNameText;
    public static String sportName;
    private int dateSeed;
    public static int sportStatus = 1;
    public static int sportType;
    /**
     * Lower bound on |x|+|y|+|z| for a sample to count; at rest gravity alone gives a sum of at
     * least about 9.8 m/s², so 19 needs roughly twice that.
     */
    private float thresholdValue = 19.0f;
    private long lastShakeTime = 0;
    /**
     * Minimum time in ms from the start of a dip to the following rise for a swing to count;
     * onClick sets 1700 for the two side-bend titles and 1400 for all others.
     */
    private long shakeInterval = 1400;
    private int stepBase = 0;
    /**
     * Target swing duration in ms that calculateScore measures against; onCreateView uses the
     * sport's interval, or 2000 when the interval is 0.
     */
    private float intervalMs;
    public SensorManager sensorManager;
    private boolean sensorRegistered = false;
    /**
     * Counts rises that peak above 41; a second such rise without a counted swing in between
     * discards the swing and resets the detector.
     */
    private int shakeStreak = 0;
    /**
     * Starts at 0 and is the divisor for averageScore.
     */
    private int roundCount = 0;
    private boolean counting;
    private int lastScore;
    private float averageScore;
    private int scoreSum = 0;
    private float prevMagnitude = 0;
    private float curMagnitude = 0;
    /**
     * 0 while waiting for the magnitude to start falling, 1 after stepStartTime is taken and a
     * rise is awaited.
     */
    private int swingPhase = 0;
    private long stepStartTime;
    private long stepEndTime;
    public String currentPage;
    /**
     * Points to the most recently created page; each onCreateView overwrites it.
     */
    public static StartSportFragment instance = null;
    private int sampleCount = 1;
    public MediaPlayer musicPlayer;
    /**
     * Static so the ready, background and effect players outlive a single page; bgPlayer in
     * particular keeps playing while the pager changes pages and is released only when the
     * activity finishes.
     */
    public static MediaPlayer readyPlayer;
    public static MediaPlayer bgPlayer;
    public static MediaPlayer effectPlayer;
    /**
     * Turns accelerometer samples into counted swings: a swing is a fall in summed magnitude
     * followed by a rise, both above thresholdValue, whose gap lies between shakeInterval and 4000
     * ms; each counted swing is scored and reported to uiHandler.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x_value = event.values[0];
            float y_value = event.values[1];
            float z_value = event.values[2];
            sampleCount++;
            Log.i("resultc", sampleCount + "");
            prevMagnitude = curMagnitude;
            // Sum of absolute axis values, not the vector length; a sample of (3, 4, 12) gives 19,
            // which does not exceed the threshold and is ignored.
            curMagnitude = Math.abs(x_value) + Math.abs(y_value) + Math.abs(z_value);
            // Samples are ignored until onClick sets counting, and also once shakeCount reaches
            // targetCount.
            if (curMagnitude > thresholdValue && counting) {
                // 未达到目标次数时继续计数
                if (shakeCount < targetCount) {
                    // A falling magnitude marks the start of a swing.
                    if (swingPhase == 0 && curMagnitude < prevMagnitude) {
                        stepStartTime = System.currentTimeMillis();
                        swingPhase = 1;
                    }
                    // A rising magnitude after the dip ends the swing and is judged by its
                    // duration.
                    if (swingPhase == 1 && curMagnitude > prevMagnitude) {
                        stepEndTime = System.currentTimeMillis();
                        Log.i("time2 - time1", stepEndTime - stepStartTime + " .." + curMagnitude);
                        // The first strong peak over 41 is tolerated; a second consecutive one
                        // aborts this swing without counting it.
                        if (curMagnitude > 41) {
                            shakeStreak++;
                            if (shakeStreak > 1) {
                                shakeStreak = 0;
                                swingPhase = 0;
                                return;
                            }
                        }
                        // Gaps over 4000 ms are discarded; gaps of shakeInterval or less leave
                        // swingPhase at 1 with the same start time, so a later rise of the same
                        // swing can still be counted once enough time has passed.
                        if (((stepEndTime - stepStartTime) > 4000)) {
                            swingPhase = 0;
                        } else if (((stepEndTime - stepStartTime) > shakeInterval)) {
                            swingPhase = 0;
                            shakeCount++;
                            shakeStreak = 0;
                            // Releases any clip left in T.numMedia before calculateScore starts
                            // another one.
                            if (T.numMedia != null) {
                                T.numMedia.release();
                            }
                            // The measured gap is scored against the target interval, e.g. 2300 ms
                            // against 2000 ms scores 95.
                            lastScore = calculateScore((stepEndTime - stepStartTime), intervalMs);
                            // modeRunning holds the score total of the whole session across pages;
                            // the division reads modeStarted before it is incremented below.
                            StartSportActivity.modeRunning = StartSportActivity.modeRunning + lastScore;
                            totalScore = StartSportActivity.modeRunning / StartSportActivity.modeStarted;
                            totalScoreInt = (int) totalScore;

                            // Stores the session average, truncated to int, under
                            // "oneperfectscore".
                            SPUtil.put(getActivity(), "oneperfectscore", totalScoreInt);
                            scoreSum = scoreSum + lastScore;
                            roundCount = roundCount + 1;
                            StartSportActivity.modeStarted = StartSportActivity.modeStarted + 1;
                            countText.setText("完美度得分: " + lastScore + "分");
                            lastShakeTime = System.currentTimeMillis();
                            // what = 1 selects the swing branch of uiHandler; arg1 carries the new
                            // count.
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = shakeCount;
                            uiHandler.sendMessage(message);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private int totalScoreInt;
    /**
     * Session score used for the upload and for sharing; set from the sensor path, or fixed to 70
     * when a timed sport ends the session.
     */
    private float totalScore;
    private String token;
    private DbManager dbManager;
    /**
     * Pager index saved by a previous onDestroy under "newcurrentPage"; 0 means the session starts
     * from the first page.
     */
    private int savedPage;
    private int savedItemIndex;
    /**
     * Starts true, so setUserVisibleHint calls that arrive before onCreateView (which sets it
     * false) skip the branches that touch views.
     */
    private boolean finished = true;
    /**
     * Every SportListDBInfo row, loaded in onCreateView; uploadScore builds one InsertUserInfo per
     * row.
     */
    private List<SportListDBInfo> sportList = new ArrayList<>();
    /**
     * Request body built by uploadScore and kept so retryUpload can send the same body again.
     */
    private String requestJson;
    /**
     * Receives messages from the Timer thread (what 0) and from the sensor callback (what 1) and
     * does all the view updates, saving and page changes.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Timed sports: arg1 is the second number before the increment, so with a target
                // of 30 the message with arg1 30 arrives about 31 s after the start.
                case 0:
                    if (msg.arg1 == targetCount) {
                        chronometer.stop();
                        if (T.numMedia != null && sportType == 3) {
                            T.stopMp3();
                        }
                        cancelTimer();
                        statusText.setText("已完成");
                        // Marks the sport done with "1" and saves the chronometer text, which
                        // uploadScore later turns into seconds.
                        SPUtil.put(x.app(), sportInfo.getName(), "1");
                        SPUtil.put(x.app(), sportInfo.getName() + "totalTime", chronometer.getText().toString());
                        finished = true;
                        // Timed sports always record a perfect score of 70.
                        SPUtil.put(x.app(), sportInfo.getName() + "perfectscore", 70);
                        // Requires a label of the form "i/n" with a single-digit i at index 0 and
                        // "/" at index 1; "5/5" means this is the last page.
                        if (Integer.parseInt(currentPage.substring(0, 1)) == Integer.parseInt(currentPage.substring(2))) {
                            Log.i("duandian1", Integer.parseInt(currentPage.substring(0, 1))+"");
                            Log.i("duandian2", Integer.parseInt(currentPage.substring(2))+"");
                            // Turning isEnabled off stops onDestroy from saving a resume index,
                            // and "newcurrentPage" 0 makes the next session start at the first
                            // page.
                            StartSportActivity.isEnabled = false;
                            SPUtil.put(x.app(), "newcurrentPage", 0);

                            lastScore = 70;
                            totalScore = 70;
                            uploadScore();
                        } else {
                            // Labels are one more than pager indices (see the "newcurrentPage"
                            // check in onCreateView), so passing the label number i selects the
                            // following page.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("isplay",savedPage+"");
                                    Log.i("nextpager", Integer.parseInt(currentPage.substring(0, 1)) + "");
                                    StartSportActivity.instance.viewPager.setCurrentItem(Integer.parseInt(currentPage.substring(0, 1)), false);
                                }
                            }, 0);
                        }
                        return;
                    } else {
                        // Any tick before the target marks the sport unfinished under the name +
                        // "finish" key.
                        finished = false;
                        SPUtil.put(x.app(), sportInfo.getName() + "finish", "no");
                    }
                    switch (sportType) {
                        case 1:
                            break;
                        case 2:
                        case 3:
                            statusText.setText("已完成" + elapsedSeconds + "秒");
                            break;
                    }
                    // Percentage progress, e.g. 15 of 30 seconds gives 50.
                    progressBar.updateProgress(elapsedSeconds * 100 / targetCount);
                    break;
                case 1:
                    // Below target, e.g. 4 of 10 swings, shows 40% and "4/10".
                    if (msg.arg1 < targetCount) {
                        finished = false;
                        progressBar.updateProgress(msg.arg1 * 100 / targetCount);
                        statusText.setText("已完成" + msg.arg1 + "/" + targetCount);
                    } else if (msg.arg1 == targetCount) {
                        // Clears the saved count so the next page starts from zero swings.
                        SPUtil.put(x.app(), "shakeCount", 0);
                        progressBar.updateProgress(100);
                        statusText.setText("已完成");
                        chronometer.stop();
                        finished = true;
                        // Stops delivery of samples once the target is reached.
                        if (sensorManager != null) {
                            sensorManager.unregisterListener(sensorListener);
                        }
                        // scoreSum is divided as a float by roundCount, which starts at 0 and
                        // gains one per counted swing, so 10 swings of 100 give 1000 / 10 = 100.
                        averageScore = (float) scoreSum / roundCount;
                        SPUtil.put(x.app(), sportInfo.getName(), "1");
                        SPUtil.put(x.app(), sportInfo.getName() + "totalTime", chronometer.getText().toString());
                        SPUtil.put(x.app(), sportInfo.getName() + "perfectscore", (int) averageScore);
                        // As in timed mode, the last page ("i/n" with i equal to n) uploads.
                        if (Integer.parseInt(currentPage.substring(0, 1)) == Integer.parseInt(currentPage.substring(2))) {
                            SPUtil.put(x.app(), "shakeCount", 0);
                            SPUtil.put(x.app(), "newcurrentPage", 0);
                            StartSportActivity.isEnabled = false;
                            T.playMp3(R.raw.end);
                            Log.i("getName", sportInfo.getName());
                            uploadScore();

                        } else {
                            // Waits 1 s, asks T to play the next clip, then waits another 1 s
                            // before turning the pager to the following page.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    T.playNextMusic();
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("getName", sportInfo.getName());
                                            StartSportActivity.instance.viewPager.setCurrentItem(Integer.parseInt(currentPage.substring(0, 1)));
                                        }
                                    }, 1000);
                                }
                            }, 1000);
                        }
                    } else if (msg.arg1 > targetCount) {
                        statusText.setText("已完成");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the reply to the score upload: code 200 records the finish slot and shows the finish
     * dialog, code 1014 shows the finish dialog without recording, and any other code or a network
     * error offers a retry.
     */
    private org.xutils.common.Callback.CommonCallback<String> uploadCallback = new org.xutils.common.Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            Log.i("jfstring", result);
            RegisterRequestJson json = gson.fromJson(result, RegisterRequestJson.class);
            Log.i("requestId", json.getRequestId());
            if (json.getCode() == 200) {
                Log.i("RequestId", json.getRequestId());
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so the fifth day of the third month is stored as
                // "2/5".
                String stopAppDay = c.get(Calendar.MONTH) + "/" + c.get(Calendar.DATE);
                int stopHour = c.get(Calendar.HOUR_OF_DAY);
                int currentSign = 0;
                // Hour bands: 8 to 11 sets "total_jd" to 1 and sign 1; 12 to 17 sets it to 1 if it
                // was 0 and to 2 otherwise, with sign 2; all other hours set both to 0.
                if (stopHour >= 8 && stopHour < 12) {
                    SPUtil.put(x.app(), "total_jd", 1);
                    currentSign = 1;
                } else if (stopHour >= 12 && stopHour < 18) {
                    if (SPUtil.getInt(x.app(), "total_jd") == 0) {
                        SPUtil.put(x.app(), "total_jd", 1);
                        currentSign = 2;
                    } else {
                        SPUtil.put(x.app(), "total_jd", 2);
                        currentSign = 2;
                    }
                } else {
                    SPUtil.put(x.app(), "total_jd", 0);
                    currentSign = 0;
                }
                SPUtil.put(x.app(), "stopAppDate", stopAppDay);
                SPUtil.put(x.app(), "stopAppSign", currentSign);
                Log.i("insert", "insert");
                showFinishDialog();
            } else if (json.getCode() == 1014) {
                showFinishDialog();
            } else {
                showUploadError();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Any transport failure also offers to resend the same request body.
            showUploadError();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * MediaPlayer.create returns an already prepared player; stop() moves it to the Stopped state,
     * so callers must call prepare() before start(), as onCreateView does.
     */
    public MediaPlayer createReadyPlayer() {
        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.readygo);
        mediaPlayer.stop();
        return mediaPlayer;
    }

    /**
     * Replaces the shared background player with a fresh looping one; prepare and start errors are
     * printed and leave the new player idle.
     */
    public static void playBgMusic() {
        if (bgPlayer != null) {
            bgPlayer.release();
        }
        bgPlayer = createBgPlayer();
        try {
            bgPlayer.setLooping(true);
            bgPlayer.prepare();
            bgPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context from x.app(), so static code can call it without a fragment;
     * like createReadyPlayer, the returned player must be prepared before it starts.
     */
    public static MediaPlayer createBgPlayer() {
        MediaPlayer mediaPlayer = MediaPlayer.create(x.app(), R.raw.bg);
        mediaPlayer.stop();
        return mediaPlayer;
    }

    public static MediaPlayer createPlayer(int id) {
        MediaPlayer mediaPlayer = MediaPlayer.create(x.app(), id);
        mediaPlayer.stop();
        return mediaPlayer;
    }

    /**
     * Builds a new player for the given raw resource and plays it once, storing it in the shared
     * effectPlayer field.
     */
    public static void playEffect(int id) {
        effectPlayer = createPlayer(id);
        try {
            effectPlayer.prepare();
            effectPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the sport and page label from the arguments, derives the target interval, and decides
     * from the "newcurrentPage" resume index whether this page starts automatically; it then
     * inflates the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        dbManager = ((XutilsApplication) x.app()).getDbManager();
        try {
            // A database error leaves sportList empty, so the upload then carries an empty list.
            sportList = dbManager.findAll(SportListDBInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        Bundle bundle = getArguments();
        sportInfo = bundle.getParcelable("sportDbInfo");
        sportType = sportInfo.getType();

        // An interval of 0 falls back to 2000 ms as the ideal swing duration.
        if (sportInfo.getInterval() == 0) {
            intervalMs = 2000f;
        } else {
            intervalMs = sportInfo.getInterval();
        }
        currentPage = bundle.getString("currentPage");
        finished = false;
        keepPlaying = true;
        // The auto-start runnables posted below use stopButton, which relies on onViewCreated
        // having set it before they run.
        savedPage = SPUtil.getInt(x.app(), "newcurrentPage");
        if (savedPage == 0) {
            // Fresh session: only the page labelled 1 resets the saved swing count, enables resume
            // saving and starts itself.
            if (Integer.parseInt(currentPage.substring(0, 1)) == 1) {
                SPUtil.put(x.app(), "shakeCount", 0);
                StartSportActivity.isEnabled = true;
                Log.i("sportType", sportType + "");
                Log.i("sportName", sportInfo.getName());
                if (sportType == 1) {
                    // Swing sports play the ready clip, then start counting and the background
                    // music 2 s later if the page has not stopped meanwhile.
                    readyPlayer = createReadyPlayer();
                    try {
                        readyPlayer.prepare();
                        readyPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keepPlaying) {
                                stopButton.performClick();
                                startButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.GONE);
                                playBgMusic();
                            }
                        }
                    }, 2000);


                } else if (sportType == 3) {
                    // Timed sports start as soon as the queued runnable runs, with no ready clip
                    // or background music.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keepPlaying) {
                                stopButton.performClick();
                                startButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.GONE);
                            }
                        }
                    }, 0);
                }

            }
        } else {
            // Resumed session: only the page right after the saved index starts itself, e.g. a
            // saved index of 2 starts page "3/n".
            if (Integer.parseInt(currentPage.substring(0, 1)) == (SPUtil.getInt(x.app(), "newcurrentPage") + 1)) {
                if (sportType == 1) {
                    readyPlayer = createReadyPlayer();
                    try {
                        readyPlayer.prepare();
                        readyPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keepPlaying) {
                                stopButton.performClick();
                                startButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.GONE);
                                playBgMusic();
                            }
                        }
                    }, 2000);


                } else if (sportType == 3) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keepPlaying) {
                                stopButton.performClick();
                                startButton.setVisibility(View.VISIBLE);
                                stopButton.setVisibility(View.GONE);
                            }
                        }
                    }, 0);
                }
            }
        }

        rootView = inflater.inflate(R.layout.layout_start_sport, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerImage = (ImageView) view.findViewById(R.id.iv_start_header);
        backImage = (ImageView) view.findViewById(R.id.iv_start_back);
        groupNameText = (TextView) view.findViewById(R.id.tv_group_name);
        progressBar = (CBProgressBar) view.findViewById(R.id.current_progress);
        countText = (TextView) view.findViewById(R.id.tv_sport_count);
        chronometer = (Chronometer) view.findViewById(R.id.chronometer);
        // "%s" shows the elapsed time on its own, which is the text later saved as totalTime.
        chronometer.setFormat("%s");
        totalProgressButton = (AnimDownloadProgressButton) view.findViewById(R.id.bt_total_progress);
        startButton = (Button) view.findViewById(R.id.bt_start_sport);
        stopButton = (Button) view.findViewById(R.id.bt_stop_sport);
        statusText = (TextView) view.findViewById(R.id.tv_sport_content);
        musicOnIcon = (ImageView) view.findViewById(R.id.iv_sport_music);
        musicOffIcon = (ImageView) view.findViewById(R.id.iv_sport_stop_music);
        if (sportType == 3) {
            musicOnIcon.setVisibility(View.GONE);
            musicOffIcon.setVisibility(View.GONE);
        }
        groupNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a thread that raises pendingCount and lowers it 3 s later, so
                // taps made within that window add up; once a tap sees a count of 5 or more, the
                // score is uploaded directly.
                new CountdownThread().start();
                if (CountdownThread.pendingCount >= 5) {
                    uploadScore();
                }
            }
        });
        backImage.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        musicOnIcon.setOnClickListener(this);
        musicOffIcon.setOnClickListener(this);
        // Read once here; uploadScore and shareResult treat a null or empty token as not signed
        // in.
        token = SPUtil.getString(getActivity(), "token");
        resetDisplay();
    }

    /**
     * Resets an unfinished page whenever the pager hides or shows it; a shown page restarts from
     * zero, after 3 s for swing sports and at once for timed ones.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving an unfinished page stops T's clip, the timer and the sensor and puts the start
        // button back.
        if (!isVisibleToUser && !finished) {// 不可见时执行相应的操作
            T.stopMp3();
            cancelTimer();
            resetDisplay();
            statusText.setText("");
            stopButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            if (sportType == 1) {
                if (sensorManager != null) {
                    sensorManager.unregisterListener(sensorListener);
                }
            }
        }
        // Becoming visible on a later page restarts the sport from a clean display.
        if (isVisibleToUser && StartSportActivity.instance.viewPager.getCurrentItem() != 0 && !finished) {
            cancelTimer();
            resetDisplay();
            statusText.setText("");
            stopButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            if (sportType == 1) {
                if (sensorManager != null) {
                    sensorManager.unregisterListener(sensorListener);
                }
            }
            if (sportType == 1) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 3 s delayed start checks visibility again, so a page swiped away in
                        // the meantime does not start.
                        if (getUserVisibleHint()) {
                            stopButton.performClick();
                            startButton.setVisibility(View.VISIBLE);
                            stopButton.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            } else if (sportType == 3) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopButton.performClick();
                        startButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }
                }, 0);
            }
        }
        // The first page gets the same reset and delayed start as the later pages.
        if (isVisibleToUser && StartSportActivity.instance.viewPager.getCurrentItem() == 0 && !finished) {
            cancelTimer();
            resetDisplay();
            statusText.setText("");
            stopButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            if (sportType == 1) {
                if (sensorManager != null) {
                    sensorManager.unregisterListener(sensorListener);
                }
            }
            if (sportType == 1) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getUserVisibleHint()) {
                            stopButton.performClick();
                            startButton.setVisibility(View.VISIBLE);
                            stopButton.setVisibility(View.GONE);
                        }
                    }
                }, 3000);
            } else if (sportType == 3) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopButton.performClick();
                        startButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }
                }, 0);
            }
        }

    }

    /**
     * Registers the accelerometer once per fragment for swing sports; sensorRegistered prevents a
     * second registration on later starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("currentPage", currentPage);
        if (sensorManager != null && 1 == sportType && !sensorRegistered) {
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            sensorRegistered = true;
        }
    }

    /**
     * Starts the analytics page timer and shows the sport's animated image in the header.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StartSport");
        Log.i("currentPage", currentPage);

        //gif加载START
        String gifeName = sportInfo.getGif().substring(sportInfo.getGif().lastIndexOf("/") + 1);
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // Prefers a local copy named after the last path segment of the gif address in the
        // "squaredance" folder of external storage, and otherwise loads from the address itself.
        if (new File(Environment.getExternalStorageDirectory() + "/squaredance/" + gifeName).exists()) {
            x.image().bind(headerImage, Environment.getExternalStorageDirectory() + "/squaredance/" + gifeName, imageOptions);
        } else {
            x.image().bind(headerImage, sportInfo.getGif(), imageOptions);
        }
        //gif加载END
    }


    /**
     * Ends the analytics page timer and shows the start control, so a resumed page needs a new
     * start.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StartSport");
        Log.i("currentPage", currentPage + "pause");
        stopButton.setVisibility(View.VISIBLE);
        startButton.setVisibility(View.GONE);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clicking the pause button stops the chronometer, pauses the music and saves the progress
        // before the fragment stops.
        startButton.performClick();
        // Cancels any auto-start still waiting in uiHandler.
        keepPlaying = false;
        SPUtil.put(x.app(), "shakeCount", shakeCount);

        Log.i("onstopcurrentPage", currentPage);

    }

    @Override
    protected void loadData() {

    }

    /**
     * Stops all counting, saves the swing count and resume index, and releases the players that
     * belong to this page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sportStatus = 1;
        chronometer.stop();
        cancelTimer();
        elapsedSeconds = 0;
        SPUtil.put(x.app(), "shakeCount", shakeCount);
        savedItemIndex = StartSportActivity.instance.viewPager.getCurrentItem();
        Log.i("newcurrentPage", savedItemIndex + "");
        // isEnabled is false once the last page has finished, so a completed session saves no
        // resume index.
        if (StartSportActivity.isEnabled) {
            SPUtil.put(x.app(), "newcurrentPage", savedItemIndex);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (readyPlayer != null) {
            readyPlayer.release();
        }
        // The background player is shared by all pages, so it is released only when the activity
        // itself is finishing.
        if (bgPlayer != null && getActivity().isFinishing()) {
            bgPlayer.release();
            bgPlayer = null;
        }

        if (T.nextMedia != null) {
            T.nextMedia.release();
        }
        // intValue keeps only the low 32 bits of the millisecond time stored under "endTime".
        long d = new Date(System.currentTimeMillis()).getTime();
        int time = new Long(d).intValue();
        SPUtil.put(x.app(), "endTime", time);
        Log.i("ondestorycurrentPage", currentPage);
    }

    /**
     * Scores how close a swing's duration came to the target and plays the matching clip; the
     * score is 10 unless a band below sets it.
     */
    private int calculateScore(float elapsed, float interval) {
        int score = 10;
        // Percent deviation from the target, e.g. 2500 ms against 2000 ms gives 25.
        float ratio = (Math.abs(elapsed - interval) / interval) * 100;
        // Up to 10% scores 100; from 10% to 50% the score is 110 minus the deviation, so 15% gives
        // 95, 25% gives 85 and 40% gives 70.
        if (ratio <= 10) {
            T.playMp3(getSoundResId(5));
            score = 100;
        } else if (ratio <= 20) {
            T.playMp3(getSoundResId(4));
            score = (int) (100 - ratio + 10);
        } else if (ratio <= 30) {
            T.playMp3(getSoundResId(3));
            score = (int) (100 - ratio + 10);
        } else if (ratio <= 50) {
            T.playMp3(getSoundResId(2));
            score = (int) (100 - ratio + 10);
        } else if (ratio <= 110) {
            T.playMp3(getSoundResId(1));
            if (100 - ratio + 10 > 0) {
                score = (int) (100 - ratio + 10);
            }
        } else {
            // Deviations over 110% keep the base score of 10.
            T.playMp3(getSoundResId(1));
        }
        return score;
    }

    /**
     * Restores the page display to its starting state and sets the static sportName used for this
     * sport.
     */
    private void resetDisplay() {
        // substring(3) drops the first three characters of the stored name; this fails if the name
        // has fewer than three.
        groupNameText.setText(currentPage + sportInfo.getName().substring(3));
        if (sportType == 1) {
            sportName = sportInfo.getName().substring(3);
        } else if (sportType == 3) {
            sportName = sportInfo.getName().substring(3) + "nine";
        }
        Log.i("sportName", sportName);
        refreshCount++;
        progressBar.setRenderRate(0);
        progressBar.updateProgress(0);
        switch (sportType) {
            case 1:
                countText.setText("完美度得分: " + lastScore + "分");
                break;
            case 2:
                countText.setText("目标运动时间: " + sportInfo.getInterval() / 1000 + "秒");
                break;
            case 3:
                countText.setText("目标运动时间: " + sportInfo.getInterval() / 1000 + "秒");
                break;
        }
        totalProgressButton.setState(1);
        // Session progress is page i of n, e.g. "2/5" shows 40.
        totalProgressButton.setProgress(Integer.parseInt(currentPage.substring(0, 1).trim()) * 100 / Integer.parseInt(currentPage.substring(2).trim()));
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);
        int mMonth = ca.get(Calendar.MONTH);
        dateSeed = (mYear + mMonth) + ca.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Handles all five clickable views; the side-bend check runs first so both start and pause see
     * the right shakeInterval.
     */
    @Override
    public void onClick(View view) {
        String title = sportInfo.getName().substring(3);
        if (title.compareTo("体侧运动2") == 0 || title.compareTo("体侧运动1") == 0) {
            shakeInterval = 1700;
        } else {
            shakeInterval = 1400;
        }
        switch (view.getId()) {
            // Pause: stops the chronometer and music and saves the progress, the swing count for
            // swing sports or the elapsed seconds for the others.
            case R.id.bt_start_sport:
                stopButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                chronometer.stop();
                if (bgPlayer != null) {
                    bgPlayer.pause();
                }
                if (T.numMedia != null && sportType == 3) {
                    T.pauseMp3();
                }
                if (sportType == 1) {
                    SPUtil.put(x.app(), "shakeCount", shakeCount);
                    if (sensorManager != null) {
                        sensorManager.unregisterListener(sensorListener);
                    }
                } else {
                    cancelTimer();
                    SPUtil.put(x.app(), sportInfo.getName() + "currentCount", elapsedSeconds + "");
                }
                break;
            // Start or resume: restarts the chronometer and music and begins counting in the way
            // set by the sport type.
            case R.id.bt_stop_sport:
                if (bgPlayer != null) {
                    // modeIdle is 1 after the user mutes the music with the music icon, so
                    // resuming keeps it silent.
                    if (StartSportActivity.modeIdle != 1) {
                        bgPlayer.start();
                    }
                }
                if (T.numMedia != null && sportType == 3) {
                    T.startMp3();
                }
                chronometer.start();
                stopButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                switch (sportType) {
                    case 1:
                        // A saved count of 0 and a missing one both start from 0; otherwise
                        // counting continues from the saved number.
                        if (SPUtil.getInt(x.app(), "shakeCount") == 0) {
                            shakeCount = 0;
                        } else {
                            shakeCount = SPUtil.getInt(x.app(), "shakeCount");
                        }
                        if (sensorManager != null && 1 == sportType) {
                            sensorManager.registerListener(sensorListener,
                                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                    SensorManager.SENSOR_DELAY_NORMAL);
                        }
                        targetCount = sportInfo.getNum();
                        counting = true;
                        return;
                    case 3:
                        // The target is the interval in whole seconds; type 2 sets no target and
                        // starts no timer here.
                        targetCount = sportInfo.getInterval() / 1000;
                        timerDelay = 1000;
                        timerPeriod = 1000;
                        startTimer();
                        break;
                }
                break;
            case R.id.iv_start_back:
                showExitDialog();
                break;
            case R.id.iv_sport_music:
                if (bgPlayer != null) {
                    bgPlayer.pause();
                    StartSportActivity.modeIdle = 1;
                }
                musicOnIcon.setVisibility(View.GONE);
                musicOffIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_sport_stop_music:
                if (bgPlayer != null) {
                    bgPlayer.start();
                    StartSportActivity.modeIdle = 0;
                }
                musicOffIcon.setVisibility(View.GONE);
                musicOnIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Cancels any running timer first so only one TimerTask sends ticks; a new Timer is built each
     * time because a cancelled Timer cannot schedule again.
     */
    private void startTimer() {
        cancelTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 0;
                // Runs on the Timer thread; arg1 takes the value before the increment.
                message.arg1 = elapsedSeconds++;
                Log.i("count", "" + elapsedSeconds + "");
                uiHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, timerDelay, timerPeriod);
    }

    /**
     * Cancelling ends the Timer thread; nulling both fields lets startTimer build fresh ones and
     * keeps repeated calls harmless.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = null;
        timerTask = null;
    }

    /**
     * Asks for confirmation before leaving; confirming releases the ready clip and goes back,
     * cancelling leaves the page running.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定退出运动吗?");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (readyPlayer != null) {
                    readyPlayer.release();
                }
                getActivity().onBackPressed();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消操作
            }
        });
        builder.create().show();
    }

    /**
     * Shown after the session's score has been handled; the dialog cannot be dismissed outside its
     * buttons.
     */
    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("恭喜");
        builder.setMessage("您已完成训练");
        builder.setCancelable(false);
        // Despite its label, this button also releases the ready clip and leaves the screen.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (readyPlayer != null) {
                    readyPlayer.release();
                }
                getActivity().onBackPressed();
            }
        });
        builder.setNegativeButton("分享运动", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (readyPlayer != null) {
                    readyPlayer.release();
                }
                shareResult();
            }
        });
        builder.create().show();
    }

    /**
     * Builds the upload body from every sport's saved perfect score and time, then sends it only
     * between 8:00 and 17:59; without a token, or at other hours, it shows the finish dialog
     * instead.
     */
    private void uploadScore() {
        if (token == null || "".equals(token)) {
            showFinishDialog();
        } else {
            Log.i("fen", "开始上传积分");
            Log.i("sportDbInfos", sportList.toString());
            List<InsertUserInfo> informationLists = new ArrayList<>();
            for (SportListDBInfo e : sportList) {
                InsertUserInfo i = new InsertUserInfo();
                i.setMid(e.getId());
                // A sport never finished has no saved perfect score; the value SPUtil returns for
                // a missing key is used as is.
                i.setPerfect(SPUtil.getInt(x.app(), e.getName() + "perfectscore"));
                String totalTime = SPUtil.getString(x.app(), e.getName() + "totalTime");
                if (totalTime != "") {
                    // Four characters are read as "M:SS" and others as "MM:SS", so "3:25" becomes
                    // 205 seconds and "12:05" becomes 725.
                    if (totalTime.length() == 4) {
                        String one = totalTime.substring(0, 1);
                        String two = totalTime.substring(2, 4);
                        int a = Integer.valueOf(one);
                        int b = Integer.valueOf(two);
                        int fen = a * 60;
                        int miao = b;
                        i.setLongtime(fen + miao);
                    } else {
                        String one = totalTime.substring(0, 2);
                        String two = totalTime.substring(3, 5);
                        int a = Integer.valueOf(one);
                        int b = Integer.valueOf(two);
                        int fen = a * 60;
                        int miao = b;
                        i.setLongtime(fen + miao);
                    }
                } else {
                    i.setLongtime(0);
                }
                informationLists.add(i);
            }
            InsertUserJson insertUserJson = new InsertUserJson();
            insertUserJson.setToken(token);
            insertUserJson.setType(1);
            Log.i("oneperfectscore", (Math.round(totalScore / 100 * 40)) + "");
            // Both the points and the perfect value are the session score rounded to the nearest
            // whole number.
            insertUserJson.setIntegral(Math.round(totalScore));
            insertUserJson.setList(informationLists);
            insertUserJson.setId(SPUtil.getInt(x.app(), "msid"));
            insertUserJson.setPerfect(Math.round(totalScore));
            Gson gson = new Gson();
            requestJson = gson.toJson(insertUserJson);
            Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            String stopDate = mMonth + "/" + c.get(Calendar.DATE);
            int stopHour = c.get(Calendar.HOUR_OF_DAY);
            int currentSign = 0;
            // Same hour bands as uploadCallback: 8 to 11 and 12 to 17 allow the upload, all other
            // hours skip it.
            if (stopHour >= 8 && stopHour < 12) {
                currentSign = 1;
            } else if (stopHour >= 12 && stopHour < 18) {
                currentSign = 2;
            } else {
                currentSign = 0;
            }
            String date = SPUtil.getString(x.app(), "stopAppDate");
            int sign = SPUtil.getInt(x.app(), "stopAppSign");
            if (currentSign == 0) {
                showFinishDialog();
            } else {
                retryUpload();
            }

        }
    }

    /**
     * 上传积分
     */
    private void retryUpload() {
        // Sends the stored requestJson with an empty parameter map and the device IMEI; the reply
        // goes to uploadCallback, and a retry resends the same body.
        Map<String, Object> params = new HashMap<>();
        XUtil.md5IntegralPost("/InsertGCWIntegral", params, uploadCallback, T.getIMEI(), requestJson);

    }

    /**
     * Opens the share sheet with the session score, then grants the share reward at most once per
     * day key for a signed-in user.
     */
    private void shareResult() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        oks.setImageUrl("http://app.example/icon.png");
        oks.setTitleUrl("http://app.example/gcwdown.html");
        // A score of 80 or more, e.g. 86, shares a text quoting the rounded score; lower scores
        // share the app's default text.
        if (totalScore >= 80) {
            oks.setText("我做体感工间操得了" + Math.round(totalScore) + "分，你也来试试吧~");
            oks.setComment("我做体感工间操得了" + Math.round(totalScore) + "分，你也来试试吧~");
        } else {
            oks.setText(getResources().getString(R.string.sharetext));
            oks.setComment(getResources().getString(R.string.sharetext));
        }

        oks.setUrl("http://app.example/gcwdown.html");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://app.example/gcwdown.html");

        // For the four platform names checked below, the share is sent as a web page with its own
        // text, title and bundled image.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                if ("Wechat".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (totalScore >= 80) {
                        paramsToShare.setText("我做体感工间操得了" + Math.round(totalScore) + "分，你也来试试吧~");
                    } else {
                        paramsToShare.setText(getString(R.string.sharetext));
                    }
                    paramsToShare.setTitle(getString(R.string.app_name));
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(),
                            R.drawable.share80));
                }
                if ("WechatMoments".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (totalScore >= 80) {
                        paramsToShare.setText("我做体感工间操得了" + Math.round(totalScore) + "分，你也来试试吧~");
                    } else {
                        paramsToShare.setText(getString(R.string.sharetext));
                    }
                    paramsToShare.setTitle(getString(R.string.app_name));
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(),
                            R.drawable.share80));
                }
                if ("WechatFavorite".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (totalScore >= 80) {
                        paramsToShare.setText("我做体感工间操得了" + Math.round(totalScore) + "分，你也来试试吧~");
                    } else {
                        paramsToShare.setText(getString(R.string.sharetext));
                    }
                    paramsToShare.setTitle(getString(R.string.app_name));
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(),
                            R.drawable.share80));
                }
                if ("SinaWeibo".equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    if (totalScore >= 80) {
                        paramsToShare.setText("我做体感工间操得了" + Math.round(totalScore) + "分，你也来试试吧~");
                    } else {
                        paramsToShare.setText(getString(R.string.sharetext));
                    }
                    paramsToShare.setTitle(getString(R.string.app_name));
                    paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(),
                            R.drawable.share80));
                }

            }
        });
        // 启动分享GUI
        oks.show(getActivity());
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        // The same date key as the other share screens limits the share reward to once a day.
        int day = mYear * 10000 + mMonth * 100 + c.get(Calendar.DATE);
        Log.i("data", SPUtil.getInt(getActivity(), "shareAppTime") + "");
        // The day key, e.g. year·10000 + 205 for month index 2 and day 5, is stored before the
        // reward call so repeated shares on the same day are skipped.
        if (token != null) {
            if (!token.equals("") && SPUtil.getInt(getActivity(), "shareAppTime") != day) {
                Log.i("day", day + "");
                SPUtil.put(getActivity(), "shareAppTime", day);
                InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);
            }
        }

    }

    /**
     * Maps levels 1 to 5 to the numbered feedback clips; any other value maps to the "good" clip.
     */
    private int getSoundResId(int value) {
        int soundResId;
        switch (value) {
            case 1:
                soundResId = R.raw.one;
                break;
            case 2:
                soundResId = R.raw.two;
                break;
            case 3:
                soundResId = R.raw.three;
                break;
            case 4:
                soundResId = R.raw.four;
                break;
            case 5:
                soundResId = R.raw.five;
                break;
            default:
                soundResId = R.raw.good;
        }
        return soundResId;
    }

    /**
     * Offers to resend the failed upload; cancelling releases the ready clip and leaves the
     * screen.
     */
    private void showUploadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("积分未上传成功，需要重新上传吗？");
        builder.setCancelable(false);
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the same requestJson again, so the retry carries unchanged data.
                retryUpload();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (readyPlayer != null) {
                    readyPlayer.release();
                }
                getActivity().onBackPressed();
            }
        });
        builder.create().show();
    }

    /**
     * Each run adds one to the shared pendingCount for three seconds, so the count reflects the
     * taps made in the last three seconds.
     */
    static class CountdownThread extends Thread {
        public static volatile int pendingCount = 0;

        @Override
        public void run() {
            pendingCount++;
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The guard keeps the count from going below zero.
            if (pendingCount > 0) {
                pendingCount--;
            }
            super.run();
        }
    }

}
