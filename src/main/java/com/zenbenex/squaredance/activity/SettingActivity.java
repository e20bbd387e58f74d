/*
 * Lets the user view and edit their profile. On creation it posts to /getuserext, copies the reply
 * into the form and keeps each value as a baseline. Pickers fill height, weight, birthday and
 * department, and the department list is fetched for the entered company. The club ID and company
 * come back from AddIDActivity, and a cover photo is chosen, cropped to 3:2 and uploaded. Saving
 * checks the nickname and posts the form to /upuserinfo, while leaving by the back key or back
 * button first compares the form with the baselines. WeChat binding goes through ShareSDK, whose
 * callbacks raise toasts through UIHandler into handleMessage and send the WeChat profile to
 * /bindwx.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.GetUserInfoJson;
import com.zenbenex.squaredance.bean.SendIDJson;
import com.zenbenex.squaredance.bean.SendIdData;
import com.zenbenex.squaredance.bean.SendIdInfo;
import com.zenbenex.squaredance.ui.ClipImageActivity;
import com.zenbenex.squaredance.ui.EditDialog;
import com.zenbenex.squaredance.ui.ShaderImageView;
import com.zenbenex.squaredance.ui.SwitchButtonView;
import com.zenbenex.squaredance.userresult.UserJsonInfo;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.ImageUtils;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.mob.tools.utils.UIHandler;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 设置界面
 */

public class SettingActivity extends Activity implements Handler.Callback, View.OnClickListener, PlatformActionListener {

    /**
     * Message codes passed through UIHandler by the ShareSDK callbacks; handleMessage turns each
     * into a toast.
     */
    private static final int MSG_USER_FOUND = 1;
    private static final int MSG_LOGINING = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    private String defaultValue = "";
    /**
     * Baselines of the profile as loaded from the server, set in parseUserInfo; hasChanges
     * compares them with the current on-screen text to decide whether to warn before leaving.
     */
    private String wxName;
    private String phone;
    private String clubCode;
    private String department;
    private String company;
    private String profession;
    private String weight;
    private String height;
    private String birthday;
    private String userName;
    /**
     * Bind flags from the profile: 0 means not bound, 1 means bound. Both stay 0 until the profile
     * arrives, so a tap before that treats the account as unbound.
     */
    private int isPhoneBound;
    private int isWxBound;
    private String sexText;

    private static final int REQUEST_CODE_SCAN = 144;
    private static final int REQUEST_CODE_LOGIN = 145;

    private RelativeLayout backLayout;        //返回按钮
    private RelativeLayout saveLayout;        //保存信息按钮
    private LinearLayout   weixinLayout;        //微信按钮
    private LinearLayout   cellphoneLayout;//绑定手机号码
    private TextView companyHintText;//认证提醒
    private TextView companyInfoText;
    private LinearLayout gonghuiLayout;       //公会认证按钮
    private EditText nameInput;         //昵称
    private TextView  birthdayText; //出生年月选择
    private TextView  heightText;   // 身高选择
    private TextView  weightText;    //体重选择
    private TextView clubIdText;//公司认证、公会认证
    private TextView tipText;
    /**
     * WeChat nickname captured in onComplete before /bindwx is sent, so handleBindWxResult can
     * store and show it once the server confirms.
     */
    private String bindNickName;
    private EditText professionInput;//职业
    private EditText extraInput;

    private EditText  sexInput;   //男       女
    private EditText companyInput;    //工作单位
    private TextView departmentInput;       //部门
    private TextView wxBindText;//微信绑定标示
    private TextView phoneBindText;//手机号码绑定标示


    private EditText searchInput;
    private ImageView homepageImage;
    private ShaderImageView myPageImage;
    private File tempFile;
    private ProgressBar loadingBar;
    private SwitchButtonView sexSwitch;


    private SendIdData departmentData;
    /**
     * Rebuilt from each successful department list response and handed to the picker.
     */
    private String[] departmentNames;
    private String token;
    private String imei;
    /**
     * Application ID passed to the WeChat SDK in registerWxApi.
     */
    private static final String wxAppId = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxApi;
    private String initialCompany;
    /**
     * Nickname kept in preferences under nickName; used as the displayed name and the name
     * baseline when the profile has neither a WeChat name nor a name.
     */
    private String savedNickName;
    private TextView coverHintText;
    /**
     * Null until /getuserext returns a parsed profile; hasChanges reports no changes while it is
     * null.
     */
    private GetUserInfoJson.GetUserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before anything else because initViews also starts the profile request,
        // whose callback writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        registerWxApi();

    }

    private void registerWxApi() {
        // Creates the WeChat API with the app ID and registers the app; this must run before any
        // request is sent through wxApi, as sendWechatAuth does.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    // 初始化界面元素
    private void initViews() {

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        saveLayout = (RelativeLayout) findViewById(R.id.rl_save);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_weixin);
        cellphoneLayout = (LinearLayout) findViewById(R.id.ll_cellphone);
        gonghuiLayout = (LinearLayout) findViewById(R.id.ll_gonghui);

        nameInput = (EditText) findViewById(R.id.et_name);
        birthdayText = (TextView) findViewById(R.id.tv_sr);
        heightText = (TextView) findViewById(R.id.tv_sg);
        weightText = (TextView) findViewById(R.id.tv_tz);
        clubIdText = (TextView) findViewById(R.id.tv_id_gs);
        professionInput = (EditText) findViewById(R.id.et_work);
        companyInput = (EditText) findViewById(R.id.et_dw);
        departmentInput = (TextView) findViewById(R.id.et_bm);
        sexInput = (EditText) findViewById(R.id.et_sex);
        companyHintText = (TextView) findViewById(R.id.tv_zt);
        companyInfoText = (TextView) findViewById(R.id.tv_companyinformation_instruction);
        wxBindText = (TextView) findViewById(R.id.tv_bindWx);
        phoneBindText = (TextView) findViewById(R.id.tv_bindPhone);

        homepageImage = (ImageView) findViewById(R.id.iv_setting_homepage);
        loadingBar = (ProgressBar) findViewById(R.id.pb_setting_loading);
        myPageImage = (ShaderImageView) findViewById(R.id.shaderimageview_setting_mypage);
        String headimgUrl = SPUtil.getString(x.app(), "photofilestr");//获取保存的本地图片
        if (headimgUrl != null) {
            File outFile = new File(headimgUrl);
            final Bitmap bitmap1 = BitmapFactory.decodeFile(headimgUrl);
        }

        coverHintText = (TextView) findViewById(R.id.tv_setting_cove);
        // Avatar URL stored in preferences; Picasso loads it into the header image only when it is
        // non-empty.
        String headimgurl = SPUtil.getString(x.app(), "headimgurl");
        if (headimgurl != null && !headimgurl.isEmpty()) {
            Picasso.with(this).load(headimgurl).into(myPageImage);
        }
        myPageImage.setOnClickListener(this);
        // The loading bar starts hidden; handleDepartmentList hides it again on a successful
        // response.
        loadingBar.setVisibility(View.GONE);

        homepageImage.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        cellphoneLayout.setOnClickListener(this);
        gonghuiLayout.setOnClickListener(this);

        heightText.setOnClickListener(this);
        weightText.setOnClickListener(this);
        clubIdText.setOnClickListener(this);
        departmentInput.setOnClickListener(this);
        sexSwitch = (SwitchButtonView) findViewById(R.id.switchbtn_selectsex);
        // Toggle on means 男 and off means 女; the sex field holds the text that saveUserInfo and
        // hasChanges read.
        sexSwitch.setOnToggleChangeListener(new SwitchButtonView.OnToggleChangeListener() {
            @Override
            public void onChange(boolean is) {
                String sex = is ? "男" : "女";
                sexInput.setText(sex);
            }
        });
        //点击switchbutton文字
        sexSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the switch flips its current state, so the whole control acts as a
                // toggle.
                sexSwitch.setIsToggleOn(!sexSwitch.getIsToggleOn());
            }
        });


        imei = T.getIMEI();
        // Holds the layout's initial text until the server profile fills the field and resets it.
        initialCompany = companyInput.getText().toString().trim();
        // When the company field loses focus with text different from initialCompany, the
        // department is cleared, since departments are requested per company. Example: loaded
        // company A, edited to B, focus leaves, and the department becomes empty.
        companyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String newCompany = companyInput.getText().toString().trim();
                    if (!initialCompany.equals(newCompany)) {
                        departmentInput.setText("");
                    }
                }
            }
        });

        //生日选择
        birthdayText.setOnClickListener(new View.OnClickListener() {
            private String dialogTag;
            @Override
            public void onClick(View v) {
                // Shows the date picker field declared near the end of the class; onDateSet writes
                // the chosen date as yyyy-MM-dd into birthdayText.
                birthdayPicker.show(getFragmentManager(), dialogTag);
            }
        });

        token = SPUtil.getString(SettingActivity.this, "token");
        savedNickName = SPUtil.getString(x.app(), "nickName");
        Map<String, Object> map = new HashMap<>();
        // Requests the profile with an empty parameter map; userInfoCallback parses the reply and
        // fills the form and the baselines.
        XUtil.md5Post("/getuserext", map, userInfoCallback, T.getIMEI());
    }

    //校验保存时昵称是否合法（排除特殊字符）
    public static boolean isValidNickname(String nickName) {
        // \W matches any character outside [A-Za-z0-9_] under Java's default classes, so one match
        // rejects the name. Example: "abc_12" passes, while "a b", "a-b" and Chinese characters
        // fail. An empty string has no match and passes, which is why onClick checks emptiness
        // separately.
        String regEx = "\\W";
        if (Pattern.compile(regEx).matcher(nickName).find())
            return false;
        return true;
    }

    //判断页面信息是否有修改
    private Boolean hasChanges() {
        // Before the profile loads there is no baseline, so leaving never prompts.
        if (userInfo==null){
            return false;
        }
        // Each field is compared as text against its baseline; any difference, or an empty
        // sexText, counts as a change. Example: baseline height "160cm" and picker set to "165cm"
        // break the chain, so true is returned.
        if (userName.equals(""+nameInput.getText().toString())
            &&birthday.equals(""+birthdayText.getText().toString())
            &&height.equals(""+heightText.getText().toString())
            &&weight.equals(""+weightText.getText().toString())
            &&profession.equals(""+professionInput.getText().toString())
            &&company.equals(""+companyInput.getText().toString())
            &&department.equals(""+departmentInput.getText().toString())
            &&clubCode.equals(""+clubIdText.getText().toString())
            &&wxName.equals(""+wxBindText.getText().toString())
            &&phone.equals(""+phoneBindText.getText().toString())
            &&!sexText.isEmpty()&&sexText.equals(sexInput.getText().toString())
            ){
            return false;
        }else {
            return true;
        }
    }



    /**
     * 设置界面按钮，保存信息按钮
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_setting_homepage:
                // 3024 为选择照片的请求码
                ImageUtils.takeOrChoosePhoto(this, 3024);
                break;

            case R.id.rl_back:
                // Same exit rule as onBackPressed and onKeyDown: unsaved edits prompt, otherwise
                // the keyFirstRun preference, read with a default of true, decides whether
                // MainActivity is opened before finishing.
                if (hasChanges()) {
                    showUnsavedDialog();
                } else {
                    // 如果是第一次运行，那么返回首页
                    if (SPUtil.getBoolean(SettingActivity.this, "keyFirstRun", true)) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();//如不是第一次运行，直接关闭此页
                    }
                }
                break;

            case R.id.rl_save:
                // Checks run in order: the character rule, then length over 12 after trimming,
                // then emptiness. An empty name passes the first two, so it is caught only by the
                // third. Only when all pass is the form posted.
                if (!isValidNickname( nameInput.getText().toString())) {
                    showNicknameRuleDialog();
                } else if (nameInput.getText().toString().trim().length() > 12) {
                    showNicknameLengthDialog();
                }  else if (nameInput.getText().toString().isEmpty()) {
                    T.toast("昵称不能为空");
                } else {
                    saveUserInfo();
                }
                break;
            // 选择身高
            case R.id.tv_sg:

                // 36 choices, 150cm to 185cm in 1cm steps, written into heightText by the picker.
                String[] heightArray = {"150cm", "151cm", "152cm", "153cm", "154cm", "155cm", "156cm", "157cm", "158cm", "159cm", "160cm", "161cm", "162cm", "163cm", "164cm", "165cm", "166cm", "167cm", "168cm", "169cm", "170cm", "171cm", "172cm", "173cm", "174cm", "175cm", "176cm", "177cm", "178cm", "179cm", "180cm", "181cm", "182cm", "183cm", "184cm", "185cm",};
                showPickerDialog(heightArray, heightText);
                break;
            // 选择体重
            case R.id.tv_tz:

                // 46 choices, 40kg to 85kg in 1kg steps.
                String[] weightArray = {"40kg", "41kg", "42kg", "43kg", "44kg", "45kg", "46kg", "47kg", "48kg", "49kg", "50kg", "51kg", "52kg", "53kg", "54kg", "55kg", "56kg", "57kg", "58kg", "59kg", "60kg", "61kg", "62kg", "63kg", "64kg", "65kg", "66kg", "67kg", "68kg", "69kg", "70kg", "71kg", "72kg", "73kg", "74kg", "75kg", "76kg", "77kg", "78kg", "79kg", "80kg", "81kg", "82kg", "83kg", "84kg", "85kg",};
                showPickerDialog(weightArray, weightText);
                break;
            case R.id.tv_id_gs:
                // AddIDActivity is started with request code 0, but onActivityResult picks out its
                // reply by result code 3, not by the request code.
                Intent intent = new Intent(SettingActivity.this,AddIDActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.et_bm:
                String codeTxt = clubIdText.getText().toString();
                // The department list is keyed by the company field, so a company must be entered
                // first.
                if (companyInput.getText().toString().trim().isEmpty()) {
                    T.toast("请先填写企业ID或者单位名称~");
                } else {
                    //向服务器请求部门列表
                    Map<String, Object> map = new HashMap<>();
                    // The trimmed company text is sent as code with type 1; the reply goes to
                    // departmentListCallback, which opens the picker.
                    map.put("code", companyInput.getText().toString().trim());
                    map.put("type", "1");
                    XUtil.md5Post("/getdepartmentlist", map, departmentListCallback, T.getIMEI());
                }
                break;
            case R.id.ll_cellphone:
                if (isPhoneBound == 0) {//0表示未绑定 1表示已绑定
                    // Opens the phone binding page and finishes this one without the
                    // unsaved-changes check; a flag value other than 0 or 1 does nothing.
                    Intent intentBindPhone = new Intent(x.app(),BindPhoneActivity.class);
                    startActivity(intentBindPhone);
                    finish();
                } else if (isPhoneBound == 1) {
                    T.toast("手机已绑定");
                }
                break;
            case R.id.ll_weixin:
                if (isWxBound == 0) {//0表示未绑定 1表示已绑定
                    // The WeChat row is disabled for 3000 ms, so repeated taps in that window
                    // start no second login.
                    weixinLayout.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            weixinLayout.setEnabled(true);
                        }
                    }, 3000);
                    cn.sharesdk.framework.Platform wechat = new Wechat(this);
                    // Starts authorization through ShareSDK; results arrive in onComplete, onError
                    // or onCancel on this activity.
                    loginWithPlatform(wechat);
                } else if (isWxBound == 1) {
                    T.toast("微信已绑定");
                }
                break;
            case R.id.ll_gonghui:
                // Guild certification only shows a notice dialog.
                showComingSoonDialog();
                break;

            default:
                break;
        }
    }


    /**
     * 第三方登录
     */

    private void loginWithPlatform(cn.sharesdk.framework.Platform plat) {
        // If ShareSDK already holds a valid authorization with a user id, the toasts are raised
        // and showUser fetches the profile without SSO setup; onComplete then sends /bindwx.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USER_FOUND, this);
                notifyLogining(plat.getName(), userId, null);
                plat.setPlatformActionListener(this);
                plat.showUser(null);
                return;
            }
        }
        // With no stored user id, the listener is set, SSOSetting(true) is applied, and the user
        // profile is requested; the listener must be set before showUser so the result reaches
        // this activity.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the profile action raises the toasts; the bind request below is built for every
        // completed action.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            notifyLogining(platform.getName(), platform.getDb().getUserId(), hashMap);
        }
        // Fields are read from the WeChat profile map by key and cast to String; bindNickName is
        // set before posting so the reply handler can use it.
        String unionid = (String) hashMap.get("unionid");
        String openid = (String) hashMap.get("openid");
        String city = (String) hashMap.get("city");
        String country = (String) hashMap.get("country");
        String headimgurl = (String) hashMap.get("headimgurl");
        String language = (String) hashMap.get("language");
        String province = (String) hashMap.get("province");
        bindNickName = platform.getDb().getUserName();
        Map<String, Object> map = new HashMap<>();
        map.put("nickname", platform.getDb().getUserName());
        map.put("unionid", unionid);
        map.put("openid", openid);
        map.put("city", city);
        map.put("country", country);
        map.put("headimgurl", headimgurl);
        map.put("language", language);
        map.put("province", province);
        // The server's bind result is handled in bindWxCallback.
        XUtil.md5Post("/bindwx", map, bindWxCallback, T.getIMEI());
        Log.i("User Name", platform.getDb().getUserName());
        Log.i("User ID", platform.getDb().getUserId());
        Log.i("User res", hashMap.toString());
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Only profile requests raise the error toast; the stack trace is printed for every
        // action.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled profile request shows the auth_cancel toast through handleMessage.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    private void notifyLogining(String platformName, String userId, HashMap<String, Object> res) {
        // Only platformName reaches the message, as msg.obj, which handleMessage formats into the
        // logining string.
        Message msg = new Message();
        msg.what = MSG_LOGINING;
        msg.obj = platformName;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 重写返回建按钮
     */
    @Override
    public void onBackPressed() {
            // Mirrors the rl_back branch of onClick and onKeyDown; the three copies must be
            // changed together when the exit rule changes.
            if (hasChanges()) {
            showUnsavedDialog();
        } else {
            // 如果是第一次运行，那么返回首页
            if (SPUtil.getBoolean(SettingActivity.this, "keyFirstRun", true)) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();//如不是第一次运行，直接关闭此页
            }
        }
    }

    /**
     * 显示提示用户保存的弹窗
     */
    private void showUnsavedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingActivity.this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("您还没有保存，确定退出吗");
        // Not cancelable, so the user must pick 保存 or 退出.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //保存个人资料
                SettingActivity.this.onClick(saveLayout);
            }
        });

        dialogBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 如果是第一次运行，那么返回首页
                if (SPUtil.getBoolean(x.app(), "keyFirstRun", true)) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    exitPage();
                } else {
                    exitPage();//如不是第一次运行，直接关闭此页
                }

            }
        });
        dialogBuilder.create().show();
    }

    private void exitPage() {
        finish();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Each case shows one toast; false is returned for every message.
        switch (message.what) {
            case MSG_USER_FOUND: {
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_LOGINING: {
                // message.obj carries the platform name set in notifyLogining, inserted into the
                // logining string.
                Toast.makeText(this, getString(R.string.logining, message.obj), Toast.LENGTH_SHORT).show();
                System.out.println("---------------");
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_CANCEL--------");
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_ERROR--------");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, "授权成功，正在跳转绑定操作…", Toast.LENGTH_SHORT).show();
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 is AddIDActivity's reply and is checked before the RESULT_OK gate; since 3
        // is not RESULT_OK (-1), the method returns right after this block, so this branch and the
        // photo branches never both run.
        if (resultCode != 0 && resultCode == 3) {
            Log.i("onBackPressed", "xxxx");

            String dcode = data.getExtras().getString("aid");
            String dname = data.getExtras().getString("cname");

            // Only when both the club ID and the company name are non-empty are they applied: the
            // ID is shown and saved under ClubID, the company replaces the field, the department
            // is cleared, and both company hints are shown.
            if (!dcode.equals("") && !dname.equals("")) {
                clubIdText.setText(dcode);
                SPUtil.put(SettingActivity.this, "ClubID", dcode);
                companyInput.setText(dname);
                departmentInput.setText("");
                companyHintText.setVisibility(View.VISIBLE);
                companyInfoText.setVisibility(View.VISIBLE);
            }
        }
        if (resultCode != RESULT_OK)
            return;
        // Step one of the cover flow: the picked photo goes to ClipImageActivity with a 3:2
        // aspect, written to chosen.jpg in the external cache dir, and the crop returns with
        // request code 3021.
        if (requestCode == 3024) {   //从相册选择照片
            File photoFile = ImageUtils.getPhotoFromResult(this, data);
            String resultPath = new File(getExternalCacheDir(), "chosen.jpg").getPath();
            ClipImageActivity.prepare().aspectX(3).aspectY(2).inputPath(photoFile.getAbsolutePath()).outputPath(resultPath).startForResult(this, 3021);
        } else if (requestCode == 3021) {  //图片裁剪结果
            // Step two: the cropped file is shown in the cover image, then uploaded to /UploadFile
            // with an empty parameter map; uploadPhotoCallback handles the reply.
            ClipImageActivity.ClipOptions options = ClipImageActivity.ClipOptions.createFromBundle(data);
            String resultPath = options.getOutputPath();
            if (resultPath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(resultPath);
                homepageImage.setImageBitmap(bitmap);
            }
            Map<String, Object> paramsMap = new HashMap<>();
            File file = new File(resultPath);
            XUtil.UpLoadFile("/UploadFile", paramsMap, uploadPhotoCallback, file, T.getIMEI());
        }

    }

    private void saveUserInfo() {

        Map<String, Object> saveMap = new HashMap<>();
        saveMap.put("code", companyInput.getText().toString().trim());
        saveMap.put("type", "1");
        saveMap.put("token", token);
        // This replaces the code put above, so the posted code is the club ID text, while the
        // company goes out under company.
        saveMap.put("code", clubIdText.getText() + "");
        saveMap.put("name", nameInput.getText() + "");
        // 男 is sent as 1 and 女 as 2, the same codes parseUserInfo reads back.
        if ("男".equals(sexInput.getText() + "")) {
            Log.i("sexy", "男");
            saveMap.put("sex", "1");
        } else if ("女".equals(sexInput.getText() + "")) {
            Log.i("sexy", "男");
            saveMap.put("sex", "2");
        } else if ("".equals(sexInput.getText())) {
            saveMap.put("sex", "");
        }
        // Birthday, height and weight are sent as displayed, e.g. 1990-03-05, 165cm and 55kg,
        // units included.
        saveMap.put("birthday", birthdayText.getText() + "");
        saveMap.put("height", heightText.getText() + "");
        saveMap.put("weight", weightText.getText() + "");
        saveMap.put("profession", professionInput.getText() + "");
        saveMap.put("company", companyInput.getText() + "");
        saveMap.put("department", departmentInput.getText() + "");
        // wx and ghk are always sent empty.
        saveMap.put("wx", "");
        saveMap.put("ghk", "");
        // saveInfoCallback decides whether the page closes.
        XUtil.md5Post("/upuserinfo", saveMap, saveInfoCallback, T.getIMEI());
    }

    private void sendWechatAuth() {
        // Builds a WeChat auth request with the snsapi_userinfo scope and sends it through wxApi,
        // which registerWxApi must have set up.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        wxApi.sendReq(req);
    }


    /**
     * Handles the /getuserext reply requested in initViews.
     */
    private Callback.CommonCallback<String> userInfoCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            parseUserInfo(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A message appears only when T.hasNetwork() returns false; other errors show nothing.
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        //获取用户个人信息
        protected void parseUserInfo(String result) {
            Log.i("result", result);
            Gson gson = new Gson();
            // The baselines are set from the parsed data before the code check, so they are filled
            // even when the code is not 200; only the views depend on code 200.
            GetUserInfoJson getUserInfoJson = gson.fromJson(result, GetUserInfoJson.class);
            userInfo = getUserInfoJson.getData();
               isPhoneBound = userInfo.getIsphone();
               isWxBound = userInfo.getIswx();
                // Each baseline is the getter's value joined with an empty string, matching how
                // hasChanges builds the on-screen side.
                userName = userInfo.getName()+"";
                // With neither a WeChat name nor a name, the saved nickName preference becomes the
                // name baseline.
                if (userInfo.getWxname().isEmpty()&&userInfo.getName().isEmpty()){
                    userName = savedNickName;
                }
                birthday = userInfo.getBirthday()+"";
                height = userInfo.getHeight()+"";
                weight = userInfo.getWeight()+"";
                profession = userInfo.getProfession()+"";
                company = userInfo.getCompany()+"";
                department = userInfo.getDepartment()+"";
                clubCode = userInfo.getCode()+"";
                // The club code is written to the ClubID preference whether or not the code is
                // 200.
                SPUtil.put(SettingActivity.this,"ClubID",userInfo.getCode());
                wxName = userInfo.getWxname()+"";
                phone = userInfo.getPhone()+"";
            // Sex code 1 gives 男 and 2 gives 女; any other value also gives 女.
            if ("1".equals(userInfo.getSex()+"")){
                sexText = "男";
            }else if ("2".equals(userInfo.getSex()+"")){
                sexText = "女";
            }else {
                sexText = "女";
            }

            if (getUserInfoJson.getCode() == 200) {

                // Display name rule: a non-blank WeChat name wins, otherwise the profile name; if
                // both are empty, userName (the saved nickName) is shown. Example: wxname "" and
                // name "Tom" show Tom.
                if (!(userInfo.getWxname().isEmpty()) &&!(userInfo.getWxname().trim().equals(""))) {
                    nameInput.setText(userInfo.getWxname());
                } else {
                    nameInput.setText(userInfo.getName());
                }
                if (userInfo.getWxname().isEmpty()&&userInfo.getName().isEmpty()) {
                    nameInput.setText(userName);
                }

                birthdayText.setText(userInfo.getBirthday());
                heightText.setText(userInfo.getHeight());
                weightText.setText(userInfo.getWeight());
                professionInput.setText(userInfo.getProfession());
                companyInput.setText(userInfo.getCompany());
                // The loaded company becomes the reference for the focus listener, so only later
                // edits clear the department.
                initialCompany = companyInput.getText().toString().trim();
                departmentInput.setText(userInfo.getDepartment());
                clubIdText.setText(userInfo.getCode());
                wxBindText.setText(userInfo.getWxname());
                phoneBindText.setText(userInfo.getPhone());


                String coverurl = userInfo.getCoverurl();
                // A cover URL is loaded with Picasso; without one, coverHintText is shown instead.
                if (coverurl != null && !coverurl.isEmpty()) {
                    Picasso.with(SettingActivity.this).load(coverurl).into(homepageImage);
                } else {
                    coverHintText.setVisibility(View.VISIBLE);
                }

                // isreview 0 with a non-empty company shows both company hints; any other isreview
                // hides only companyHintText.
                if (userInfo.getIsreview() == 0) {
                    if (!userInfo.getCompany().equals("")) {
                        companyHintText.setVisibility(View.VISIBLE);
                        companyInfoText.setVisibility(View.VISIBLE);
                    }

                } else {
                    companyHintText.setVisibility(View.GONE);
                }
                // The switch and sex field are set only for codes 1 and 2; other codes leave both
                // as laid out.
                if ("1".equals(userInfo.getSex()+"")){
                    Log.i("sexy",userInfo.getSex()+"");
                    sexInput.setText("男");
                    sexSwitch.setIsToggleOn(true);
                }else if("2".equals(userInfo.getSex()+"")){
                    Log.i("sexy",userInfo.getSex()+"");
                    sexInput.setText("女");

                    sexSwitch.setIsToggleOn(false);
                }

            } else {
                // Non-200 replies show the server message and leave the form unfilled.
                T.toast(getUserInfoJson.getMessage());
            }


        }
    };

    private Callback.CommonCallback<String> bindWxCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleBindWxResult(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(SettingActivity.this, "绑定失败,请稍后重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {
        }

        //处理绑定微信的返回结果
        protected void handleBindWxResult(String result) {
            Gson gson = new Gson();
            UserJsonInfo userJsonInfo = gson.fromJson(result, UserJsonInfo.class);
            // On code 200 the WeChat nickname is saved under nickName and shown in the WeChat row;
            // other codes and network errors show the same failure toast.
            if (userJsonInfo.getCode() == 200) {
                Toast.makeText(SettingActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                SPUtil.put(x.app(), "nickName", bindNickName);
                wxBindText.setText(bindNickName);
            } else {
                Toast.makeText(SettingActivity.this, "绑定失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Callback.CommonCallback<String> uploadPhotoCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            onPhotoUploaded(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {

        }

        protected void onPhotoUploaded(String result) {
            // A successful upload only calls CleanCache.cleanDZ(); the cover was already shown
            // before the upload, and failures show nothing.
            CleanCache.cleanDZ();
        }
    };

    private Callback.CommonCallback<String> saveInfoCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleSaveResult(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        protected void handleSaveResult(String result) {

            // The body is logged and its code checked. A reply with code 200 is reported as saved,
            // and the page closes.
            Log.i("setting", result);
            UserJsonInfo userJsonInfo = new Gson().fromJson(result, UserJsonInfo.class);
            if (userJsonInfo.getCode() != 200) {
                T.toast("保存失败,请稍后重试");
                return;
            }
            T.toast("保存成功");

            // Same keyFirstRun rule as the exit paths: with the flag true or absent, MainActivity
            // is opened before this page finishes.
            if (SPUtil.getBoolean(SettingActivity.this, "keyFirstRun", true)) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();//如不是第一次运行，直接关闭此页
            }
        }
    };

    // 请求部门列表的回调
    private Callback.CommonCallback<String> departmentListCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleDepartmentList(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        // 处理返回的部门列表信息
        protected void handleDepartmentList(String result) {
            SendIDJson sendIdJson = new Gson().fromJson(result, SendIDJson.class);
            // On code 200 the result list becomes an array of names in server order, shown in a
            // picker tied to departmentInput; an empty list gives an empty picker. Other codes
            // toast the server message.
            if (sendIdJson.getCode() == 200) {
                loadingBar.setVisibility(View.GONE);
                SendIdData sendIdData = sendIdJson.getData();
                List<SendIdInfo> departments = sendIdData.getResult();
                departmentNames = new String[departments.size()];
                for (int i = 0; i < departments.size(); i++) {
                    departmentNames[i] = departments.get(i).getName();
                }
                showPickerDialog(departmentNames, departmentInput);

            } else {
                T.toast(sendIdJson.getMessage());
            }


        }
    };

    /**
     * 显示敬请期待弹窗
     */
    private void showComingSoonDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingActivity.this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("此功能正在返回地球的途中~");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * 显示昵称规则提示弹窗
     */
    private void showNicknameRuleDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingActivity.this);
        dialogBuilder.setTitle("提示");
        // Shown when isValidNickname rejects the name.
        dialogBuilder.setMessage("昵称不能包含空格和特殊字符，请输入大小字母或者数字");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * 显示昵称长度提示弹窗
     */
    private void showNicknameLengthDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingActivity.this);
        dialogBuilder.setTitle("提示");
        // Shown when the trimmed name is longer than 12 characters.
        dialogBuilder.setMessage("昵称长度不能超过12位字符");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // do nothing
            }
        });
        dialogBuilder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPageEnd in onPause, so each start of the Setting page has a matching end.
        MobclickAgent.onPageStart("Setting");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("Setting");
    }

    private void showPickerDialog(String[] buffer, TextView textView) {
        // Shared by the height, weight and department pickers: EditDialog receives the items, is
        // shown, and is then given the TextView through showItem.
        EditDialog dialog = new EditDialog(SettingActivity.this);
        dialog.getString(buffer);
        dialog.show();
        dialog.showItem(textView);
    }


    /**
     * 生日选择
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Built in a field initializer, so calendar must stay declared above it, because Java runs
     * initializers in order and calendar would otherwise be null. The picker opens on today's
     * date.
     */
    final DatePickerDialog birthdayPicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
            // monthOfYear is zero-based, so 1 is added. Example: 5 March 1990 arrives as 1990, 2,
            // 5 and is written as 1990-03-05.
            birthdayText.setText(new StringBuilder().append(padTwoDigits(year)).append("-").append(padTwoDigits(monthOfYear + 1)).append("-").append(padTwoDigits(dayOfMonth)));
        }
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    private static String padTwoDigits(int n) {
        // Left-pads a single digit: 5 becomes 05, 12 stays 12, and a four-digit year passes
        // unchanged.
        return (n >= 10) ? String.valueOf(n) : "0" + String.valueOf(n);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key handling repeats onBackPressed's exit rule; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasChanges()) {
                showUnsavedDialog();
            } else {
                // 如果是第一次运行，那么返回首页
                if (SPUtil.getBoolean(SettingActivity.this, "keyFirstRun", true)) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();//如不是第一次运行，直接关闭此页
                }
            }
        }
        return false;
    }

}
