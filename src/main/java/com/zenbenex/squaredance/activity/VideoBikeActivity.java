/*
 * Plays every exercise video listed in the local SportListDBInfo table one after another, then
 * records a fixed score of 80 for each and sends a combined result for a sportId. onCreate loads
 * the rows and the token and calls playCurrentVideo for index 0. onCompletion either advances
 * currentIndex and loads the next file or, after the last row, calls finishSport. finishSport
 * builds jsonBody and calls uploadScore inside the daytime windows, and uploadCallback removes
 * cached entries, stores time-window flags and picks the next screen. Back opens a confirm dialog
 * that saves the current index under currentPage before leaving.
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
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VideoBikeActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private final String tag = VideoBikeActivity.class.getName();

    private RelativeLayout layout;
    public MediaController mediaController;
    public ProgressDialog progressDialog;

    public VideoView videoView;
    /**
     * Position passed to seekTo in onPrepared; at its initial 0 each clip starts on its own, while
     * any other value leaves it paused there.
     */
    public int seekPosition = 0;
    private String token;
    //组合动作Id
    private int sportId;
    //用户完成的运动
    private List<SportListDBInfo> sportList;
    private DbManager dbManager;
    //生成上传服务器 json
    private String jsonBody;
    //测试界面传递
    private boolean testMode = false;
    //当前播放的动作序号
    private int currentIndex = 0;
    /**
     * ACache created in onCreate; after a successful upload, uploadCallback removes the entries
     * keyed by request paths.
     */
    private ACache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        cache = ACache.get(this);
        /**
         * 设置亮屏显示
         */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //取出用户id
        token = SPUtil.getString(x.app(), "token");
        Intent i = getIntent();
        // Falls back to the stored "sportId" when the extra is missing or 0; the result becomes
        // the id field of the upload body.
        sportId = i.getIntExtra("sportId", 0);
        if (sportId == 0) {
            sportId = SPUtil.getInt(x.app(), "sportId");
        }
        //判断是否是测试
        String test = i.getStringExtra("test");
        if (test != null && test.equals("test")) {
            testMode = true;
        }
        // Every row of SportListDBInfo forms the playlist, in the order findAll returns them; a
        // DbException is only printed, and setup continues.
        dbManager = ((XutilsApplication) x.app()).getDbManager();
        try {
            sportList = dbManager.findAll(SportListDBInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("视屏播放器");
        progressDialog.setMessage("正在加载...");
        progressDialog.setCancelable(false);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        // Playback starts here in onCreate rather than in onStart, so returning to the screen does
        // not reload the current clip.
        playCurrentVideo();
    }

    /**
     * currentIndex must stay within sportList; an empty list makes get(0) throw, and that
     * exception is logged by the catch, which also dismisses the progress dialog.
     */
    private void playCurrentVideo() {
        Log.d(tag, "load video");
        progressDialog.show();
        try {
            // The file name is everything after the last slash of the row's gif value, so
            // "a/b/step2.mp4" plays "<external storage>/squaredance/step2.mp4".
            String result = sportList.get(currentIndex).getGif().substring(sportList.get(currentIndex).getGif().lastIndexOf("/") + 1);
            String filesPath = Environment.getExternalStorageDirectory() + "/squaredance/" + result;
            videoView.setVideoPath(filesPath);
        } catch (Exception e) {
            progressDialog.dismiss();
            Log.e(tag, e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        Log.d(tag, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses when the screen stops being visible; onStart does not restart playback.
        pauseVideo();
    }

    private void pauseVideo() {
        videoView.pause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(tag, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(tag, "Media onCompletion");
        // Advances through the list: with three rows, the completions at index 0 and 1 load the
        // next clip, and the completion at index 2 ends the session.
        if (currentIndex == sportList.size() - 1) {
            T.toast("运动完成");
            mp.stop();
            // The fixed score 80 is stored before finishSport, whether or not an upload follows.
            SPUtil.put(x.app(), "oneperfectscore", 80);
            //任务完成更新提示
            finishSport();
        } else {
            T.toast("开始下一个动作");
            currentIndex++;
            playCurrentVideo();
        }
    }

    /**
     * 加载本地固定视频
     */
    private void playLocalVideo() {
        // Loads the fixed file baotouyajing.mp4 from the squaredance folder instead of a list
        // entry; the loading dialog stays until onPrepared or onError.
        Log.d(tag, "load video");
        progressDialog.show();
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/squaredance/baotouyajing.mp4");
            videoView.setVideoPath(file.getAbsolutePath());
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(tag, "Media onPrepared");
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // seekTo runs even for 0, so every clip begins from seekPosition.
        mp.seekTo(seekPosition);
        if (seekPosition == 0) {
            mp.start();
        } else {
            mp.pause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(tag, "Media onError");
        String errorTip = "未知错误";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                errorTip = "媒体服务终止";
                break;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, errorTip, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * 完成运动弹出操作
     */
    private void finishSport() {
        // Without a token it opens ShareScoreActivity directly, leaving currentPage and the score
        // keys untouched.
        if (token != null && !"".equals(token)) {
            List<InsertUserInfo> insertUserList = new ArrayList<>();
            // Builds one upload entry per table row, each with fixed perfect 80 and longtime 4 *
            // 1000 = 4000, so three rows give a three-entry list.
            for (SportListDBInfo sportListDBInfo : sportList) {
                InsertUserInfo insertUser = new InsertUserInfo();
                insertUser.setMid(sportListDBInfo.getId());
                insertUser.setPerfect( 80);
                insertUser.setLongtime( 4 * 1000);
                insertUserList.add(insertUser);
            }
            //用户信息 上传
            InsertUserJson insertUserJson = new InsertUserJson();
            insertUserJson.setToken(token);
            insertUserJson.setType(1);
            insertUserJson.setIntegral(32);
            insertUserJson.setList(insertUserList);
            // The body id is the resolved sportId, while type 1, integral 32 and perfect 80 are
            // fixed.
            insertUserJson.setId(sportId);
            insertUserJson.setPerfect(80);
            Gson gson = new Gson();
            // jsonBody must be set before uploadScore runs; retries from the error dialog send it
            // unchanged.
            jsonBody = gson.toJson(insertUserJson);
            SPUtil.put(getApplicationContext(), "oneperfectscore", 80);
            SPUtil.put(x.app(), "fperfectscore", 80);
            //判断是否在时间段内
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            String date = month + "/" + day;
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int integralMultiple = 0;
            // Hour windows: 8 to 11 gives 1 and 12 to 17 gives 2, so 17:59 uploads; 18:00 and
            // anything before 8:00 give 0 and skip the upload.
            if (hour >= 8 && hour < 12) {
                integralMultiple = 1;
            } else if (hour >= 12 && hour < 18) {
                integralMultiple = 2;
            } else {
                //非上传上传成绩分时段
                integralMultiple = 0;
            }
            if (integralMultiple != 0) {
                uploadScore();
            } else {
                // Outside the windows nothing is sent; currentPage is reset and the result screen
                // opens.
                SPUtil.put(x.app(), "currentPage", 0);
                Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
                startActivity(intent);
                VideoBikeActivity.this.finish();
            }
        } else {
            Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
            startActivity(intent);
            VideoBikeActivity.this.finish();
        }
    }
    /**
     * 上传成绩
     */
    private void uploadScore() {
        // In test mode no request is made: the fixed score goes to PerfactCoinActivity under
        // "perfectscore", and testMode is cleared before the activity finishes.
        if (testMode) {
            //测试状态
            Intent intent = new Intent(VideoBikeActivity.this, PerfactCoinActivity.class);
            intent.putExtra("perfectscore", 80);
            startActivity(intent);
            testMode = false;
            VideoBikeActivity.this.finish();
        } else {
            Map<String, Object> params = new HashMap<>();
            // Sends jsonBody with an empty params map; the reply arrives in uploadCallback.
            XUtil.md5IntegralPost("/InsertGCWIntegral", params, uploadCallback, T.getIMEI(), jsonBody);
        }
    }
    private Callback.CommonCallback<String> uploadCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }
        public void handleResponse(String result) {
            Gson gson = new Gson();
            Log.i("jfstring", result);
            // cleanSportCache runs before the code is checked, so it runs for any reply that
            // reaches this method, and it runs again on success.
            CleanCache.cleanSportCache();
            GetHCoinRequestJson fhCoinRequestJson = (GetHCoinRequestJson) gson.fromJson(result, GetHCoinRequestJson.class);
            if (fhCoinRequestJson.getCode() == 200) {
                //清除缓存
                CleanCache.cleanSportCache();
                // On success, the cache entries keyed by these request paths are removed, plus the
                // paged notice entries below.
                cache.remove("/GetSportList");
                cache.remove("/getuseractivitylist");
                cache.remove("/getnoticelist");
                cache.remove("/getuserintegral");
                cache.remove("/getnoticelist");
                cache.remove("/getuserintegral");
                cache.remove("/getnoticelist");
                // Paged notice keys are numbered from 1, so a stored page size of 3 removes
                // "/getnoticelist1" to "/getnoticelist3"; the default size of 0 removes none.
                int getnoticelistpagesize = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
                for (int i = 0; i < getnoticelistpagesize; i++) {
                    String key = "/getnoticelist" + (i + 1);
                    if (cache.remove(key)) {
                        Log.i("/getnoticelist" + i, "delete---ok");
                    } else {
                        Log.i("/getnoticelist" + i, "delete---fail");
                    }
                }
                Log.i("RequestId", fhCoinRequestJson.getRequestId());
                int hcoin = fhCoinRequestJson.getData().getHcoin();
                Calendar c = Calendar.getInstance();
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DATE);
                // Calendar.MONTH counts from 0, so month index 2 with day 5 is stored as "2/5".
                String date = month + "/" + day;
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int stopAppSign = 0;
                int total_jd = SPUtil.getInt(x.app(), "total_jd");
                // total_jd becomes 1 in the morning. In the afternoon a stored 0 becomes 1 and any
                // other value becomes 2. Outside both windows it is reset to 0, and stopAppSign
                // records the window as 1, 2 or 0.
                if (hour >= 8 && hour < 12) {
                    stopAppSign = 1;
                    SPUtil.put(x.app(), "total_jd", 1);
                } else if (hour >= 12 && hour < 18) {
                    stopAppSign = 2;
                    if (total_jd == 0) {
                        SPUtil.put(x.app(), "total_jd", 1);
                    } else {
                        SPUtil.put(x.app(), "total_jd", 2);
                    }
                } else {
                    stopAppSign = 0;
                    SPUtil.put(x.app(), "total_jd", 0);
                }
                SPUtil.put(x.app(), "stopAppDate", date);
                SPUtil.put(x.app(), "stopAppSign", stopAppSign);
                Log.i("insert", "insert");
                //如果有更新掉用随机花币分享界面 没有跳过
                if (hcoin != 0) {
                    // A nonzero hcoin goes to ShareRandomCoinActivity; zero goes to
                    // ShareScoreActivity.
                    openShareRandomCoin(hcoin + "");
                } else {
                    Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
                    startActivity(intent);
                    VideoBikeActivity.this.finish();
                }
            } else {
                // A code other than 200 opens the result screen without touching the stored flags,
                // the caches or currentPage.
                Intent intent = new Intent(VideoBikeActivity.this, ShareScoreActivity.class);
                startActivity(intent);
                VideoBikeActivity.this.finish();
            }
        }
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Any network or callback failure shows the retry dialog instead of leaving the
            // screen.
            showUploadErrorDialog();
        }
        @Override
        public void onCancelled(CancelledException cex) {
        }
        @Override
        public void onFinished() {

        }
    };
    /**
     * 跳转分享随机花币只界面
     * @param HCoin
     */
    private void openShareRandomCoin(String HCoin) {
        // The amount is passed as a String extra named "hCoin", and this activity finishes so Back
        // does not return to the finished session.
        Intent intent = new Intent(getApplicationContext(), ShareRandomCoinActivity.class);
        Log.i("hCoin", "" + HCoin);
        intent.putExtra("hCoin", HCoin + "");
        startActivity(intent);
        VideoBikeActivity.this.finish();
    }
    /**
     * 上传异常显示
     */
    private void showUploadErrorDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoBikeActivity.this);
            builder.setTitle("提示");
            builder.setMessage("积分未上传成功，需要重新上传吗？");
            builder.setCancelable(false);
            builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry resends the same jsonBody through uploadScore.
                    uploadScore();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the screen without opening ShareScoreActivity or resetting
                    // currentPage.
                    VideoBikeActivity.this.finish();
                }
            });
            builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
                    // Saves how far the session got, so leaving during the third clip stores 2;
                    // test mode overwrites this with 0.
                    SPUtil.put(x.app(), "currentPage", currentIndex);
                    if (testMode) {
                        SPUtil.put(x.app(), "currentPage", 0);
                    }
                    VideoBikeActivity.this.finish();
                }
            });
            // Cancel only dismisses the dialog and leaves currentIndex and playback as they are.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
    }
}
