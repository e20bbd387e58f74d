/*
 * Resets a forgotten password using the same SMS-code scheme as registration. sendSmsCode makes a
 * four-digit code on the device, keeps it in verifyCode, keeps the phone in verifyPhone and posts
 * both to /sendsms. The reset button runs checkInput against those two values and then posts the
 * phone and new password to /reg with type "2". A 200 reply opens the login screen and closes this
 * one; any other reply shows the server message.
 */
package com.zenbenex.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.ui.BaseActivity;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.TimerCount;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.xutils.common.Callback;

/**
 * 重置密码类
 *
 */
public class ResetPswActivity extends BaseActivity implements View.OnClickListener {


    private Button sendCodeButton;//验证码按钮
    private RelativeLayout backLayout;//返回按钮
    private RelativeLayout sendCodeLayout;//验证码
    private EditText phoneInput;//手机号码输入框
    private EditText newPswInput;//新密码输入框
    private EditText codeInput;//验证码输入框
    private RelativeLayout resetLayout;//重置密码
    /**
     * Empty until the first code request, so checkInput fails until a code has been sent.
     */
    private String verifyCode = "";
    /**
     * Set inside sendSmsCode together with verifyCode; it stays null before that, a case
     * checkInput never compares because the empty verifyCode fails first.
     */
    private String verifyPhone;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_resetpsw);
        sendCodeButton = (Button) findViewById(R.id.tv_yanzhengma);
        sendCodeLayout = (RelativeLayout) findViewById(R.id.rl_yanzhengma);
        phoneInput = (EditText) findViewById(R.id.et_phoneNum);
        newPswInput = (EditText) findViewById(R.id.et_psw2);
        codeInput = (EditText) findViewById(R.id.et_yzm);
        resetLayout = (RelativeLayout) findViewById(R.id.rl_register);
        backLayout = (RelativeLayout) findViewById(R.id.rl_web_back);
        sendCodeButton.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // The event "xiugaimima" is recorded on each onCreate, including recreation after a
        // configuration change.
        MobclickAgent.onEvent(getApplicationContext(), "xiugaimima");


        newPswInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b){
                    // Only the lower bound is warned about here: a new password shorter than 6
                    // trimmed characters toasts on losing focus, and checkInput checks no length
                    // at all.
                    if (newPswInput.getText().toString().trim().length()<6){
                        //判断密码长度
                        Toast.makeText(ResetPswActivity.this, "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void sendSmsCode() {
        Random random = new SecureRandom();
        // Same digit scheme as registration: four nextInt(10) draws concatenated as text, e.g. 5,
        // 0, 0, 2 gives "5002".
        verifyCode=""+random.nextInt(10)+random.nextInt(10)+random.nextInt(10)+random.nextInt(10);
        // The phone is captured at the same moment the code is made, so the pair stays matched; a
        // later request overwrites both.
        verifyPhone = phoneInput.getText().toString();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phoneInput.getText().toString());
        params.put("msg", verifyCode);
        XUtil.md5Post("/sendsms", params, smsCallback,T.getIMEI());
    }

    // 获取验证码
    private Callback.CommonCallback<String> smsCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            handleSmsResult(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed send shows one of two messages depending on T.hasNetwork(); verifyCode
            // already holds the new value, so a code that never arrived still replaces the earlier
            // one.
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            } else {
                T.toast("验证码发送失败");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        public void handleSmsResult(String json) {
            T.toast("验证码发送成功");
            // The reply body is not read; any success makes the wrapper unfocusable and starts a
            // TimerCount with 60000, 1000 and the send button.
            sendCodeLayout.setFocusable(false);
            TimerCount time = new TimerCount(60000, 1000, sendCodeButton);
            time.start();
        }
    };
    private void doReset(){
        // Nothing is sent unless checkInput passes; there is no loading dialog here, so feedback
        // comes only from the callback toasts.
        if (checkInput()){
            Map<String, Object> params = new HashMap<String, Object>();//key value
            params.put("phone", phoneInput.getText().toString());
            params.put("pwd", newPswInput.getText().toString());
            params.put("type","2");//1:注册，2：忘记密码
            // Uses the registration path /reg; only the type value separates a reset from a
            // sign-up, and resetCallback reads the reply.
            XUtil.md5Post("/reg", params, resetCallback,T.getIMEI());
        }
    }

    private Callback.CommonCallback<String> resetCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            handleResetResult(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Both error branches only toast; the inputs and verifyCode are kept so the user can
            // retry.
            if (!T.hasNetwork()){
                T.toast("当前没有网络,请检查网络设置");
            } else {
                T.toast("重置失败,请稍后重试");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        public void handleResetResult(String json) {
            // Same reply shape as registration; code 200 means the password was changed.
            RegisterRequestJson bean = new Gson().fromJson(json,
                    RegisterRequestJson.class);
            Log.i("code", "" + bean.getCode());
            Log.i("message", bean.getMessage());
            switch (bean.getCode()) {
                case 200:
                    Toast.makeText(ResetPswActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent(ResetPswActivity.this,
                            LoginActivity.class);
                    // The login screen opens without a phone extra, and finish() drops this screen
                    // from the back stack.
                    startActivity(intent);
                    finish();
                    break;
                default:
                    // Other codes show the server message and keep the inputs, so the same code
                    // can be resubmitted.
                    T.toast(bean.getMessage());

                    break;
            }
        }
    };


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_yanzhengma:
                // The emptiness test uses the untrimmed text, so a phone of only spaces still
                // requests a code; checkInput later rejects it as empty after trimming.
                if (phoneInput.getText().toString().isEmpty()){
                    T.toast("手机号不能为空");
                }else {
                    //发送验证码
                    sendSmsCode();
                }
                break;
            case R.id.rl_register:
                doReset();
                break;
            case R.id.rl_web_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * AES加密算法
     */
    private byte[] encryptAes(String data, String password) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128, new SecureRandom(password.getBytes()));
            SecretKey secretKey = kgen.generateKey();
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            // 创建密码器
            Cipher cipher = Cipher.getInstance("AES");
            byte[] byteContent = data.getBytes("utf-8");
            // 初始化
            cipher.init(Cipher.ENCRYPT_MODE, key);// 加密
            byte[] result = cipher.doFinal(byteContent);
            return result; // 加密
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same order of checks as registration: phone, password, code presence, then a code or phone
     * mismatch, each with its own message; returns true only when all pass. Example: code "5002"
     * sent for the phone as typed, typed code "5002" passes, but adding a trailing space to the
     * phone fails since that comparison is untrimmed.
     */
    private boolean checkInput(){

        if(phoneInput.getText().toString().trim().equals("")){
            Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        }else if(newPswInput.getText().toString().trim().equals("")){
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if (codeInput.getText().toString().trim().equals("")){
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        }else if(verifyCode.isEmpty()||verifyCode.toString().trim().equals("")||!codeInput.getText().toString().trim().equals(verifyCode.trim())||!phoneInput.getText().toString().equals(verifyPhone)){
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        }else {
            return  true;
        }
        return false;
    }



    @Override
    public void onResume() {
        super.onResume();
        // The page name "ResetPsw" is the same in onPageStart and onPageEnd so Umeng pairs each
        // visit.
        MobclickAgent.onPageStart("ResetPsw");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPsw");
    }


}
