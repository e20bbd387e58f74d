/*
 * Signs a new user up with a phone number and password, gated by a four-digit SMS code. Tapping
 * the code button creates the code on the device, keeps it in verifyCode and posts it with the
 * phone to /sendsms; the phone at that moment is kept in phone. Tapping register runs checkInput,
 * which needs the typed code to equal verifyCode and the phone field to still equal phone, before
 * posting to /reg with type "1". On a 200 reply the phone and password are stored through SPUtil
 * and the login screen opens; other replies show the server message.
 */
package com.zenbenex.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.ui.BaseActivity;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.TimerCount;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 注册类，用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button sendCodeButton;//获取验证码按钮
    private RelativeLayout sendCodeLayout;//包裹获取验证的按钮的布局
    private EditText phoneInput;//注册手机号
    private EditText pswInput;//注册密码
    private EditText codeInput;//验证码
    private RelativeLayout registerLayout;//注册按钮
    private TextView loginText;//跳转登陆页面的文字按钮
    /**
     * Built anew on every register tap in doRegister; checkInput and registerCallback close
     * whichever instance is current.
     */
    private LoadingDialog loadingDialog;//Loading动画
    /**
     * Empty until a code is requested, and checkInput rejects an empty value, so registering
     * before requesting any code always fails.
     */
    private String verifyCode="";
    /**
     * Phone text captured when the code was requested; checkInput compares the current field to it
     * untrimmed, so editing the number afterwards makes registration fail until a new code is
     * sent.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_register);
        // initView looks up views in activity_register, so it must run after setContentView.
        initView();//初始化视图

    }

    /**
     * 初始化视图
     */
    private void initView() {
        sendCodeButton = (Button) findViewById(R.id.tv_yanzhengma);
        sendCodeLayout = (RelativeLayout) findViewById(R.id.rl_yanzhengma);
        phoneInput = (EditText) findViewById(R.id.et_phoneNum);
        pswInput = (EditText) findViewById(R.id.et_psw);
        codeInput = (EditText) findViewById(R.id.et_yzm);
        registerLayout = (RelativeLayout) findViewById(R.id.rl_register);
        loginText = (TextView) findViewById(R.id.tv_login);
        //设置监听
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                //当焦点为false时
                if(!arg1){
                    // Runs only when the phone field loses focus and only warns: a trimmed length
                    // outside 6..16 shows the toast, e.g. "12345" (5) warns, but checkInput tests
                    // only for emptiness, so a short number can still be submitted.
                    if(phoneInput.getText().toString().trim().length()<6||phoneInput.getText().toString().trim().length()>16){
                        Toast.makeText(RegisterActivity.this, "用户名请控制在6~16个字符之间", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //密码监听
        pswInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){


            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if(!arg1){
                    // The two length checks are separate, yet one value fails at most one: 5
                    // characters gets the first warning, 13 gets the second, 6 to 12 gets none.
                    if(pswInput.getText().toString().trim().length()<6){
                        Toast.makeText(RegisterActivity.this, "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
                    }

                    if(pswInput.getText().toString().trim().length()>12){
                        Toast.makeText(RegisterActivity.this, "密码不能超过12个字符", Toast.LENGTH_SHORT).show();
                    }

                }
            }

        });

        //验证码监听
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {

                //当焦点为false时
                if(!arg1){
                    // On losing focus the trimmed typed code is compared with verifyCode and the
                    // result toasted; before any code is requested verifyCode is "", so any typed
                    // code shows the error toast. This check is advisory, since checkInput repeats
                    // it before sending.
                    if (codeInput.getText().toString().trim() != null
                            && codeInput.getText().toString().trim().length() > 0) {
                        //判断验证码输入值与系统生成的值是否相等
                        if (!codeInput.getText().toString().trim()
                                .equals(verifyCode.trim())) {
                            Toast.makeText(RegisterActivity.this,
                                    "验证码错误", Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            if (codeInput.getText().toString().trim()
                                    .equals(verifyCode.trim())) {
                                Toast.makeText(RegisterActivity.this,
                                        "验证码正确", Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else {
                        Toast.makeText(RegisterActivity.this, "请输入验证码",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //设置点击监听
        sendCodeButton.setOnClickListener(this);
        registerLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }



    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_yanzhengma:
                // The phone is recorded before sendSmsCode so checkInput can later tell if the
                // number was edited; an empty number stops here and leaves verifyCode unchanged.
                phone = phoneInput.getText().toString();
                if (phone.isEmpty()){
                    T.toast("手机号不能为空");
                }else {
                    sendSmsCode();
                }

                break;
            case R.id.rl_register:
                // Disabling the register button for 3000 ms blocks repeated taps from firing
                // several /reg requests in that window; the Handler is created on the UI thread,
                // so the re-enable also runs there.
                registerLayout.setEnabled(false);//设置控件不可用
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //设置控件可用
                        registerLayout.setEnabled(true);
                    }
                }, 3000);
                // Called after scheduling the re-enable, so the button is locked for 3000 ms even
                // when checkInput rejects the input.
                doRegister();//执行注册请求
                break;
            case R.id.tv_login:
                Intent intent = new Intent(this,LoginActivity.class);
                // Concatenating with "" turns the Editable into a String; an empty field passes
                // "".
                intent.putExtra("phone",""+phoneInput.getText());
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    //注册请求
    private void doRegister() {
        // The dialog is created before validation so checkInput's close calls have an instance to
        // act on; it is shown only once the input passes.
        loadingDialog = new LoadingDialog(this,"注册中...");
        if (checkInput()){
            loadingDialog.show();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phone", phoneInput.getText().toString());
            params.put("pwd", pswInput.getText().toString());
            params.put("type","1");//1:注册，2：忘记密码
            // The reply is handled by registerCallback.
            XUtil.md5Post("/reg", params, registerCallback,T.getIMEI());
        }
    }

    //获取验证码请求
    private void sendSmsCode() {
        // Each of the four nextInt(10) calls gives one digit 0..9; the leading "" makes every + a
        // string concatenation, so draws 0, 7, 3, 9 give "0739" with the leading zero kept, not
        // the sum 19.
        Random random = new SecureRandom();
        verifyCode=""+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)+random.nextInt(10);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phoneInput.getText().toString());
        // The code sent as msg is the same value the focus listener and checkInput compare
        // against.
        params.put("msg", verifyCode);
        // verifyCode is replaced before this request, so after a second tap only the newest code
        // is accepted.
        XUtil.md5Post("/sendsms", params, smsCallback,T.getIMEI());
    }

    // 获取验证码
    private Callback.CommonCallback<String> smsCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            // Any success reply is treated as sent; the body is only logged.
            handleSmsResult(result);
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

        public void handleSmsResult(String json) {
            Log.i("smsResult", json);
            T.toast("发送成功");

            // The send-code wrapper is made unfocusable and a new TimerCount is started with
            // 60000, 1000 and the send button on each successful send.
            sendCodeLayout.setFocusable(false);
            TimerCount time = new TimerCount(60000, 1000, sendCodeButton);
            time.start();
        }
    };

    //注册回调
    private Callback.CommonCallback<String> registerCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            handleRegisterResult(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The dialog is closed here only when T.hasNetwork() returns false; onFinished also
            // closes it.
            if (!T.hasNetwork()){
                loadingDialog.close();
                T.toast("当前没有网络,请检查网络设置");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            loadingDialog.close();
        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }

        public void handleRegisterResult(String json) {
            // Parses the reply into RegisterRequestJson and branches on its code; 200 is the only
            // value treated as success.
            RegisterRequestJson bean = new Gson().fromJson(json,
                    RegisterRequestJson.class);
            Log.i("code", "" + bean.getCode());
            Log.i("message", bean.getMessage());
            switch (bean.getCode()) {
                case 200:
                    // Success records the analytics event "zhuce" before the toast and navigation.
                    MobclickAgent.onEvent(getApplicationContext(), "zhuce");
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT)
                            .show();
                    loadingDialog.close();

                    // Phone and password are stored through SPUtil under userPhone and userPsw,
                    // taken from the fields as typed, untrimmed.
                    SPUtil.put(x.app(), "userPhone", phoneInput.getText().toString());
                    SPUtil.put(x.app(), "userPsw", pswInput.getText().toString());
                    //回到登陆界面
                    Intent intent = new Intent(RegisterActivity.this,
                            LoginActivity.class);

                    startActivity(intent);
                    // finish() removes this screen so Back from the login screen does not return
                    // here.
                    finish();
                    break;

                default:
                    // Any other code shows the server message and leaves the fields and verifyCode
                    // as they are, so the same code can be submitted again.
                    T.toast(bean.getMessage());
                    loadingDialog.close();
                    break;
            }
        }


    };

    /**
     * Checks in fixed order and shows one message for the first failure: empty phone, empty
     * password, empty code, then a code or phone mismatch; returns true only when all pass.
     * Example: code "0739" was requested, typed "0739 " passes after trimming, but a phone edited
     * after the request fails the last test.
     */
    private boolean checkInput() {
        if(phoneInput.getText().toString().trim().equals("")){
            loadingDialog.close();
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }else if(pswInput.getText().toString().trim().equals("")){
            loadingDialog.close();
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if(codeInput.getText().toString().trim().equals("")){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }else if(verifyCode.isEmpty()||verifyCode.toString().trim().equals("")||!codeInput.getText().toString().trim().equals(verifyCode.trim())||!phoneInput.getText().toString().equals(phone)){
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        }else{
            return  true;
        }
        return  false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart here and onPageEnd in onPause use the same name
        // "Register" so each visit is paired.
        MobclickAgent.onPageStart("Register");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Register");
    }

}
