/*
 * Shows one exercise in one of two modes, picked by the "page" argument: a step page with a header
 * image and step text, or, for "1", an action page with a muted local video, an animated header
 * image and the name, body part and key points from a SportInfo. onCreateView only reads the
 * arguments and inflates the layout. onViewCreated binds the views, fills the group counter and
 * then fills whichever mode is shown. Video position is saved in onPause and restored by the
 * prepared listener that onResume installs. Clicks finish the activity, open a full-screen player,
 * or are ignored at the first or last group.
 */
package com.zenbenex.squaredance.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.activity.TestVideoViewActivity;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.utils.T;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The fragment is its own completion, error, prepared and click listener, and bindViews registers
 * it on the VideoView and the buttons.
 */
public class ActionDetailFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    // 图片详情布局
    private LinearLayout stepDescLayout;
    //动作步骤布局
    private LinearLayout actionDescLayout;
    // 头标题图
    private ImageView headerImage;
    // 具体步骤说明
    private TextView stepDescView;
    // 动作描述说明(list)
    private ArrayList<String> descs = new ArrayList<String>();
    // 占位文本
    private String placeholderText = "";
    // 头图url
    private String imageUrl;
    // 动作描述
    private String description;
    // 显示进度布局
    private RelativeLayout showGroupLayout;
    // 上一个动作
    private LinearLayout actionBeforeLayout;
    // 下一个动作
    private LinearLayout actionNextLayout;
    // 当前组
    private TextView currentGroupView;
    // 总组数
    private TextView totalGroupView;
    // 当前组num
    private String currentGroupNum;
    // 总组数num
    private String totalGroupNum;

    private DbManager dbManager;
    // 动作名称
    private TextView actionNameView;
    // 动作锻炼部位
    private TextView actionPlaceView;
    // 动作要点
    private TextView actionIntentView;
    // 返回按钮
    private ImageView backButton;
    // fragment界面
    private View rootView;
    // 页面类型, "1" 表示动作详情
    private String page;
    private String isFromHome;
    private int flag = 0;

    /**
     * Read only by this class's onPrepared: 0 starts playback muted from the beginning, and any
     * other value pauses the player at that offset in milliseconds.
     */
    public int seekPosition=0;

    public VideoView videoView;
    private String gifUrl;
    private SportInfo sportInfo;
    /**
     * Playback offset in milliseconds taken in onPause; onResume's prepared listener seeks back to
     * it, and 0 means start from the beginning.
     */
    private int savedPosition=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database manager comes from the application object returned by x.app(), so the
        // application must be an XutilsApplication or this cast fails.
        dbManager = ((XutilsApplication) x.app()).getDbManager();
        // 获取传递的参数
        Bundle arguments = getArguments();
        descs = arguments.getStringArrayList("descs");
        imageUrl = arguments.getString("img");
        description = arguments.getString("desc");
        page = arguments.getString("page");
        isFromHome = arguments.getString("isFromHome");
        // sportInfo is used only in the action branch of onViewCreated, but there it must be
        // non-null and must have a non-null gif and name.
        sportInfo = (SportInfo) arguments.getSerializable("detail");


        // Inflated with attachToRoot false so the container adds the view itself; rootView is kept
        // because bindViews looks up every child through it.
        rootView = inflater.inflate(R.layout.layout_action_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 查找控件
        bindViews();
        // Must run after bindViews, because it writes to the group views and reads isFromHome that
        // onCreateView stored.
        updateGroupDisplay();

        // 说明是步骤,加载图片及步骤
        if (!"1".equals(page)) {
            actionDescLayout.setVisibility(View.GONE);
            stepDescLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            headerImage.setVisibility(View.VISIBLE);
            // Picasso loads imageUrl asynchronously into the header image, using the application
            // context from x.app() rather than the fragment.
            Picasso.with(x.app()).load(imageUrl).into(headerImage);
            stepDescView.setText(description);
        } else {

            stepDescLayout.setVisibility(View.GONE);
            actionDescLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            headerImage.setVisibility(View.GONE);

            // Sets the video path only if the file is already in local storage; otherwise the user
            // sees a toast and the VideoView gets no source.
            loadLocalVideo();
            // 加载动画
            ImageOptions options = new ImageOptions.Builder().setIgnoreGif(false)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();

            // A gif value containing "mp4" names a video that loadLocalVideo plays, so the header
            // gets a fixed drawable instead of being decoded as an animation.
            if (!sportInfo.getGif().contains("mp4")) {
                Log.i("gifurl", sportInfo.getGif());
                // DiskCacheStrategy.SOURCE caches the downloaded original, so the GIF is not
                // fetched again on the next visit.
                Glide.with(this).load(sportInfo.getGif()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headerImage);
            } else {
                headerImage.setImageResource(R.drawable.ttwt);
            }

            // Drops the first three characters of the name, so the name must be at least three
            // characters long or substring throws.
            actionNameView.setText(sportInfo.getName().substring(3));
            actionPlaceView.setText("锻炼部位:" + sportInfo.getPlace());
            actionIntentView.setText("动作要点:" + sportInfo.getProfiles());
        }

    }

    /**
     * isFromHome is read position by position: character 0 is the from-home flag, character 1 the
     * zero-based position and character 2 the total. For example, "125" shows "3" and "/5". Each
     * value is a single character, so only 0 to 9 fit. The string must be non-empty, and must have
     * three characters when it starts with '1'.
     */
    private void updateGroupDisplay() {
        // 获取传递过来的字符串
        String ifisFromHome = "" + isFromHome.charAt(0);
        // 判断是否是从首页进入进入
        if ("1".equals(ifisFromHome)) {
            // The position is zero-based, so 1 is added for display: '2' becomes "3".
            String position = "" + isFromHome.charAt(1);
            int posi = Integer.parseInt(position);
            currentGroupNum = "" + (posi + 1);
            totalGroupNum = "" + isFromHome.charAt(2);
            currentGroupView.setText(currentGroupNum);
            totalGroupView.setText("/" + totalGroupNum);
            showGroupLayout.setVisibility(View.VISIBLE);
        } else {
            showGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every lookup goes through rootView, so this can only run after onCreateView has returned the
     * inflated layout.
     */
    private void bindViews() {
        // header title View

        headerImage = (ImageView) rootView.findViewById(R.id.iv_header);
        // 步骤说明
        stepDescView = (TextView) rootView.findViewById(R.id.tv_action_step_desc);
        // 动作步骤view
        stepDescLayout = (LinearLayout) rootView.findViewById(R.id.ll_action_step_desc);
        // 动作描述
        actionDescLayout = (LinearLayout) rootView.findViewById(R.id.ll_action_desc);
        // 动作名
        actionNameView = (TextView) rootView.findViewById(R.id.tv_action_detail_name);
        // 锻炼部位
        actionPlaceView = (TextView) rootView.findViewById(R.id.tv_action_detail_place);
        // 动作要点
        actionIntentView = (TextView) rootView.findViewById(R.id.tv_action_detail_intent);
        // 返回按钮
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        // The back, previous, next and video clicks all go to this fragment's onClick, which
        // switches on the view id.
        backButton.setOnClickListener(this);
        // 当前组view
        showGroupLayout = (RelativeLayout) rootView.findViewById(R.id.rl_show_group);
        // 上一动作
        actionBeforeLayout = (LinearLayout) rootView.findViewById(R.id.ll_action_before);
        // 下一动作
        actionNextLayout = (LinearLayout) rootView.findViewById(R.id.ll_action_next);
        // 当前组
        currentGroupView = (TextView) rootView.findViewById(R.id.tv_action_current_group);
        // 总组数
        totalGroupView = (TextView) rootView.findViewById(R.id.tv_action_total_group);

        actionBeforeLayout.setOnClickListener(this);
        actionNextLayout.setOnClickListener(this);

        videoView = (VideoView) rootView.findViewById(R.id.videoView_sport_detail);
        // These are the class's own listener methods; onResume later replaces the prepared
        // listener with an anonymous one.
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
    }




    @Override
    public void onResume() {
        super.onResume();
        // resume() reopens the video after the surface has been torn down, which triggers a new
        // prepare and so the listener below.
        videoView.resume();
        // This replaces the class's own onPrepared, so after resume seekPosition no longer
        // applies; savedPosition decides where playback restarts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Both paths mute the player; a non-zero savedPosition first seeks to the offset
                // stored by onPause, for example 4200 ms.
                if (savedPosition == 0) {
                    mediaPlayer.start();//这里开启视频
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(0, 0);
                    mediaPlayer.seekTo(savedPosition);//这里跳到制定位置
                    mediaPlayer.start();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing so that onResume can seek back to it; if nothing is
        // playing, whatever getCurrentPosition returns is still stored.
        savedPosition = videoView.getCurrentPosition();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            // 点视频：全屏跟练这一个动作
            case R.id.videoView_sport_detail:
                // Passes the whole SportInfo as the "sportInfo" extra, so SportInfo must stay
                // Serializable for putExtra to accept it.
                startActivity(new Intent(getActivity(), TestVideoViewActivity.class).putExtra("sportInfo", sportInfo));
                break;
            case R.id.ll_action_before:
                // 当前是第一个动作
                if ("1".equals(currentGroupNum)) {
                    return;
                }
                break;
            case R.id.ll_action_next:
                // 当前是最后一个动作
                if (currentGroupNum.equals(totalGroupNum)) {
                    return;
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("MediaPlayeronCompletion", "Media onCompletion");
        // Restarting and enabling looping means the player repeats on its own afterwards, so this
        // callback runs only after the first pass.
        mp.start();
        mp.setLooping(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Seeks before deciding, so a non-zero seekPosition leaves the player paused at that
        // offset instead of playing.
        mp.seekTo(seekPosition);
        if(seekPosition == 0){
            mp.start();
            mp.setVolume(0,0);
        } else {
            mp.pause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String msg = "未知错误";
        Log.d("newsport", "Media onError");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                msg = "媒体服务终止";
                break;
        }
        T.toast(msg);
        // Returning true marks the error as handled, so VideoView does not show its own dialog or
        // call onCompletion afterwards.
        return true;
    }

    private void loadLocalVideo() {
        Log.d("load video", "load video");

        gifUrl = sportInfo.getGif();
        // The file name is the text after the last '/' of the gif URL: for "a/b/clip.mp4" the file
        // looked for is "clip.mp4" under the squaredance folder in external storage.
        int lastindex = gifUrl.lastIndexOf("/");
        String gifFileNmae = gifUrl.substring(lastindex + 1);

        // 应用视频是否存在
        File bicycleSport = new File(Environment.getExternalStorageDirectory() + "/squaredance/" + gifFileNmae);
        if (bicycleSport.exists()) {
            videoView.setVideoPath(bicycleSport.getAbsolutePath());
        } else {
            T.toast("请下载此动作");
        }
    }
}
