package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenbenex.squaredance.activity.AddCodeActivity;
import com.zenbenex.squaredance.activity.GetCoinActivity;
import com.zenbenex.squaredance.activity.InfoActivity;
import com.zenbenex.squaredance.activity.JionErrActivity;
import com.zenbenex.squaredance.activity.JionSuccessActivity;
import com.zenbenex.squaredance.activity.NoticeActivity;
import com.zenbenex.squaredance.activity.RankingActivity;
import com.zenbenex.squaredance.activity.SettingActivity;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.wxapi.PayEventActivity;
import com.zenbenex.squaredance.wxapi.WXPayEntryActivity;
import com.zenbenex.squaredance.wxapi.WXPayErrorActivity;
import com.zenbenex.squaredance.wxapi.WXPaySuccessActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityJobsTest extends ServerTestBase {

    private static final String ME = "13800000191";
    private static final String MEI = "13900000013";   // seeded ZhangMei: 阳光舞蹈队 二部, 180 points
    private static final String LAN = "13900000012";   // seeded LiLan: 阳光舞蹈队 一部, 320 points
    private static final String SPRING = "春季广场舞打卡赛";   // activity 1, free, code GCW2024

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Row i as the list draws it (below its header). */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static Activity openNotices(Activity main) throws Exception {
        tab(main, 1).findViewById(R.id.rl_point_notice).performClick();
        final Activity notices = Phone.open(started(NoticeActivity.class));
        assertTrue(Phone.waitFor(() -> rows((ListView) notices.findViewById(R.id.lv_notice_hcoin)) == 1));
        return notices;
    }

    /** The Points tab once MainActivity has its /getactivitylist, with the activity list. */
    private static View activities(Activity main) throws Exception {
        final ACache cache = ACache.get(main);
        assertTrue(Phone.waitFor(() -> cache.getAsString("/getactivitylist") != null));
        return tab(main, 1);
    }

    private static View activityRow(View points, String name) {
        ListView list = (ListView) points.findViewById(R.id.lv_point_activity);
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.tv_activity_name).equals(name)) return row(list, i);
        }
        throw new AssertionError("no activity " + name);
    }

    private Activity addCode(Activity main, String code) throws Exception {
        tab(main, 1).findViewById(R.id.tv_add_code).performClick();
        Activity add = Phone.open(started(AddCodeActivity.class));
        ((EditText) add.findViewById(R.id.et_code)).setText(code);
        add.findViewById(R.id.tv_sure).performClick();
        return add;
    }

    /** WeChat's answer to the pay request, sent to the app the way WeChat's SDK channel sends it. */
    private static Activity wechatPayAnswer(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return Phone.open(started(WXPayEntryActivity.class));
    }

    @Test
    public void noticesInThreeTabs() throws Exception {
        Activity notices = openNotices(logIn(ME, "secret1"));
        ListView hcoin = (ListView) notices.findViewById(R.id.lv_notice_hcoin);
        assertEquals(View.VISIBLE, hcoin.getVisibility());
        assertEquals("+30H币", text(row(hcoin, 0), R.id.tv_notice_hcoin_list));

        notices.findViewById(R.id.rl_notice_promotion).performClick();
        ListView event = (ListView) notices.findViewById(R.id.lv_notice_event);
        assertEquals(View.VISIBLE, event.getVisibility());
        assertEquals(1, rows(event));
        assertEquals("活动名称：阳光舞蹈队", text(row(event, 0), R.id.tv_notice_name));
        assertNotEquals(text(row(event, 0), R.id.tv_notice_starttime).substring(5), text(row(event, 0), R.id.tv_notice_endtime).substring(5));

        notices.findViewById(R.id.rl_notice_system).performClick();
        ListView system = (ListView) notices.findViewById(R.id.lv_notice_system);
        assertEquals(View.VISIBLE, system.getVisibility());
        assertTrue(text(row(system, 0), R.id.tv_notice_item_xitong).startsWith("欢迎使用"));
    }

    @Test
    public void claimNoticeHcoinsOnce() throws Exception {
        Activity notices = openNotices(logIn(ME, "secret1"));
        ListView hcoin = (ListView) notices.findViewById(R.id.lv_notice_hcoin);
        hcoin.performItemClick(row(hcoin, 0), hcoin.getHeaderViewsCount(), 0);
        final Activity coin = Phone.open(started(GetCoinActivity.class));
        assertTrue(Phone.waitFor(() -> text(coin.getWindow().getDecorView(), R.id.tv_gethcoins_sure).equals("+30")));
        assertEquals(30, server.hcoins(ME));
        // Back on the notices: the cached page 1 replaces the list instead of adding to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(notices);
        ReflectionHelpers.callInstanceMethod(Activity.class, notices, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        Phone.idle(300);
        assertEquals(1, rows(hcoin));

        hcoin.performItemClick(row(hcoin, 0), hcoin.getHeaderViewsCount(), 0);
        Activity again = Phone.open(started(GetCoinActivity.class));
        Phone.idle(1000);
        assertNotEquals("+30", text(again.getWindow().getDecorView(), R.id.tv_gethcoins_sure));
        assertEquals(30, server.hcoins(ME));
    }

    @Test
    public void newActivityBadgeUntilPointsTabOpens() throws Exception {
        Activity main = logIn(ME, "secret1");
        View badge = main.findViewById(R.id.tv_main_point);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        final ACache cache = ACache.get(main);
        assertTrue(Phone.waitFor(() -> cache.getAsString("/getactivitylist") != null));
        Phone.idle(500);
        assertEquals(View.VISIBLE, badge.getVisibility());
        tab(main, 1);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void joinActivityByCode() throws Exception {
        Activity main = logIn(ME, "secret1");
        Activity add = addCode(main, "GCW2024");
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_message) != null));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("请先在设置中完善昵称和单位信息", text(failed.getWindow().getDecorView(), R.id.tv_custom_dialog_message));
        failed.findViewById(R.id.tv_custom_dialog_negative).performClick();
        final Activity settings = Phone.open(started(SettingActivity.class));
        assertTrue(add.isFinishing());
        assertTrue(Phone.waitFor(() -> ME.equals(text(settings.getWindow().getDecorView(), R.id.tv_bindPhone))));
        ((EditText) settings.findViewById(R.id.et_name)).setText("Mei");
        ((EditText) settings.findViewById(R.id.et_dw)).setText("阳光舞蹈队");
        settings.findViewById(R.id.rl_save).performClick();
        assertTrue(Phone.waitFor(settings::isFinishing));

        Activity wrong = addCode(main, "NOPE1");
        assertTrue(Phone.waitFor(wrong::isFinishing));
        assertEquals("活动码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(server.joined(ME, 1));
        Activity right = addCode(main, "GCW2024");
        assertTrue(Phone.waitFor(right::isFinishing));
        assertTrue(server.joined(ME, 1));
    }

    @Test
    public void activityDetailsAndRankings() throws Exception {
        activityRow(activities(logIn(LAN, "123456")), SPRING).findViewById(R.id.tv_point_ranking).performClick();
        started(JionSuccessActivity.class);
        Activity main = logIn(MEI, "123456");
        View spring = activityRow(activities(main), SPRING);
        spring.findViewById(R.id.tv_point_ranking).performClick();
        started(JionSuccessActivity.class);

        spring.findViewById(R.id.iv_yicanjia).performClick();
        final Activity rank = Phone.open(started(RankingActivity.class));
        final ListView overall = (ListView) rank.findViewById(R.id.lv_rank_zong);
        assertTrue(Phone.waitFor(() -> rows(overall) == 2));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.llayout_rank_select).getVisibility());
        assertEquals("LiLan", text(row(overall, 0), R.id.rank_list_name));
        assertEquals("ZhangMei", text(rank.getWindow().getDecorView(), R.id.tv_rank_name));
        assertEquals("180", text(rank.getWindow().getDecorView(), R.id.tv_rank_jifen));
        assertEquals("第2名", text(rank.getWindow().getDecorView(), R.id.tv_rank_paiming));
        rank.findViewById(R.id.rl_point_bumen).performClick();
        final ListView department = (ListView) rank.findViewById(R.id.lv_rank_bumen);
        assertTrue(Phone.waitFor(() -> rows(department) == 1));
        assertEquals("ZhangMei", text(row(department, 0), R.id.rank_list_name));

        final Activity info = Phone.open(new Intent(main, InfoActivity.class).putExtra("activityAid", 1));
        assertTrue(Phone.waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_info_name).equals(SPRING)));
        assertEquals("2人", text(info.getWindow().getDecorView(), R.id.tv_info_bnum));
        assertEquals("100H币", text(info.getWindow().getDecorView(), R.id.tv_info_hb));
    }

    @Test
    public void signUpFreeAndPaid() throws Exception {
        Activity main = logIn(MEI, "123456");
        View points = activities(main);
        activityRow(points, SPRING).findViewById(R.id.tv_point_ranking).performClick();
        started(JionSuccessActivity.class);
        assertTrue(server.joined(MEI, 1));
        activityRow(points, SPRING).findViewById(R.id.tv_point_ranking).performClick();
        assertEquals("您已报名该活动", started(JionErrActivity.class).getStringExtra("message"));

        activityRow(points, "夏季形体训练营").findViewById(R.id.tv_point_ranking).performClick();
        final Activity pay = Phone.open(started(PayEventActivity.class));
        assertTrue(text(pay.getWindow().getDecorView(), R.id.tv_payevent_message).startsWith("活动：夏季形体训练营"));
        pay.findViewById(R.id.tv_payevent_zhifu).performClick();
        assertTrue(Phone.waitFor(pay::isFinishing));
        assertEquals("正在开启微信支付", ShadowToast.getTextOfLatestToast());
        String order = server.lastOrderId(MEI);
        assertNotNull(order);

        wechatPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        started(WXPayErrorActivity.class);
        assertFalse(server.joined(MEI, 3));
        server.markOrderPaid(order);
        wechatPayAnswer(BaseResp.ErrCode.ERR_OK);
        started(WXPaySuccessActivity.class);
        assertTrue(server.joined(MEI, 3));
    }
}
