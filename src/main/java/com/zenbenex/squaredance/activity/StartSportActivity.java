/*
 * Runs a paged workout screen with one page per exercise. Each exercise row read from the database
 * becomes a StartSportFragment, which gets an "i/n" page label and the row itself, and the pages
 * sit in a CustomViewPager. When a page is selected, any pending cue is replaced: after one second
 * a voice clip is chosen from StartSportFragment.sportName. The activity shares static playback
 * and status fields with StartSportFragment. The back key resets the per-exercise counters kept in
 * SPUtil, stops the players and closes the screen.
 */
package com.zenbenex.squaredance.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;

import com.zenbenex.squaredance.CustomViewPager;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.fragment.StartSportFragment;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class StartSportActivity extends FragmentActivity {
    /**
     * ViewPager的页面列表
     */
    private ArrayList<StartSportFragment> fragments = new ArrayList<StartSportFragment>();
    /**
     * Static fields are shared by every instance and outlive it, so values set here persist across
     * openings of this screen.
     */
    public static Boolean isEnabled = true;
    public static int modeIdle = 0;
    public static int modeStarted = 1;
    public static int modeRunning = 0;
    /**
     * Assigned in onCreate, so it always points at the most recently created instance.
     */
    public static StartSportActivity instance;
    public CustomViewPager viewPager;
    private NewImActivityAdapter pagerAdapter;
     private DbManager dbManager;
    private List<SportListDBInfo> sportList=null;
    private boolean isLoaded = false;
    /**
     * Assigned from StartSportFragment.sportType in onCreate, after the pager is set up.
     */
    private int savedPage;
    // 延迟播放语音
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static instance is published before the fragments are built, so code that runs
        // during setup can already reach it.
        StartSportActivity.this.instance = StartSportActivity.this;
        // dbManager must be set before loadFragments, which queries it.
        dbManager = ((XutilsApplication)x.app()).getDbManager();

        setContentView(R.layout.activity_sprot_details);
        // Fragments must exist before setupViewPager, because the adapter wraps this same list and
        // takes its page count from it.
        loadFragments();
        setupViewPager();
        savedPage=StartSportFragment.sportType;

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobclickAgent.onEvent(getApplicationContext(), "yundong");
    }

    /**
     * 加载fragment
     */
    private void loadFragments() {
        try {
            // Every stored exercise becomes a page, in the order findAll returns them. A null
            // result leaves the list empty, and so does a DbException, which is only printed, so
            // the pager then shows no pages.
            sportList = dbManager.selector(SportListDBInfo.class).findAll();
            if (sportList!=null){
                for (int i = 0; i < sportList.size(); i++) {
                    SportListDBInfo sportDbInfo = sportList.get(i);
                    StartSportFragment fragment = new StartSportFragment();
                    Bundle bundle = new Bundle();
                    // Labels are 1-based over the total, so the third of five exercises gets
                    // "3/5".
                    bundle.putString("currentPage",(i+1)+"/"+sportList.size());
                    bundle.putParcelable("sportDbInfo",sportDbInfo);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置viewpager
     */
    @SuppressLint("NewApi")
    private void setupViewPager() {
        // 在类里初始化VIewpage
        viewPager = (CustomViewPager) findViewById(R.id.vp_sport_details);
        pagerAdapter = new NewImActivityAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The later call to setOffscreenPageLimit replaces this value; with a limit equal to the
        // page count, every fragment stays alive while paging.
        viewPager.setOffscreenPageLimit(1);
         int   newcurrentPage2 = SPUtil.getInt(x.app(), "newcurrentPage");
         Log.i("newcurrentPage2",""+newcurrentPage2);
        // Jumps to the saved page without animation. The page-change listener is registered only
        // afterwards, so this first jump plays no cue and does not touch HAVE_RUN_FIRST.
        viewPager.setCurrentItem(newcurrentPage2, false);
        viewPager.setOffscreenPageLimit(fragments.size());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each selection sets sportStatus to 1 and calls T.stopMp3 before any new cue is
                // scheduled.
                StartSportFragment.sportStatus = 1;
                T.stopMp3();
                if("1".equals(SPUtil.getString(getApplicationContext(),"HAVE_RUN_FIRST"))) {
                    // The runnable reads StartSportFragment.sportName when it runs, one second
                    // later, not at selection time. The newly shown fragment therefore has that
                    // second to set the name that gets played.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playMoveMusic(StartSportFragment.sportName);
                        }
                    }, 1000);
                    if (StartSportFragment.readyPlayer!=null) {
                        StartSportFragment.readyPlayer.stop();
                    }
                }else{
                    // Until HAVE_RUN_FIRST is "1", selecting page 0 plays no cue and sets the flag
                    // instead. Other pages play the cue as usual, and once the flag is set every
                    // selection does.
                    if(position!=0){
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                playMoveMusic(StartSportFragment.sportName);
                            }
                        }, 1000);
                        if (StartSportFragment.readyPlayer!=null) {
                            StartSportFragment.readyPlayer.stop();
                        }
                    }else {
                        SPUtil.put(x.app(), "HAVE_RUN_FIRST", "1");
                        if (StartSportFragment.readyPlayer!=null) {
                            StartSportFragment.readyPlayer.stop();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0,
                                       float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 移动语音播放
     */
    private void playMoveMusic(String sportName) {
        // sportName must not be null, because equals is called on it. A name that matches none of
        // the listed exercises plays nothing.
        if (sportName.equals("L字伸展")) {
            T.playMp3(R.raw.shenzhan);
        } else if (sportName.equals("后踢腿")) {
            T.playMp3(R.raw.titui);
        } else if (sportName.equals("颈项争力")) {
            T.playMp3(R.raw.jingxiang);
        } else if (sportName.equals("扩胸运动")) {
            T.playMp3(R.raw.kuoxiong);
        } else if (sportName.equals("绕臂")) {
            T.playMp3(R.raw.raobi);
        } else if (sportName.equals("伸颈回望")) {
            T.playMp3(R.raw.shenjing);
        } else if (sportName.equals("手背侧压颈")) {
            T.playMp3(R.raw.shoubei);
        } else if (sportName.equals("手臂环绕")) {
            T.playMp3(R.raw.huanrao);
        } else if (sportName.equals("体侧运动1")) {
            T.playMp3(R.raw.ticeone);
        } else if (sportName.equals("体侧运动2")) {
            T.playMp3(R.raw.ticetwo);
        } else if (sportName.equals("体转运动")) {
            T.playMp3(R.raw.tizhuan);
        } else if (sportName.equals("徒手深蹲")) {
            T.playMp3(R.raw.tushou);
        } else if (sportName.equals("腿肌伸展")) {
            T.playMp3(R.raw.tuiji);
        } else if (sportName.equals("斜向后撤箭步蹲")) {
            T.playMp3(R.raw.jianbudun);
        } else if (sportName.equals("仰头望掌")) {
            T.playMp3(R.raw.yangtou);
        } else if (sportName.equals("原地踏步")) {
            T.playMp3(R.raw.tabu);
        } else if (sportName.equals("展臂扭腰")) {
            T.playMp3(R.raw.niuyao);
        } else if (sportName.equals("正踢腿")) {
            T.playMp3(R.raw.zhengtitui);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  // 统计时长
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any cue still waiting in its one-second delay, so it cannot start after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
        if (sportList != null) {
            for (int i = 0; i < sportList.size(); i++) {
                // Writes null under "<name>shakeCount" for every exercise, the same per-exercise
                // reset that the back key performs.
                SPUtil.put(x.app(), sportList.get(i).getName() + "shakeCount", null);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The order matters: the status and stored counters are reset first, then the background
        // player and voice are stopped, keepPlaying is cleared and pending cues are dropped, all
        // before finish.
        StartSportFragment.sportStatus = 1;
        if (sportList != null) {
            for (int i = 0; i < sportList.size(); i++) {
                SPUtil.put(x.app(), sportList.get(i).getName() + "currentCount", "0");// 返回的时候，清零
                SPUtil.put(x.app(), sportList.get(i).getName() + "shakeCount", null);
            }
        }
        // Besides the per-exercise keys, a single global "shakeCount" is stored as the int 0.
        SPUtil.put(x.app(), "shakeCount", 0);
        Log.i("onBackPressed", "清零了");
        if (StartSportFragment.bgPlayer != null) {
            StartSportFragment.bgPlayer.stop();
        }
        if (T.numMedia != null) {
            T.stopMp3();// 停止播放语音
        }
        StartSportFragment.keepPlaying = false;// 修改播放状态，退出的时候
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Returns a player that has already been stopped, so a caller must prepare it again before
     * start will play.
     */
    public static MediaPlayer createSilentPlayer() {
        MediaPlayer player = MediaPlayer.create(x.app(), R.raw.bg);
        player.stop();
        return player;
    }
    /**
     * Serves pages from a list that was built in advance: getItem never creates fragments, the
     * count follows the list size, and every title is empty.
     */
    public class NewImActivityAdapter extends FragmentPagerAdapter {
        private ArrayList<StartSportFragment> fragments;
        public NewImActivityAdapter(FragmentManager fm, ArrayList<StartSportFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
