/*
 * Plays each sport-move video stored on external storage in turn, then reports the finished
 * workout to the server and moves on to a result screen. onCreate reads the token, sport id and
 * test flag, loads every SportListDBInfo row and calls loadVideo for index 0. onPrepared starts
 * playback, and onCompletion either advances currentIndex and loads the next video or, after the
 * last one, calls uploadScore. With a token and an hour between 8 and 18, uploadScore builds the
 * JSON body and hands it to uploadIntegral, whose callback clears cached lists, records the time
 * slot and opens the coin or share screen. The back key and upload failures both go through
 * confirmation dialogs that can finish the activity.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.bean.GetHCoinRequestJson;
import com.zenbenex.squaredance.bean.InsertUserInfo;
import com.zenbenex.squaredance.bean.InsertUserJson;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VideoViewActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private final String TAG = VideoViewActivity.class.getName();

    public VideoView videoView;
    public MediaController mediaController;
    public ProgressDialog progressDialog;

    /**
     * Milliseconds passed to seekTo in onPrepared. Nothing in this class assigns it after its
     * initializer, so each prepared video seeks to 0 and starts at once.
     */
    public int playPosition = 0;

    private boolean testMode = false; // 测试模式
    /**
     * Index into sportList for the video now playing. onCompletion advances it, and the exit
     * dialog saves it under "currentPage".
     */
    private int currentIndex = 0;// 当前播放的位置 ，去获取运动视频路径

    private DbManager db;// xUtils
    private List<SportListDBInfo> sportList;//运动动作列表

    private int sportId;// 运动表主键
    private String token;// 用户的token

    private RelativeLayout rootLayout;

    private ACache cache;

    private String uploadJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        cache = ACache.get(VideoViewActivity.this);

        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        token = SPUtil.getString(x.app(), "token");// 安卓手机token
        Intent intent = getIntent();
        // A missing or zero extra falls back to the id last saved under "sportId" in preferences.
        sportId = intent.getIntExtra("sportId", 0);
        if (sportId == 0)
            sportId = SPUtil.getInt(x.app(), "sportId");

        // Only the exact extra value "test" turns on test mode, which makes uploadIntegral open
        // the coin screen instead of posting.
        String getTest = intent.getStringExtra("test");
        if (getTest != null && getTest.equals("test"))
            testMode = true;

        db = ((XutilsApplication) x.app()).getDbManager();
        // If the query fails, sportList stays null, and loadVideo's get call throws inside its
        // try, so the dialog is dismissed and nothing plays.
        try {
            sportList = db.findAll(SportListDBInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("视屏播放器");
        progressDialog.setMessage("正在加载...");
        // The loading dialog cannot be cancelled by the user; only onPrepared, onError or an
        // exception in loadVideo dismiss it.
        progressDialog.setCancelable(false);

        mediaController = new MediaController(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        // The listeners are registered before loadVideo, so the first video's prepared, completion
        // and error events all reach this activity.
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);

        loadVideo();
    }

    private void loadVideo() {
        Log.d(TAG, "load video");
        progressDialog.show();
        try {
            // 视频名称
            String videoName = sportList.get(currentIndex).getGif().substring(sportList.get(currentIndex).getGif().lastIndexOf("/") + 1);
            // The file name is the text after the last "/" of the row's gif value, looked up in
            // the squaredance folder of external storage; for example, "v/a1.mp4" becomes
            // ".../squaredance/a1.mp4".
            if ((Environment.getExternalStorageDirectory() + File.separator + "squaredance" + File.separator + videoName) != null) {
                File videoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "squaredance" + File.separator + videoName);
                // setVideoPath prepares the player asynchronously; the loading dialog stays up
                // until onPrepared or onError runs.
                videoView.setVideoPath(videoFile.getAbsolutePath());
            }
        } catch (Exception e) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing on stop keeps the video from playing on while the activity is hidden.
        pause();
    }

    private void pause() {
        videoView.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "Media onCompletion");
        // With three moves, completion at index 2 finishes the workout and calls uploadScore,
        // while completion at index 0 or 1 loads the next video.
        if (currentIndex == sportList.size() - 1) {// 所有动作播放完成
            T.toast("运动完成");
            mp.stop();
            // Stores the fixed value 80 under "oneperfectscore" before the upload step reads or
            // overwrites it.
            SPUtil.put(x.app(), "oneperfectscore", 80);// 做完美动作数

            uploadScore();
        } else {// 播放下一个动作
            T.toast("开始下一个动作");
            currentIndex++;
            loadVideo();
        }
    }

    private void loadDefaultVideo() {
        Log.d(TAG, "load video");
        progressDialog.show();
        try {
            File videoFile = new File(Environment.getExternalStorageDirectory() + "/squaredance/baotouyajing.mp4");
            videoView.setVideoPath(videoFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "Media onPrepared");
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // The player seeks to playPosition and starts only when that position is 0; otherwise it
        // stays paused there until the user resumes through the MediaController.
        mp.seekTo(playPosition);
        if (playPosition == 0) {
            mp.start();
        } else {
            mp.pause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "Media onError");
        String what_msg = "未知错误";
        // Only MEDIA_ERROR_SERVER_DIED gets its own message; every other code shows the generic
        // one.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                what_msg = "媒体服务终止";
                break;
            default:
                break;
        }
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(this, what_msg, Toast.LENGTH_LONG).show();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion and
        // playback does not advance to the next move.
        return true;
    }

    // 上传积分并分享
    private void uploadScore() {
        // Without a token nothing is posted, and the user goes straight to the share screen.
        if (token == null || "".equals(token)) {
            startActivity(new Intent(VideoViewActivity.this, ShareScoreActivity.class));
            VideoViewActivity.this.finish();
        } else {
            // list动作数组的封装
            List<InsertUserInfo> list = new ArrayList<InsertUserInfo>();
            // Builds one entry per move, and each entry carries the same fixed perfect and
            // longtime values.
            for (SportListDBInfo info : sportList) {
                InsertUserInfo insertUserInfo = new InsertUserInfo();
                insertUserInfo.setMid(info.getId());
                insertUserInfo.setPerfect(80);
                insertUserInfo.setLongtime(4000);
                list.add(insertUserInfo);
            }
            InsertUserJson insertUserJson = new InsertUserJson();
            insertUserJson.setToken(token);
            insertUserJson.setType(1);
            insertUserJson.setIntegral(32);

            insertUserJson.setList(list);
            insertUserJson.setId(sportId);
            insertUserJson.setPerfect(80);
            Gson gson = new Gson();
            // The body is kept in a field so the retry button in showUploadErrorDialog resends
            // exactly the same JSON.
            uploadJson = gson.toJson(insertUserJson);

            SPUtil.put(getApplicationContext(), "oneperfectscore", 80); // 运动完美动作数
            SPUtil.put(x.app(), "fperfectscore", 80);// 做一次运动时记录
            Log.i("json", uploadJson);

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            String strDate = calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH);

            // 判断当前时间的所属时间段
            int currentTime = calendar.get(Calendar.HOUR_OF_DAY);
            // Hours 8 to 11 give slot 1 and hours 12 to 17 give slot 2; for example, 17:59 gives 2
            // and 18:00 gives 0.
            int timeFlag = 0;// 0为没有符合的时间段，1为上午。2为下午
            if (currentTime >= 8 && currentTime < 12) {
                timeFlag = 1;
            } else if (currentTime >= 12 && currentTime < 18) {
                timeFlag = 2;
            } else {
                timeFlag = 0;
            }

            // Outside both slots, "currentPage" is reset to 0 and the share screen opens without
            // any upload.
            if (timeFlag != 0) {
                // 上传积分
                uploadIntegral();
            } else {// 没有符合的时间段
                SPUtil.put(x.app(), "currentPage", 0);
                startActivity(new Intent(VideoViewActivity.this, ShareScoreActivity.class));
                VideoViewActivity.this.finish();
            }
        }
    }


    /**
     * Handles the reply to the integral post. On code 200 it clears cached lists and records the
     * slot; on any other code it goes to the share screen; on a network error it offers a retry.
     */
    private Callback.CommonCallback<String> uploadCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {

            Gson gson = new Gson();


            Log.i("jfstring", result);

            CleanCache.cleanSportCache();

            // Parses the reply body, and only code 200 counts as a successful upload.
            GetHCoinRequestJson bean = gson.fromJson(result, GetHCoinRequestJson.class);
            if (bean.getCode() == 200) {// 上传积分成功

                CleanCache.cleanSportCache();

                cache.remove("/GetSportList");

                // 删除运动列表缓存
                cache.remove("/getuseractivitylist");

                // 删除公告列表缓存
                cache.remove("/getnoticelist");
                // 删除我的详细积分缓存
                cache.remove("/getuserintegral");

                // 删除公告列表页的动态缓存
                cache.remove("/getnoticelist");
                cache.remove("/getuserintegral");

                // 删除公告列表页的动态缓存
                cache.remove("/getnoticelist");
                // Removes the paged notice cache keys "/getnoticelist1" to "/getnoticelistN",
                // where N is the saved page count; with 3 saved it removes keys 1 to 3.
                int pageSize = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
                for (int i = 0; i < pageSize; i++) {
                    String url = "/getnoticelist" + (i + 1);
                    if (cache.remove(url))
                        Log.i("/getnoticelist" + i, "delete---ok");
                    else
                        Log.i("/getnoticelist" + i, "delete---fail");
                }


                Log.i("RequestId", bean.getRequestId());
                // A non-zero coin amount leads to the random-coin screen, while zero goes straight
                // to sharing.
                int hcoin = bean.getData().getHcoin();

                // 上传积分返回成功保存时间
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, so March 5 is stored as "2/5".
                String strDate = calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH);

                // 判断当前时间的所属时间段
                int currentTime = calendar.get(Calendar.HOUR_OF_DAY);
                int timeFlag = 0;// 0为没有符合的时间段，1为上午。2为下午
                // "total_jd" is set to 1 in the morning. In the afternoon it becomes 1 if the
                // stored value was 0 and 2 otherwise, and outside both slots it is 0.
                if (currentTime >= 8 && currentTime < 12) {// 第一个时间段
                    timeFlag = 1;
                    SPUtil.put(x.app(), "total_jd", 1);
                } else if (currentTime >= 12 && currentTime < 18) {// 第二个时间段
                    timeFlag = 2;
                    if (SPUtil.getInt(x.app(), "total_jd") == 0)
                        SPUtil.put(x.app(), "total_jd", 1);
                    else
                        SPUtil.put(x.app(), "total_jd", 2);
                } else {
                    timeFlag = 0;
                    SPUtil.put(x.app(), "total_jd", 0);
                }

                // Stores the date and slot of this successful upload under "stopAppDate" and
                // "stopAppSign".
                SPUtil.put(x.app(), "stopAppDate", strDate);
                SPUtil.put(x.app(), "stopAppSign", timeFlag);
                Log.i("insert", "insert");
                // 跳转到获取随机积分界面
                if (hcoin != 0) {
                    navigateToRandomCoin(hcoin + "");
                } else {// 直接去分享界面
                    Intent gotoIntent = new Intent(VideoViewActivity.this, ShareScoreActivity.class);
                    startActivity(gotoIntent);
                    VideoViewActivity.this.finish();
                }

            } else {// 上传积分失败，直接分享界面
                Intent gotoIntent = new Intent(VideoViewActivity.this, ShareScoreActivity.class);
                startActivity(gotoIntent);
                VideoViewActivity.this.finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed request shows the retry dialog instead of moving on.
            showUploadErrorDialog();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {

        }
    };

    // 上传积分
    private void uploadIntegral() {
        // In test mode nothing is posted; the coin screen opens with perfectscore 80, and testMode
        // is cleared before the activity finishes.
        if (testMode) {// 测试模式
            Intent gotoIntent = new Intent(VideoViewActivity.this, PerfactCoinActivity.class);
            gotoIntent.putExtra("perfectscore", 80);
            startActivity(gotoIntent);
            testMode = false;
            VideoViewActivity.this.finish();
        } else {
            // Posts the stored uploadJson to "/InsertGCWIntegral" with an empty parameter map and
            // the device IMEI; the reply arrives in uploadCallback.
            XUtil.md5IntegralPost("/InsertGCWIntegral", new HashMap<>(), uploadCallback, T.getIMEI(), uploadJson);
        }

    }

    // navigate to getHcoin
    private void navigateToRandomCoin(String hCoin) {
        Intent intent = new Intent(getApplicationContext(), ShareRandomCoinActivity.class);
        Log.i("hCoin", hCoin + "");
        // The coin amount travels as a string extra under "hCoin".
        intent.putExtra("hCoin", hCoin + "");
        startActivity(intent);
        this.finish();
    }

    private void showUploadErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("积分未上传成功，需要重新上传吗？");
        builder.setCancelable(false);
        builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry resends the same uploadJson through uploadIntegral, which may show this
                // dialog again on another failure.
                uploadIntegral();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel finishes the activity without opening a result screen.
                VideoViewActivity.this.finish();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit confirmation instead of leaving immediately.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            showExitDialog();
        }
        return false;
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定退出运动吗?");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 记录运动动作索引
                SPUtil.put(x.app(), "currentPage", currentIndex);
                // Saves the index of the current move under "currentPage" on exit; in test mode it
                // is reset to 0 instead.
                if (testMode)
                    SPUtil.put(x.app(), "currentPage", 0);
                VideoViewActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

}
