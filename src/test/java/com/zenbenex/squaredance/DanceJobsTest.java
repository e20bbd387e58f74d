package com.zenbenex.squaredance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.PerfactCoinActivity;
import com.zenbenex.squaredance.activity.ProgrammeActivity;
import com.zenbenex.squaredance.activity.ShareCoinActivity;
import com.zenbenex.squaredance.activity.ShareRandomCoinActivity;
import com.zenbenex.squaredance.activity.ShareScoreActivity;
import com.zenbenex.squaredance.activity.SportDetailActivity;
import com.zenbenex.squaredance.activity.SportExplainWebActivity;
import com.zenbenex.squaredance.activity.SportInstructionsActivity;
import com.zenbenex.squaredance.activity.SportListActivity;
import com.zenbenex.squaredance.activity.TestVideoViewActivity;
import com.zenbenex.squaredance.activity.VideoBikeActivity;
import com.zenbenex.squaredance.activity.VideoViewActivity;
import com.zenbenex.squaredance.db.info.ActionDetailDBInfo;
import com.zenbenex.squaredance.db.info.AllSportListDBInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.fragment.ActionDetailFragment;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class DanceJobsTest extends ServerTestBase {

    /** Waits for the app to start this screen and opens it. */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        return screen.cast(Phone.open(started(screen)));
    }

    private static <T extends Activity> T click(Activity screen, int id, Class<T> next) throws Exception {
        screen.findViewById(id).performClick();
        return open(next);
    }

    /** Taps the dance with this label in the library grid. */
    private static void tapDance(Activity library, String label) throws Exception {
        RecyclerView grid = (RecyclerView) library.findViewById(R.id.recycleview_programme_sport);
        Phone.waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.equals(((TextView) grid.getChildAt(i).findViewById(R.id.item_sport_text)).getText().toString())) {
                grid.getChildAt(i).findViewById(R.id.item_sport_iv).performClick();
                return;
            }
        }
        throw new AssertionError("no dance " + label);
    }

    private static File video(String name) {
        return new File(Environment.getExternalStorageDirectory(), "squaredance/" + name);
    }

    /** Opens a dance from Home's current-dance row through the library, once its list has loaded. */
    private static SportListActivity openDance(Activity main, String label) throws Exception {
        Activity library = click(main, R.id.rl_sportName, ProgrammeActivity.class);
        tapDance(library, label);
        SportListActivity list = open(SportListActivity.class);
        assertTrue(Phone.waitFor(() -> list.findViewById(R.id.bt_add_plan).isEnabled()));
        return list;
    }

    private static DbManager db() {
        return ((XutilsApplication) x.app()).getDbManager();
    }

    private static List<Integer> planIds() throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (SportListDBInfo row : db().findAll(SportListDBInfo.class)) ids.add(row.getId());
        return ids;
    }

    /** Downloads the open dance's videos with the action button, as far as the button says they are done. */
    private static void downloadAll(SportListActivity list) throws Exception {
        TextView action = (TextView) list.findViewById(R.id.bt_add_plan);
        assertEquals("全部下载", action.getText().toString());
        action.performClick();
        assertTrue(Phone.waitFor(() -> "已下载完毕".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** From Home: picks the dance, downloads its videos and adds it to the plan. */
    private static SportListActivity addPlan(Activity main, String label) throws Exception {
        SportListActivity list = openDance(main, label);
        downloadAll(list);
        TextView action = (TextView) list.findViewById(R.id.bt_add_plan);
        action.performClick();
        assertTrue(Phone.waitFor(() -> "开始运动".equals(action.getText().toString())));
        return list;
    }

    private final TimeZone zone = TimeZone.getDefault();

    /** The phone plays the app's coin sound (Robolectric's MediaPlayer needs to know the raw resource). */
    @Before
    public void coinSound() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.get_coins), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Puts the phone's local hour at the given one by its default time zone, and the server's clock at that hour too. */
    private void atHour(int hour) {
        server.setNow(ZonedDateTime.now().withHour(hour).toInstant().toEpochMilli());
        int utc = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (hour - utc + 36) % 24 - 12)));
    }

    /** Dances to the end: checks each movement's local video in turn and completes it through the app's listener. */
    private static <T extends Activity> T danceThrough(Activity player, Class<T> next, String... videos) throws Exception {
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.videoView));
        for (String name : videos) {
            assertEquals(video(name).getAbsolutePath(), view.getVideoPath());
            view.getOnCompletionListener().onCompletion(new MediaPlayer());
        }
        return open(next);
    }

    @Test
    public void browseAndSearchTheLibraryAsAGuest() throws Exception {
        Activity login = Phone.follow(Phone.launch(), 20000);
        Activity main = click(login, R.id.tv_sy, MainActivity.class);
        ProgrammeActivity library = click(main, R.id.rl_sportName, ProgrammeActivity.class);
        RecyclerView grid = (RecyclerView) library.findViewById(R.id.recycleview_programme_sport);
        assertTrue(Phone.waitFor(() -> grid.getAdapter().getItemCount() == 4));
        assertTrue(Phone.describe(library).contains("入门健身操\n  经典广场舞\n  颈肩放松操\n  体感测试"));
        assertTrue(ACache.get(RuntimeEnvironment.getApplication()).getAsString("/GetMovementKeyWord").contains("颈肩放松操"));

        ((EditText) library.findViewById(R.id.et_programme_search)).setText("操");
        Phone.idle(300);
        assertEquals(2, grid.getAdapter().getItemCount());

        tapDance(library, "颈肩放松操");
        assertEquals("登录才可使用本功能哦~", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapDance(library, "入门健身操");
        open(SportListActivity.class);
    }

    @Test
    public void movementListIsStoredAndReadBackOffline() throws Exception {
        Activity main = logIn("13800000132", "secret13");
        SportListActivity list = openDance(main, "经典广场舞");
        assertEquals("经典广场舞", text(list, R.id.tv_sportlist_head));
        List<String> names = new ArrayList<>();
        for (AllSportListDBInfo row : db().selector(AllSportListDBInfo.class).where("keyPlace", "=", "19").findAll()) {
            names.add(row.getName());
        }
        assertEquals(Arrays.asList("084最炫民族风", "085小苹果", "081广场Style"), names);

        ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = Phone.open(list.getIntent());
        Phone.idle(500);
        assertEquals("全部下载", text(offline, R.id.bt_add_plan));
    }

    @Test
    public void downloadTheVideosBeforeAdding() throws Exception {
        Activity main = logIn("13800000133", "secret13");
        SportListActivity list = openDance(main, "颈肩放松操");
        downloadAll(list);
        for (String name : new String[] {"m86.mp4", "m87.mp4"}) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/" + name).toPath()),
                    Files.readAllBytes(video(name).toPath()));
        }
        TextView action = (TextView) list.findViewById(R.id.bt_add_plan);
        assertEquals("添加计划", action.getText().toString());
        assertTrue(video("m87.mp4").delete());
        action.performClick();
        assertEquals("下载所有动作才能添加哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("全部下载", action.getText().toString());
        assertEquals(Arrays.asList(81, 82, 83), planIds());
    }

    @Test
    public void addADanceToMyPlanAndUpdateItsVideos() throws Exception {
        Activity main = logIn("13800000134", "secret13");
        SportListActivity list = addPlan(main, "颈肩放松操");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(86, 87), planIds());
        assertEquals(16, SPUtil.getInt(x.app(), "sportId"));
        assertEquals(16, SPUtil.getInt(x.app(), "msid"));
        assertEquals("颈肩放松操", SPUtil.getString(x.app(), "sportname"));
        assertEquals(16, server.plan("13800000134"));

        TextView update = (TextView) list.findViewById(R.id.sportlist_formalsport);
        assertEquals("更新视频", update.getText().toString());
        update.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(100);
        assertTrue(!video("m86.mp4").exists() && !video("m87.mp4").exists());
        downloadAll(list);
        assertTrue(video("m86.mp4").exists() && video("m87.mp4").exists());
    }

    @Test
    public void tryADanceWithoutPoints() throws Exception {
        atHour(10);
        Activity main = logIn("13800000135", "secret13");
        int points = server.points("13800000135");
        SportListActivity list = addPlan(main, "颈肩放松操");
        Activity coin = danceThrough(click(list, R.id.sportlist_testsport, VideoViewActivity.class), PerfactCoinActivity.class, "m86.mp4", "m87.mp4");
        assertEquals("80", text(coin, R.id.tv_perfact_hcoin));
        assertEquals(points, server.points("13800000135"));
    }

    /** VideoBikeActivity, the player's variant that nothing in the app opens, plays the stored plan in order and uploads it. */
    @Test
    public void videoBikePlayerUploadsThePlan() throws Exception {
        atHour(10);
        addPlan(logIn("13800000139", "secret13"), "颈肩放松操");
        int points = server.points("13800000139");
        Activity player = Phone.open(new Intent(RuntimeEnvironment.getApplication(), VideoBikeActivity.class));
        danceThrough(player, ShareRandomCoinActivity.class, "m86.mp4", "m87.mp4");
        assertEquals(points + 32, server.points("13800000139"));
    }

    @Test
    public void danceAlongForPointsAndCoins() throws Exception {
        atHour(10);
        addPlan(logIn("13800000136", "secret13"), "颈肩放松操");
        Phone.launch();
        Phone.idle(3000);
        Activity home = open(MainActivity.class);
        int points = server.points("13800000136"), coins = server.hcoins("13800000136");
        Activity reward = danceThrough(click(home, R.id.bt_start_sport, VideoViewActivity.class), ShareRandomCoinActivity.class, "m86.mp4", "m87.mp4");
        assertEquals(points + 32, server.points("13800000136"));
        assertTrue(server.hcoins("13800000136") > coins);
        assertEquals("+" + (server.hcoins("13800000136") - coins), text(reward, R.id.tv_sharerandomhcoins_sure));
        assertEquals("80", text(reward, R.id.tv_randomrandomhcoins_perfectscore));

        Phone.idle(2100);
        Activity score = danceThrough(click(home, R.id.bt_start_sport, VideoViewActivity.class), ShareScoreActivity.class, "m86.mp4", "m87.mp4");
        assertEquals("80", text(score, R.id.tv_sharescore));
        assertEquals(points + 32, server.points("13800000136"));
    }

    @Test
    public void shareTheScoreForDailyPoints() throws Exception {
        atHour(10);
        addPlan(logIn("13800000137", "secret13"), "颈肩放松操");
        Phone.launch();
        Phone.idle(3000);
        Activity home = open(MainActivity.class);
        Activity reward = danceThrough(click(home, R.id.bt_start_sport, VideoViewActivity.class), ShareRandomCoinActivity.class, "m86.mp4", "m87.mp4");
        int points = server.points("13800000137");
        reward.findViewById(R.id.img_randomrandomhcoins_weixin).performClick();
        assertTrue(Phone.waitFor(() -> server.points("13800000137") == points + 10));
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
        Phone.idle(1100);
        assertTrue(reward.isFinishing());

        Phone.idle(1000);
        Activity score = danceThrough(click(home, R.id.bt_start_sport, VideoViewActivity.class), ShareScoreActivity.class, "m86.mp4", "m87.mp4");
        score.findViewById(R.id.rlayout_sharescore_tenxunqq).performClick();
        Phone.idle(1100);
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
        assertEquals(points + 10, server.points("13800000137"));
    }

    @Test
    public void movementInstructionsVideoAndWebPage() throws Exception {
        atHour(10);
        SportListActivity list = addPlan(logIn("13800000138", "secret13"), "颈肩放松操");
        Activity web = click(list, R.id.imgview_sportlist_head, SportExplainWebActivity.class);
        assertEquals(server.baseUrl() + "/page/plan/16",
                shadowOf((WebView) web.findViewById(R.id.sportexplain_webview)).getLastLoadedUrl());

        Activity instructions = click(list, R.id.sportlist_instructions, SportInstructionsActivity.class);
        ListView rows = (ListView) instructions.findViewById(R.id.lv_sportinstructions_list);
        Phone.idle(500);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        FragmentActivity detail = open(SportDetailActivity.class);
        assertTrue(Phone.waitFor(() -> db().findById(ActionDetailDBInfo.class, 86) != null));
        assertEquals("头部缓慢向左绕环一周_再向右绕环一周_", db().findById(ActionDetailDBInfo.class, 86).getDet_desc());
        Phone.idle(500);
        assertTrue(Phone.describe(detail).contains("颈部绕环\n  锻炼部位:颈部"));
        assertTrue(Phone.describe(detail).contains("头部缓慢向左绕环一周"));
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if ("1".equals(f.getArguments().getString("page"))) ((ActionDetailFragment) f).videoView.performClick();
        }
        Activity player = open(TestVideoViewActivity.class);
        int points = server.points("13800000138"), coins = server.hcoins("13800000138");
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(video("m86.mp4").getAbsolutePath(), view.getVideoPath());
        view.getOnCompletionListener().onCompletion(new MediaPlayer());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity coin = open(ShareCoinActivity.class);
        assertEquals(points + 32, server.points("13800000138"));
        assertEquals("+" + (server.hcoins("13800000138") - coins), text(coin, R.id.tv_sharehcoins_sure));
    }
}
