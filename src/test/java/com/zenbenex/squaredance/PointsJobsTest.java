package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.activity.EvaluationListActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.MyRankActivity;
import com.zenbenex.squaredance.activity.TaskActivity;
import com.zenbenex.squaredance.activity.WebActivity;
import com.zenbenex.squaredance.bean.ResultInfo;
import com.zenbenex.squaredance.signdate.SignDateActivity;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest extends ServerTestBase {

    private static final String ME = "13800000018";

    /** The phone's address book, as the contacts provider answers GetPhoneNumUtil's query. */
    private static void contacts(final String... numbers) {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (String n : numbers) c.addRow(new Object[]{n});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_itempioint_name).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void friendsRankingFromContacts() throws Exception {
        View guest = tab(Phone.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)), 1);
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ll_no_login).getVisibility());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;   // the guest's tutorial

        contacts("139 0000 0012", "+86 13900000013", "13900000014", "13700000000");
        final View points = tab(logIn(ME, "secret1"), 1);
        Phone.waitFor(() -> points.findViewById(R.id.rl_point_ranklis).getVisibility() == View.VISIBLE);
        assertEquals("LiLan占领了封面", text(points, R.id.tv_point_cover));
        assertEquals("4", text(points, R.id.tv_piointmy_raking));
        RecyclerView list = (RecyclerView) points.findViewById(R.id.my_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("180", text(row(list, "ZhangMei"), R.id.tv_itempioint_squaredance_perfect));

        contacts("13900000013");   // the address book is edited in another app
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void likeAFriend() throws Exception {
        contacts("13900000013");
        final View points = tab(logIn(ME, "secret1"), 1);
        Phone.waitFor(() -> points.findViewById(R.id.rl_point_ranklis).getVisibility() == View.VISIBLE);
        final RecyclerView list = (RecyclerView) points.findViewById(R.id.my_recycler_view);
        row(list, "ZhangMei").findViewById(R.id.rl_itempioint_squaredance_appreciate).performClick();
        assertTrue(Phone.waitFor(() -> text(row(list, "ZhangMei"), R.id.tv_itempioint_squaredance_appreciatenum).equals("1")));
        row(list, "ZhangMei").findViewById(R.id.rl_itempioint_squaredance_appreciate).performClick();
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
        row(list, "138****0018").findViewById(R.id.rl_itempioint_squaredance_appreciate).performClick();
        assertEquals("您不能给自己点赞", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareForDailyPoints() throws Exception {
        Activity main = logIn(ME, "secret1");
        View me = tab(main, 2);
        me.findViewById(R.id.rl_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertTrue(Phone.waitFor(() -> server.points(ME) == 10));
        me.findViewById(R.id.rl_share).performClick();
        tab(main, 0).findViewById(R.id.ll_share).performClick();
        Phone.idle(1000);
        assertEquals(10, server.points(ME));

        // WebActivity: no present screen starts it; opened with the extra it reads
        Intent article = new Intent(main, WebActivity.class).putExtra("resultInfo",
                new Gson().fromJson("{\"url\":\"" + server.baseUrl() + "/eval/1\"}", ResultInfo.class));
        Activity web = Phone.open(article);
        web.findViewById(R.id.iv_fx).performClick();
        assertTrue(Phone.waitFor(() -> server.points(ME) == 20));
        Phone.open(article).findViewById(R.id.iv_fx).performClick();
        Phone.idle(1000);
        assertEquals(20, server.points(ME));
    }

    @Test
    public void dailyCheckIn() throws Exception {
        Activity main = logIn(ME, "secret1");
        // No present screen starts SignDateActivity: opened with the extra it reads; the second copy
        // still shows the button when the first has checked in, and its tap is answered 1013
        Intent intent = new Intent(main, SignDateActivity.class).putExtra("innum", 0);
        Activity first = Phone.open(intent), second = Phone.open(intent);
        Phone.idle(500);
        first.findViewById(R.id.rl_click_qiandao).performClick();
        assertTrue(Phone.waitFor(() -> first.findViewById(R.id.rl_yiqiandao).getVisibility() == View.VISIBLE));
        assertEquals("1", text(first, R.id.tv_qiandaodays));
        assertEquals(20, server.points(ME));

        second.findViewById(R.id.rl_click_qiandao).performClick();
        assertTrue(Phone.waitFor(() -> second.findViewById(R.id.rl_yiqiandao).getVisibility() == View.VISIBLE));
        assertEquals(20, server.points(ME));
    }

    @Test
    public void tasksCalendarShowsDoneTasks() throws Exception {
        Activity main = logIn(ME, "secret1");
        String token = SPUtil.getString(main, "token");
        InsertUserIntegralUtil.insertUserIntegralUtil(token, 20, 2, 0, 0);   // today's check-in and share
        InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);
        Phone.waitFor(() -> server.points(ME) == 30);
        final Activity task = Phone.open(new Intent(main, TaskActivity.class));   // nothing present starts it
        assertTrue(Phone.waitFor(() -> task.findViewById(R.id.rl_yesfenxiang).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, task.findViewById(R.id.rl_yesjingyanzhi).getVisibility());
        assertEquals(View.VISIBLE, task.findViewById(R.id.rl_onenoyundong).getVisibility());
    }

    @Test
    public void takeAnEvaluationAndSeeItsHistory() throws Exception {
        Activity main = logIn(ME, "secret1");
        final Activity evals = Phone.open(new Intent(main, EvaluationListActivity.class));   // nothing present starts it
        final ListView list = (ListView) evals.findViewById(R.id.lv_evalist);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getCount() == 2));
        list.performItemClick(null, 0, 0);
        Activity page = Phone.open(shadowOf(evals).getNextStartedActivity());
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_eva)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/eval/1?uid=" + SPUtil.getString(main, "userId"), url);
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();   // the page's 提交
        form.setDoOutput(true);
        OutputStream out = form.getOutputStream();
        out.write("q1=1".getBytes("UTF-8"));
        out.close();
        form.getInputStream().close();

        evals.findViewById(R.id.rl_jilu).performClick();
        Activity history = Phone.open(shadowOf(evals).getNextStartedActivity());
        final ListView done = (ListView) history.findViewById(R.id.lv_evalist);
        assertTrue(Phone.waitFor(() -> done.getAdapter() != null && done.getAdapter().getCount() == 1));
    }

    @Test
    public void myRankAndExperience() throws Exception {
        SPUtil.put(RuntimeEnvironment.getApplication(), "teachFirstRun", false);
        Activity main = logIn("13900000012", "123456");
        final Activity rank = Phone.open(new Intent(main, MyRankActivity.class));   // nothing present starts it
        assertTrue(Phone.waitFor(() -> text(rank, R.id.tv_ranking).equals("320")));

        Phone.idle(1000);   // Home's /getuserintegral
        main.findViewById(R.id.tv_fragmenthome_walk_accumulated).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_pop_experience).performClick();
        Activity exp = Phone.open(shadowOf(main).getNextStartedActivity());
        assertEquals("320", text(exp, R.id.tv_exp));
        assertEquals("/501", text(exp, R.id.tv_exp_all));
    }
}
