package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbenex.squaredance.activity.AboutTxActivity;
import com.zenbenex.squaredance.activity.MyHbActivity;
import com.zenbenex.squaredance.activity.SettingActivity;
import com.zenbenex.squaredance.activity.WithdrawalActivity;
import com.zenbenex.squaredance.activity.WithdrawalHistoryActivity;
import com.zenbenex.squaredance.activity.WithdrawalingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.friends.Wechat;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HcoinJobsTest extends ServerTestBase {

    private static final String ME = "13800000201";

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** MyHbActivity from the Me tab's rewards row, once its first page has arrived. */
    private static Activity myHb(Activity main) throws Exception {
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_bottom_rg)).getChildAt(2)).performClick();
        Phone.idle(300);
        main.findViewById(R.id.rl_jiangli).performClick();
        final Activity hb = Phone.open(started(MyHbActivity.class));
        assertTrue(Phone.waitFor(() -> ((ListView) hb.findViewById(R.id.lv_my_hb)).getAdapter() != null));
        return hb;
    }

    /** A user with 30 H-coins who is sent to Settings to bind WeChat before withdrawing, and does. */
    private Activity boundMyHb() throws Exception {
        Activity main = logIn(ME, "secret1");
        server.addHcoins(ME, 30, "新人礼包");
        new Wechat(main).removeAccount();
        Activity hb = myHb(main);
        hb.findViewById(R.id.tv_myhb_Withdrawals).performClick();
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("绑定手机号和微信才能申请提现,是否去设置页面绑定？", shadowOf(bind).getMessage().toString());
        bind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Activity settings = Phone.open(started(SettingActivity.class));
        assertTrue(Phone.waitFor(() -> ME.equals(text(settings, R.id.tv_bindPhone))));
        settings.findViewById(R.id.ll_weixin).performClick();
        assertTrue(Phone.waitFor(() -> Integer.valueOf(1).equals(server.profile(ME).get("iswx"))));
        return hb;
    }

    private static Activity withdrawal(Activity hb, String balance) throws Exception {
        hb.findViewById(R.id.tv_myhb_Withdrawals).performClick();
        final Activity w = Phone.open(started(WithdrawalActivity.class));
        assertTrue(Phone.waitFor(() -> text(w, R.id.tv_lastmoney).equals(balance)));
        return w;
    }

    private static void withdraw(Activity w, String yuan) {
        ((EditText) w.findViewById(R.id.et_txje)).setText(yuan);
        w.findViewById(R.id.rl_tx_an).performClick();
    }

    @Test
    public void balanceAndRecordsPaged() throws Exception {
        Activity main = logIn(ME, "secret1");
        for (int i = 0; i < 11; i++) server.addHcoins(ME, 10, "运动奖励");
        server.addHcoins(ME, -20, "兑换");
        Activity hb = myHb(main);
        final ListView list = (ListView) hb.findViewById(R.id.lv_my_hb);
        assertEquals("90", text(hb, R.id.tv_hb));
        assertEquals(10, rows(list));
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        Phone.idle(1500);
        assertTrue(Phone.waitFor(() -> rows(list) == 12));
        hb.findViewById(R.id.rl_myhb_addhcoin).performClick();
        assertEquals(11, rows(list));
        hb.findViewById(R.id.rl_myhb_minushcoin).performClick();
        assertEquals(1, rows(list));
    }

    @Test
    public void withdrawToWechat() throws Exception {
        Activity hb = boundMyHb();
        Activity w = withdrawal(hb, "3");
        withdraw(w, "4");
        assertEquals("余额不足，请重新输入", ShadowToast.getTextOfLatestToast());
        withdraw(w, "0");
        assertEquals("请输入1-100元之间的金额", ShadowToast.getTextOfLatestToast());
        withdraw(w, "1");
        Activity pending = Phone.open(started(WithdrawalingActivity.class));
        assertEquals("提现申请成功，可在提现记录查看进度", ShadowToast.getTextOfLatestToast());
        assertEquals(20, server.hcoins(ME));
        Phone.idle(500);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.iv_tx_wc).getVisibility());

        withdraw(withdrawal(hb, "2"), "1");
        assertTrue(Phone.waitFor(() -> "调用限制超过！最多每分钟1次".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(20, server.hcoins(ME));
    }

    @Test
    public void withdrawalHistoryAndRules() throws Exception {
        Activity w = withdrawal(boundMyHb(), "3");
        w.findViewById(R.id.tv_txsm).performClick();
        assertTrue(Phone.describe(Phone.open(started(AboutTxActivity.class))).contains("提现说明"));
        withdraw(w, "2");
        Phone.open(started(WithdrawalingActivity.class)).findViewById(R.id.rl_tx_sure).performClick();
        final Activity history = Phone.open(started(WithdrawalHistoryActivity.class));
        final ListView list = (ListView) history.findViewById(R.id.lv_whistory);
        assertTrue(Phone.waitFor(() -> rows(list) == 1));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_checking_money)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_success)).getText().toString());
    }
}
