package com.zenbenex.squaredance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenbenex.squaredance.activity.BindPhoneActivity;
import com.zenbenex.squaredance.activity.GuideActivity;
import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.RegisterActivity;
import com.zenbenex.squaredance.activity.ResetPswActivity;
import com.zenbenex.squaredance.activity.SettingActivity;
import com.zenbenex.squaredance.activity.TeacheOneActivity;
import com.zenbenex.squaredance.activity.TeacheThreeActivity;
import com.zenbenex.squaredance.activity.TeacheTwoActivity;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.MD5;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ServerTestBase {

    private static final String PHONE = "13800000101";

    private XutilsApplication app;

    @Before
    public void signedOutOfPlatforms() {
        app = (XutilsApplication) RuntimeEnvironment.getApplication();
        ShareSDK.getPlatform(QQ.NAME).removeAccount();
        ShareSDK.getPlatform(Wechat.NAME).removeAccount();
    }

    /** Waits until an activity of this class is started (passing over others) and gives its intent, or null. */
    private Intent next(Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        final String name = cls.getName();
        Phone.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types phone and password into LoginActivity and submits. */
    private void submitLogin(String phone, String pwd) throws Exception {
        Activity login = Phone.open(new Intent(app, LoginActivity.class));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_psw, pwd);
        login.findViewById(R.id.rl_submit).performClick();
    }

    private List<SportListDBInfo> plan() throws Exception {
        List<SportListDBInfo> rows = app.getDbManager().findAll(SportListDBInfo.class);
        return rows == null ? new ArrayList<SportListDBInfo>() : rows;
    }

    @Test
    public void firstRunGoesThroughProfileToMainAndTutorialOnce() throws Exception {
        register(PHONE, "secret1");
        Activity login = Phone.follow(Phone.launch(), 20000);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_psw, "secret1");
        login.findViewById(R.id.rl_submit).performClick();
        Activity setting = Phone.open(next(SettingActivity.class));
        Phone.idle(1000);
        setting.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.open(next(MainActivity.class));
        Activity one = Phone.open(next(TeacheOneActivity.class));
        one.findViewById(R.id.iv_one).performClick();
        Activity two = Phone.open(next(TeacheTwoActivity.class));
        two.findViewById(R.id.iv_two).performClick();
        Activity three = Phone.open(next(TeacheThreeActivity.class));
        three.findViewById(R.id.iv_three).performClick();
        assertTrue(three.isFinishing());

        assertEquals(MainActivity.class, Phone.follow(Phone.launch(), 20000).getClass());
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        Activity reg = Phone.open(new Intent(app, RegisterActivity.class));
        type(reg, R.id.et_phoneNum, PHONE);
        reg.findViewById(R.id.tv_yanzhengma).performClick();
        assertTrue(Phone.waitFor(() -> server.lastSmsCode(PHONE) != null));
        String code = server.lastSmsCode(PHONE);

        type(reg, R.id.et_psw, "secret1");
        type(reg, R.id.et_yzm, code.equals("0000") ? "1111" : "0000");
        reg.findViewById(R.id.rl_register).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.et_yzm, code);
        type(reg, R.id.et_psw, "123");
        reg.findViewById(R.id.et_psw).requestFocus();
        reg.findViewById(R.id.et_yzm).requestFocus();
        assertEquals("密码不能小于6个字符", ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.rl_register).performClick();
        Phone.idle(1000);
        assertNull(server.profile(PHONE));

        type(reg, R.id.et_psw, "secret1");
        reg.findViewById(R.id.rl_register).performClick();
        assertNotNull(next(LoginActivity.class));
        assertEquals(PHONE, server.profile(PHONE).get("phone"));
        assertEquals("secret1", SPUtil.getString(app, "userPsw"));
    }

    @Test
    public void logInWithPasswordStoresAccountAndPlan() throws Exception {
        register(PHONE, "secret1");
        SPUtil.put(app, "keyFirstRun", false);
        submitLogin(PHONE, "wrong12");
        assertTrue(Phone.waitFor(() -> "密码错误,请重新输入".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(SPUtil.getString(app, "token"));

        submitLogin(PHONE, "secret1");
        assertNotNull(next(MainActivity.class));
        assertNotEquals("", SPUtil.getString(app, "token"));
        assertEquals(String.valueOf(server.profile(PHONE).get("id")), SPUtil.getString(app, "userId"));
        assertEquals(19, SPUtil.getString(app, "tokenOut").length());
        assertTrue(Phone.waitFor(() -> plan().size() == 3));
        assertEquals(26, SPUtil.getInt(app, "msid"));
    }

    /** A WeChat and a QQ identity new to the server: each binds the phone of an existing account by SMS code. */
    @Test
    public void logInWithWeChatAndQqBindingThePhone() throws Exception {
        String[] phones = {"13800000102", "13800000103"};
        int[] buttons = {R.id.rl_wx_submit, R.id.rl_qq_submit};
        for (int k = 0; k < 2; k++) {
            register(phones[k], "secret1");
            SPUtil.put(app, "userPhonemd5", "");
            ShareSDK.setLocalUser("id-" + k, "舞友" + k, "");
            Activity login = Phone.open(new Intent(app, LoginActivity.class));
            login.findViewById(buttons[k]).performClick();

            Intent bindIntent = next(BindPhoneActivity.class);
            Activity bind = Phone.open(bindIntent);
            type(bind, R.id.et_bindphoneNum, phones[k]);
            bind.findViewById(R.id.tv_bindyanzhengma).performClick();
            final String phone = phones[k];
            assertTrue(Phone.waitFor(() -> server.lastSmsCode(phone) != null));
            type(bind, R.id.et_bindyzm, server.lastSmsCode(phone));
            bind.findViewById(R.id.rl_bindregister).performClick();
            assertTrue(bind.isFinishing());
            assertEquals(MD5.md5(phone), SPUtil.getString(app, "userPhonemd5"));

            shadowOf(login).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
            assertNotNull(next(MainActivity.class));
            assertEquals(String.valueOf(server.profile(phone).get("id")), SPUtil.getString(app, "userId"));
            assertNotEquals("", SPUtil.getString(app, "token"));
        }
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        register(PHONE, "oldpwd1");
        Activity reset = Phone.open(new Intent(app, ResetPswActivity.class));
        type(reset, R.id.et_phoneNum, PHONE);
        reset.findViewById(R.id.tv_yanzhengma).performClick();
        assertTrue(Phone.waitFor(() -> server.lastSmsCode(PHONE) != null));
        type(reset, R.id.et_yzm, server.lastSmsCode(PHONE));
        type(reset, R.id.et_psw2, "newpwd1");
        reset.findViewById(R.id.rl_register).performClick();
        assertNotNull(next(LoginActivity.class));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        SPUtil.put(app, "keyFirstRun", false);
        submitLogin(PHONE, "oldpwd1");
        assertTrue(Phone.waitFor(() -> "密码错误,请重新输入".equals(ShadowToast.getTextOfLatestToast())));
        submitLogin(PHONE, "newpwd1");
        assertNotNull(next(MainActivity.class));
    }

    @Test
    public void guestBrowsesAndIsAskedToLogIn() throws Exception {
        Activity login = Phone.open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_sy).performClick();
        Activity main = Phone.open(next(MainActivity.class));
        Phone.idle(500);
        main.findViewById(R.id.clock_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请登陆", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(next(LoginActivity.class));
    }

    @Test
    public void tokenWithTwoDaysLeftForcesReLogin() throws Exception {
        server.setNow(System.currentTimeMillis() - 28L * 24 * 3600 * 1000);
        logIn(PHONE, "secret1");
        assertNotNull(next(LoginActivity.class));
        assertEquals("", SPUtil.getString(app, "token"));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFromMeTab() throws Exception {
        Activity main = logIn(PHONE, "secret1");
        assertTrue(Phone.waitFor(() -> plan().size() == 3));
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_bottom_rg);
        ((RadioButton) tabs.getChildAt(2)).performClick();
        Phone.idle(500);
        main.findViewById(R.id.bt_login).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(next(LoginActivity.class));
        assertEquals("", SPUtil.getString(app, "token"));
        assertEquals("", SPUtil.getString(app, "userPhone"));
        assertEquals(26, SPUtil.getInt(app, "sportId"));
        assertEquals(1, plan().size());
        assertEquals(81, plan().get(0).getId());
    }

    @Test
    public void guidePagesEndInRegisterAndLogin() throws Exception {
        int[] buttons = {R.id.guide_btn, R.id.guide_dl};
        Class<?>[] screens = {RegisterActivity.class, LoginActivity.class};
        for (int k = 0; k < 2; k++) {
            Activity guide = Phone.open(new Intent(app, GuideActivity.class));
            assertEquals(View.GONE, guide.findViewById(buttons[k]).getVisibility());
            ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(1);
            assertEquals(View.VISIBLE, guide.findViewById(buttons[k]).getVisibility());
            guide.findViewById(buttons[k]).performClick();
            assertNotNull(next(screens[k]));
        }
    }

    @Test
    public void weChatCallbackHandlesTheIntentAndCloses() throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Activity entry = Phone.open(next(WXEntryActivity.class));
        assertEquals("监听分享1", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
