/*
 * Lets the user join a club by entering its code. Tapping confirm posts the code to /JoinClub
 * through joinCallback. On a 200 reply the callback clears the join cache, stores the returned
 * club code and name in preferences, and moves to FirstAddIdWiatActivity, which reads those same
 * preference keys. Other replies are shown as toasts and the user stays here to retry.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.ClubProfileJson;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class FirstAddIDActivity extends Activity {

    private EditText idInput;
    private TextView sureView;
    private String token;
    private RelativeLayout backLayout;
    private String clubCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstaddid);

        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.header_bg));


        idInput = (EditText) findViewById(R.id.et_firstadd_id);
        sureView = (TextView) findViewById(R.id.tv_firstaddid_sure);
        backLayout = (RelativeLayout) findViewById(R.id.rl_clubadd_back);

        token = SPUtil.getString(x.app(), "token");

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read at tap time and kept in clubCode so the callback can pass the
                // same typed value on as "aid".
                clubCode = idInput.getText().toString();
                // Disabling the button for 2000 ms throttles repeated taps; it re-enables on the
                // timer, not when the reply arrives.
                sureView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sureView.setEnabled(true);
                    }
                }, 2000);
                Map<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("code", clubCode);
                // Company and department are sent empty, so only the code identifies the club.
                hashMap.put("company", "");
                hashMap.put("department", "");
                XUtil.md5Post("/JoinClub", hashMap, joinCallback, T.getIMEI());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back builds a RESULT_OK intent whose aid and cname extras are empty strings.
        Intent intent = new Intent();
        intent.putExtra("aid", "");
        intent.putExtra("cname", "");
        setResult(RESULT_OK, intent);
        finish();

    }

    // 加入俱乐部callback
    private Callback.CommonCallback<String> joinCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        private void handleResponse(String result) {
            Log.i("sendData", result);
            ClubProfileJson clubProfileJson = new Gson().fromJson(result, ClubProfileJson.class);
            // Only code 200 counts as joined. Preferences are written before the next screen
            // starts, so its onCreate finds ClubID and CompanyAdminName.
            if (clubProfileJson.getCode() == 200) {
                CleanCache.CleanAddClubIdCache();
                Intent intent = new Intent(FirstAddIDActivity.this, FirstAddIdWiatActivity.class);
                intent.putExtra("aid", clubCode);
                // The stored ClubID comes from the server reply, while the "aid" extra is the text
                // the user typed.
                SPUtil.put(x.app(), "ClubID", clubProfileJson.getData().getCode());
                SPUtil.put(x.app(), "CompanyAdminName", clubProfileJson.getData().getName());
                startActivity(intent);
                // finish removes the entry form, so back from the waiting screen does not return
                // here.
                finish();
            } else if (clubProfileJson.getMessage().toString().trim().equals("公司代码不正确")) {
                T.toast("俱乐部ID不正确");
            } else {
                T.toast(clubProfileJson.getMessage());
            }
        }
    };

}
