/*
 * Verifies a phone number by generating a four-digit code on the device, sending it with the
 * number to the "/sendsms" endpoint, and then checking the code the user types against what was
 * sent. A code must be sent before confirming, because validation fails while no code is stored.
 * On a match, the phone number and its MD5 are saved to shared preferences and the activity
 * returns result 200 with the number as an extra. Page start and end are reported to analytics in
 * onResume and onPause.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.TimerCount;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.MD5;
import org.xutils.x;

public class BindPhoneActivity extends Activity implements View.OnClickListener {

    private EditText ed_psw;
    private EditText ed_ma;
    private EditText ed_phone;
    private Button bt_ma;
    private RelativeLayout regist;
    private String token;
    /**
     * The last code sent and the number it went to; confirmation requires both to match the
     * current input.
     */
    private String sentCode;
    private String sentPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        bt_ma = (Button) findViewById(R.id.tv_bindyanzhengma);
        ed_phone = (EditText) findViewById(R.id.et_bindphoneNum);
        ed_psw = (EditText) findViewById(R.id.et_bindpsw);
        ed_ma = (EditText) findViewById(R.id.et_bindyzm);

        regist = (RelativeLayout) findViewById(R.id.rl_bindregister);
        bt_ma.setOnClickListener(this);
        regist.setOnClickListener(this);

        MobclickAgent.onEvent(getApplicationContext(), "xiugaimima");
        // Warns when the password field loses focus with fewer than six trimmed characters; input
        // is not blocked.
        ed_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && ed_psw.getText().toString().trim().length() < 6) {
                    Toast.makeText(BindPhoneActivity.this, "密码不能小于8个字符", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_bindyanzhengma:

                // An empty number stops the send, so no code is generated or stored.
                if (ed_phone.getText().toString().isEmpty()) {
                    T.toast("密码不能为空");
                    return;
                }

                sendVerificationCode();

                break;
            case R.id.rl_bindregister:
                confirmBinding();
                break;
            case R.id.rl_web_back:
                finish();
                break;
        }
    }


    /**
     * 发送验证码
     */
    private void sendVerificationCode() {
        String code;
        SecureRandom random = new SecureRandom();

        // Each of the four digits is drawn separately from 0–9, so leading zeros are kept, e.g. 0,
        // 4, 2, 7 gives "0427".
        code = "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10);
        // Stored before the request goes out, so the code is kept even if sending fails.
        sentCode = code;
        sentPhone = ed_phone.getText().toString();

        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        mTelephonyManager.getDeviceId();

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("phone", ed_phone.getText().toString());
        map.put("msg", code);
        // The number and code go in one map; the request also carries the IMEI from T.getIMEI().
        XUtil.md5Post("/sendsms", map, sendCodeCallback, T.getIMEI());

    }


    /**
     * Handles the send-code request. On success, the code button is made unfocusable and tied to a
     * TimerCount of 60000 and 1000 ms.
     */
    private CommonCallback<String> sendCodeCallback = new CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            handleSendCodeSuccess(result);
        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            // Errors show a no-network toast when there is no connection, otherwise a generic
            // send-failed toast.
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            } else {
                T.toast("验证码发送失败");
            }
        }

        @Override
        public void onCancelled(CancelledException arg0) {

        }

        @Override
        public void onFinished() {

        }

        public void handleSendCodeSuccess(String result) {
            T.toast("验证码发送成功");
            bt_ma.setFocusable(false);
            new TimerCount(60000, 1000, bt_ma).start();

        }

    };

    /**
     * Does nothing unless validateInput passes. On success it saves the trimmed number and its
     * MD5, then returns to the caller with no further request.
     */
    private void confirmBinding() {
        if (validateInput()) {
            token = SPUtil.getString(this, "token");
            String userPhone = ed_phone.getText().toString().trim();
            SPUtil.put(x.app(), "userPhone", userPhone);
            String userPhonemd5 = MD5.md5(userPhone);
            SPUtil.put(x.app(), "userPhonemd5", userPhonemd5);
            Intent intent = new Intent();
            intent.putExtra("userPhone", ed_phone.getText().toString());
            // Result code 200 with the number as typed, untrimmed, in the "userPhone" extra.
            setResult(200, intent);
            finish();

        }

    }

    private CommonCallback<String> bindCallback = new CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            handleBindResult(result);
        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            }
        }

        @Override
        public void onCancelled(CancelledException arg0) {

        }

        @Override
        public void onFinished() {

        }

        public void handleBindResult(String result) {
            Gson gson = new Gson();
            RegisterRequestJson json = gson.fromJson(result, RegisterRequestJson.class);
            Log.i("bindcodemessage", json.getCode() + ":" + json.getMessage());
            T.toast("" + json.getCode());
            if (json.getCode() == 200) {

                T.toast("手机绑定成功");
                finish();
            } else if (json.getCode() == 1019) {
                SPUtil.put(x.app(), "userPhone", ed_phone.getText().toString());

                Intent intent = new Intent();
                intent.putExtra("userPhone", ed_phone.getText().toString());
                setResult(1019, intent);
                finish();
            } else {
                T.toast(json.getMessage());
            }
        }
    };

    /**
     * Checks in order: number empty, code empty, then code or number changed since sending. Only
     * the first failure shows a toast. For example, a code sent to one number fails if the number
     * is edited before confirming.
     */
    private boolean validateInput() {
        boolean isLegal = false;

        if (ed_phone.getText().toString().trim().equals("")) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (ed_ma.getText().toString().trim().equals("")) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (sentCode == null || !ed_ma.getText().toString().trim().equals(sentCode.trim()) || !ed_phone.getText().toString().equals(sentPhone)) {
            Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    /**
     * onPageStart here pairs with onPageEnd in onPause under the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResetPsw");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPsw");
    }


}
