package com.zenbenex.squaredance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenbenex.squaredance.activity.AboutPointActivity;
import com.zenbenex.squaredance.activity.CalendarActivity;
import com.zenbenex.squaredance.activity.CheckUrlActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.PrescriptionActivity;
import com.zenbenex.squaredance.activity.SquareDanceList;
import com.zenbenex.squaredance.activity.UseHbActivity;
import com.zenbenex.squaredance.activity.WithdrawalActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import phone.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends ServerTestBase {

    private static final String PHONE = "13800000021";
    private static final String PWD = "secret21";

    /** Opens the Me tab, clicks the view and gives back what it started. */
    private static Intent fromMe(Activity main, int id) throws Exception {
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.main_bottom_rg)).getChildAt(2)).performClick();
        Phone.idle(300);
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The profile screen from the Me tab, once /getuserext has filled it. */
    private static Activity openSettings(Activity main) throws Exception {
        final Activity settings = Phone.open(fromMe(main, R.id.rl_setting));
        assertTrue(Phone.waitFor(() -> PHONE.equals(text(settings, R.id.tv_bindPhone))));
        return settings;
    }

    /** Taps an entry of the app's EditDialog. */
    private static void pick(String item) throws Exception {
        Phone.idle(200);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog);
        for (int i = 0; i < grid.getCount(); i++) {
            if (item.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, 0);
            }
        }
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void editProfile() throws Exception {
        Activity main = logIn(PHONE, PWD);
        Activity settings = openSettings(main);
        EditText name = (EditText) settings.findViewById(R.id.et_name);

        name.setText("dance 01");
        settings.findViewById(R.id.rl_save).performClick();
        assertEquals("昵称不能包含空格和特殊字符，请输入大小字母或者数字", alertMessage());
        name.setText("dancer0123456");
        settings.findViewById(R.id.rl_save).performClick();
        assertEquals("昵称长度不能超过12位字符", alertMessage());

        name.setText("dancer01");
        settings.findViewById(R.id.switchbtn_selectsex).performClick();
        settings.findViewById(R.id.tv_sr).performClick();
        Phone.idle(200);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1960, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.tv_sg).performClick();
        GridView heights = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog);
        assertEquals("150cm", heights.getItemAtPosition(0));
        assertEquals("185cm", heights.getItemAtPosition(heights.getCount() - 1));
        pick("160cm");
        settings.findViewById(R.id.tv_tz).performClick();
        pick("55kg");
        ((EditText) settings.findViewById(R.id.et_work)).setText("teacher");
        ((EditText) settings.findViewById(R.id.et_dw)).setText("阳光舞蹈队");
        Dialog weights = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.et_bm).performClick();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != weights));
        pick("二部");

        settings.onBackPressed();
        assertEquals("您还没有保存，确定退出吗", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.waitFor(settings::isFinishing));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Activity again = openSettings(main);
        assertEquals("dancer01", text(again, R.id.et_name));
        assertEquals("男", text(again, R.id.et_sex));
        assertEquals("1960-05-01", text(again, R.id.tv_sr));
        assertEquals("160cm", text(again, R.id.tv_sg));
        assertEquals("55kg", text(again, R.id.tv_tz));
        assertEquals("teacher", text(again, R.id.et_work));
        assertEquals("阳光舞蹈队", text(again, R.id.et_dw));
        assertEquals("二部", text(again, R.id.et_bm));
    }

    @Test
    public void uploadCover() throws Exception {
        Activity main = logIn(PHONE, PWD);
        Activity settings = openSettings(main);
        File photo = new File(settings.getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        settings.findViewById(R.id.iv_setting_homepage).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(settings).getNextStartedActivity();
        Activity crop = Phone.open(cropIntent);
        crop.findViewById(R.id.tv_clip_image_sure).performClick();
        shadowOf(settings).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        File chosen = new File(settings.getExternalCacheDir(), "chosen.jpg");

        assertTrue(Phone.waitFor(() -> !"".equals(server.profile(PHONE).get("coverurl"))));
        String url = (String) server.profile(PHONE).get("coverurl");
        File served = new File(settings.getCacheDir(), "served.jpg");
        Files.copy(new URL(url).openStream(), served.toPath());
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(served.toPath()));
        Activity again = openSettings(main);
        ImageView cover = (ImageView) again.findViewById(R.id.iv_setting_homepage);
        Phone.idle(1000);
        assertTrue(cover.getDrawable() != null);
        assertEquals(View.GONE, again.findViewById(R.id.tv_setting_cove).getVisibility());
    }

    @Test
    public void bindWeChat() throws Exception {
        Activity main = logIn(PHONE, PWD);
        Activity settings = openSettings(main);
        new Wechat(settings).removeAccount(true);   // a phone with no earlier WeChat sign-in
        ShareSDK.setLocalUser("wx-openid-21", "舞友小王", "");

        settings.findViewById(R.id.ll_weixin).performClick();
        assertTrue(Phone.waitFor(() -> "舞友小王".equals(text(settings, R.id.tv_bindWx))));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.profile(PHONE).get("iswx"));
        assertEquals("舞友小王", server.profile(PHONE).get("wxname"));
    }

    @Test
    public void setServerAddress() throws Exception {
        StubServer first = server;
        server = StubServer.start(0);   // the address the user types; the account exists only there
        try {
            Activity page = Phone.open(new Intent(RuntimeEnvironment.getApplication(), CheckUrlActivity.class));
            assertEquals(first.baseUrl(), text(page, R.id.et_url));
            ((EditText) page.findViewById(R.id.et_url)).setText(server.baseUrl());
            page.findViewById(R.id.tv_url_sure).performClick();
            assertTrue(page.isFinishing());
            assertEquals(MainActivity.class, logIn(PHONE, PWD).getClass());
        } finally {
            first.stop();
        }
    }

    @Test
    public void callHotline() throws Exception {
        Activity main = logIn(PHONE, PWD);
        Intent call = fromMe(main, R.id.tv_mefragment_tel);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(main, R.id.tv_mefragment_tel), call.getDataString());

        Activity settings = openSettings(main);
        settings.findViewById(R.id.tv_id_gs).performClick();
        Activity addId = Phone.open(shadowOf(settings).getNextStartedActivity());
        addId.findViewById(R.id.tv_id_telphone).performClick();
        Intent idCall = shadowOf(addId).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, idCall.getAction());
        assertEquals(call.getDataString(), idCall.getDataString());
    }

    /** Opens what the click starts and checks the page shows this text. */
    private static Activity follow(Activity from, int id, String shown) throws Exception {
        from.findViewById(id).performClick();
        Activity page = Phone.open(shadowOf(from).getNextStartedActivity());
        assertTrue(Phone.describe(page), Phone.describe(page).contains(shown));
        return page;
    }

    @Test
    public void aboutFaqAndTermsPages() throws Exception {
        Activity main = logIn(PHONE, PWD);
        Activity about = Phone.open(fromMe(main, R.id.rl_guanyu));
        assertTrue(Phone.describe(about).contains("关于我们"));
        follow(about, R.id.rl_about_introduce, "跟着视频一起跳广场舞");
        follow(about, R.id.rl_about_clause, "使用本应用即表示您同意");
        Activity web = follow(about, R.id.rl_about_website, "官方网站");
        assertEquals("http://www.vendor.example", shadowOf((WebView) web.findViewById(R.id.wv_about)).getLastLoadedUrl());
        Activity faq = follow(about, R.id.rl_about_faq, "常见问题");
        follow(faq, R.id.rl_faq_program_uses, "如何开始运动");
        follow(faq, R.id.rl_rl_faq_hcoin, "什么是H币");
        follow(faq, R.id.rl_faq_pay, "如何支付活动报名费");
        follow(faq, R.id.rl_faq_perfect, "什么是完美度");
        follow(faq, R.id.rl_faq_integral_and_experience, "如何获得积分");
        follow(faq, R.id.rl_faq_point, "积分榜如何排名");
        follow(faq, R.id.rl_faq_otherproblems, "手环连接不上怎么办");

        Intent withdraw = new Intent(RuntimeEnvironment.getApplication(), WithdrawalActivity.class).putExtra("wxname", "舞友小王");
        follow(Phone.open(withdraw), R.id.tv_txsm, "提现申请提交后需要审核");
        // Pages nothing in the app starts: opened by their manifest entries.
        Class<?>[] pages = {AboutPointActivity.class, UseHbActivity.class, CalendarActivity.class,
                PrescriptionActivity.class, SquareDanceList.class};
        String[] shown = {"积分可以通过完成运动", "H币可用于参加活动", "日历", "为您设计适合的运动处方", "广场舞列表"};
        for (int i = 0; i < pages.length; i++) {
            Activity page = Phone.open(new Intent(RuntimeEnvironment.getApplication(), pages[i]));
            assertTrue(Phone.describe(page).contains(shown[i]));
        }
    }
}
