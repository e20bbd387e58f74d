/*
 * Plays one locally stored video for the SportInfo passed in the launch intent, then records a
 * fixed score of 80. Depending on the login token and the hour of day, it then either posts the
 * result to the server or goes straight to ShareScoreActivity. onCreate reads the intent and token
 * and wires the VideoView listeners, and onStart calls playVideo until playback has completed.
 * onCompletion shows a non-cancelable dialog whose OK button runs checkTimeAndUpload, which builds
 * jsonBody and calls uploadScore. uploadCallback then stores time-window flags and picks the next
 * screen, and on a network error the retry dialog calls uploadScore again with the same jsonBody.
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
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.GetHCoinRequestJson;
import com.zenbenex.squaredance.bean.InsertUserInfo;
import com.zenbenex.squaredance.bean.InsertUserJson;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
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
import org.xutils.x;

public class TestVideoViewActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{
    private final String tag = TestVideoViewActivity.class.getName();

    private RelativeLayout layout;
    public MediaController mediaController;
    public ProgressDialog progressDialog;

    public VideoView videoView;
    /**
     * Position passed to seekTo in onPrepared; at its initial 0 playback starts on its own, while
     * any other value leaves the video paused at that point.
     */
    public int seekPosition = 0;
    /**
     * Login token read in onCreate; when it is null or empty, checkTimeAndUpload builds no body
     * and sends nothing.
     */
    private String token;
    //用户完成的运动
    private List<SportListDBInfo> sportList;
    private DbManager dbManager;
    //生成上传服务器 json
    private List<InsertUserInfo> insertUserList;
    /**
     * Exercise chosen by the previous screen; its id becomes the mid of the single upload entry,
     * and its gif URL supplies the local video file name.
     */
    private SportInfo sportInfo;
    /**
     * Serialized InsertUserJson built in checkTimeAndUpload; uploadScore sends only this field, so
     * it must be set before the first upload, and retries resend it unchanged.
     */
    private String jsonBody;
    private String gifUrl;
    //测试界面传递
    private boolean testMode = false;
    /**
     * Set in onCompletion so that a later onStart does not call playVideo and reload the video.
     */
    private boolean completed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);

        /**
         * 设置亮屏显示
         */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //取出用户id
        token = SPUtil.getString(x.app(), "token");
        Intent i = getIntent();
        // The launching intent must carry a Serializable SportInfo under "sportInfo"; if it is
        // missing, the toString call below throws a NullPointerException.
        sportInfo = (SportInfo) i.getSerializableExtra("sportInfo");
        //判断是否是测试
        Log.i("testsportInfo", sportInfo.toString());
        gifUrl = sportInfo.getGif();
        Log.i("testsportInfo", gifUrl);
        // Only the exact string "test" turns testMode on; a missing extra or any other value
        // leaves it false.
        String test = getIntent().getStringExtra("test");
        if (test != null && test.equals("test")) {
            testMode = true;
        }
        // The upload list holds exactly one entry for this exercise, with fixed values: longtime 4
        // * 1000 = 4000 and perfect 80, matching the score shown in the completion dialog.
        InsertUserInfo insertUser = new InsertUserInfo();
        insertUser.setMid(sportInfo.getId());
        insertUser.setLongtime( 4 * 1000);
        insertUser.setPerfect(80);
        insertUserList = new ArrayList<>();
        insertUserList.add(insertUser);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("视屏播放器");
        progressDialog.setMessage("正在加载...");
        // Not cancelable, so the dialog stays until onPrepared or onError dismisses it.
        progressDialog.setCancelable(false);
        mediaController = new MediaController(this);
        videoView = (VideoView) findViewById(R.id.videoView);
        // The listeners are registered here, before onStart calls playVideo, so the first load
        // already reports to onPrepared, onCompletion and onError in this activity.
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
    }

    /**
     * Shows the loading dialog, then points the VideoView at a file in the squaredance folder of
     * external storage, named after the last path segment of gifUrl; onPrepared or onError later
     * dismisses the dialog.
     */
    private void playVideo() {
        Log.d(tag, "load video");
        progressDialog.show();

        try {
            // Keeps everything after the last slash, so "a/b/step1.mp4" gives "step1.mp4"; with no
            // slash, lastIndexOf returns -1 and the whole string is kept.
            String result = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
            String filesPath = Environment.getExternalStorageDirectory()+"/squaredance/"+result;
            if (filesPath != null) {
                File file = new File(filesPath);
                videoView.setVideoPath(file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        Log.d(tag, "onStart");
        super.onStart();
        // Runs on every onStart until playback has completed, so returning to the screen before
        // then sets the path again and reloads the video.
        if (!completed) {
            playVideo();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d(tag, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Playback is stopped and completed is set before the dialog appears, so returning to the
     * screen will not start the video again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(tag, "Media onCompletion");
        T.toast("播放完成");
        mp.stop();
        completed = true;
        // Stores the fixed score 80 under "oneperfectscore"; checkTimeAndUpload writes the same
        // key again when a token is present.
        SPUtil.put(x.app(),"oneperfectscore", 80);
        showCompletionDialog();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(tag, "Media onPrepared");
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // seekTo runs even for 0, so every prepare begins from seekPosition.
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
     * Reached from onCompletion; the message shows the same fixed 80 that goes into the upload
     * body.
     */
    private void showCompletionDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("恭喜");
            builder.setMessage("您已完成训练,完美度为：80");
            // Not cancelable: the only way out is OK, which uploads the score and leaves.
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkTimeAndUpload();
                }
            });
            builder.create().show();
    }
    /**
     * Decides between uploading and skipping: without a token it goes directly to
     * ShareScoreActivity, and with one it builds jsonBody and stores the scores, then uploads only
     * inside the daytime windows checked below.
     */
    private void checkTimeAndUpload() {
        if (token != null && !"".equals(token)) {
            //用户信息
            InsertUserJson insertUserJson = new InsertUserJson();
            // The body fields are fixed here: type 1, integral 32, id 15 and perfect 80, together
            // with the one-entry list built in onCreate.
            insertUserJson.setToken(token);
            insertUserJson.setType(1);
            insertUserJson.setIntegral(32);
            insertUserJson.setList(insertUserList);
            insertUserJson.setId(15);
            insertUserJson.setPerfect(80);
            Gson gson = new Gson();
            // jsonBody has to be assigned before uploadScore runs, because uploadScore only sends
            // this field.
            jsonBody = gson.toJson(insertUserJson);
            SPUtil.put(getApplicationContext(),"oneperfectscore", 80);
            SPUtil.put(x.app(),"fperfectscore", 80);
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            String date = month + "/" + day;
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int integralMultiple = 0;
            // Hour windows taken from HOUR_OF_DAY: 8 to 11 gives 1, 12 to 17 gives 2, and anything
            // else gives 0. For example, 17:59 uploads and 18:00 does not; only whether the value
            // is nonzero matters below.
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
                // Outside the windows the scores stay stored locally but nothing is sent;
                // currentPage is reset to 0 and the result screen opens.
                SPUtil.put(x.app(), "currentPage", 0);
                T.toast("不在时间段内");
                Intent intent = new Intent(TestVideoViewActivity.this, ShareScoreActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            // Without a token no body is built and no score keys are written; only currentPage is
            // reset before leaving.
            SPUtil.put(x.app(), "currentPage", 0);
            Intent intent = new Intent(TestVideoViewActivity.this, ShareScoreActivity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * 上传成绩
     */
    private void uploadScore() {
        // The params map is sent empty; the request content travels in jsonBody, and the reply
        // arrives in uploadCallback.
        Map<String, Object> params = new HashMap<>();
        XUtil.md5IntegralPost("/InsertGCWIntegral", params, uploadCallback, T.getIMEI(), jsonBody);
    }
    /**
     * Shared by the first upload and every retry; success leads to another screen, and onError
     * leads to the retry dialog.
     */
    private Callback.CommonCallback<String> uploadCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }
        public void handleResponse(String result) {
            Gson gson = new Gson();
            Log.i("jfstring", result);
            GetHCoinRequestJson fhCoinRequestJson = (GetHCoinRequestJson) gson.fromJson(result, GetHCoinRequestJson.class);
            // A reply whose code is not 200 skips all the stored flags and only resets currentPage
            // before the result screen opens.
            if (fhCoinRequestJson.getCode() == 200) {
                Log.i("RequestId", fhCoinRequestJson.getRequestId());
                int hcoin = fhCoinRequestJson.getData().getHcoin();
                Calendar c = Calendar.getInstance();
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DATE);
                // Calendar.MONTH counts from 0, so month index 2 with day 5 is stored as "2/5".
                String date = month + "/" + day;
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // stopAppSign records the window of the upload (1 for morning, 2 for afternoon, 0
                // otherwise) and is saved below together with the date.
                int stopAppSign = 0;
                int total_jd = SPUtil.getInt(x.app(), "total_jd");
                // total_jd becomes 1 in the morning. In the afternoon a stored 0 becomes 1 and any
                // other value becomes 2, so a stored 1 at 14:00 becomes 2. Outside both windows it
                // is reset to 0.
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
                SPUtil.put(x.app(), "currentPage", 0);
                // A nonzero hcoin in the reply goes to ShareCoinActivity; zero goes to
                // ShareScoreActivity.
                if (hcoin != 0) {
                    openShareCoin(hcoin + "");
                } else {
                    Intent intent = new Intent(TestVideoViewActivity.this, ShareScoreActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                SPUtil.put(x.app(), "currentPage", 0);
                Intent intent = new Intent(TestVideoViewActivity.this, ShareScoreActivity.class);
                startActivity(intent);
                finish();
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
     * 跳转分享花币只界面
     * @param hcoin
     */
    private void openShareCoin(String hcoin) {
        // The amount is passed as a String extra named "hCoin", and this activity finishes so Back
        // from the coin screen does not return to the finished video.
        Intent intent = new Intent(getApplicationContext(), ShareCoinActivity.class);
        Log.i("hCoin", "" + hcoin);
        intent.putExtra("hCoin", hcoin + "");
        startActivity(intent);
        finish();
    }
    /**
     * 上传积分异常显示窗口
     */
    private void showUploadErrorDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(TestVideoViewActivity.this);
            builder.setTitle("提示");
            builder.setMessage("积分未上传成功，需要重新上传吗？");
            builder.setCancelable(false);
            builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry sends the same jsonBody again through uploadScore.
                    uploadScore();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel resets currentPage and closes this screen without opening
                    // ShareScoreActivity.
                    SPUtil.put(x.app(), "currentPage", 0);
                    TestVideoViewActivity.this.finish();
                }
            });
            builder.create().show();
    }
}
