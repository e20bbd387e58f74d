/*
 * Collects a club ID, then either sends it to the server to join that club or returns early, and
 * hands the outcome back to the calling screen through setResult. On confirm, an empty input or an
 * ID numerically equal to the stored ClubID finishes with result code 3. Otherwise the ID is
 * posted to /JoinClub. On a 200 reply, joinClubCallback stores the new ClubID and the club name in
 * preferences, clears a cache and finishes with result code 5. The end button, the back press and
 * the back key also finish with code 3, and sendIdCallback parses a different reply shape that
 * finishes with code 3 carrying aid and cname.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.ClubProfileJson;
import com.zenbenex.squaredance.bean.SendIDJson;
import com.zenbenex.squaredance.bean.SendIdInfo;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * @description 输入俱乐部ID的界面
 */
public class AddIDActivity extends Activity {


    private EditText idEdit;
    private TextView sureView;
    private TextView endView;
    private TextView telView;
    /**
     * Read from preferences and shown in the toast when the typed ID matches the stored club.
     */
    private String companyAdminName;
    private String token;
    /**
     * The club ID stored at creation, compared with the typed ID so that no request is sent for
     * the club already joined.
     */
    private String savedClubId;
    /**
     * Set on each confirm tap and read later by the callbacks, so a reply is paired with the most
     * recently typed text.
     */
    private String inputClubId;

    /**
     * Handles a reply that carries a club name and a result list. On 200 it returns the typed ID
     * as aid and the name as cname with result code 3; otherwise it shows the server message and
     * re-enables confirm.
     */
    private Callback.CommonCallback<String> sendIdCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String s) {
            handleSendIdResponse(s);
        }

        public void handleSendIdResponse(String response) {
            Log.i("sendData", response);
            Gson gson = new Gson();
            SendIDJson sndIdJson = gson.fromJson(response, SendIDJson.class);
            int code = sndIdJson.getCode();

            if (code == 200) {
                Log.i("sendData", sndIdJson.getData().toString());
                String cname = sndIdJson.getData().getCname();
                Log.i("sendData", cname);

                List<SendIdInfo> result = sndIdJson.getData().getResult();
                // An empty or missing result list triggers a toast warning that the ID is invalid.
                if (result == null || result.size() == 0) {
                    T.toast("您输入的ID无效，请重新输入");
                }
                Log.i("sendData", result.toString());
                Intent intent = new Intent();
                intent.putExtra("aid", inputClubId);
                intent.putExtra("cname", cname);
                setResult(3, intent);
                AddIDActivity.this.finish();
            } else {
                T.toast(sndIdJson.getMessage());
                sureView.setEnabled(true);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            T.toast("网络请求错误");
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };
    /**
     * Handles the /JoinClub reply: 200 saves the new club, 1015 asks for a correct ID, and any
     * other code shows the server message. The activity finishes only on 200.
     */
    private Callback.CommonCallback<String> joinClubCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String s) {
            handleJoinResponse(s);
        }

        public void handleJoinResponse(String response) {
            Log.i("sendData", response);
            Gson gson = new Gson();
            ClubProfileJson clubProfileJson = gson.fromJson(response, ClubProfileJson.class);
            int code = clubProfileJson.getCode();
            if (code == 200) {//修改成功
                //把新的俱乐部的信息存入
                SPUtil.put(AddIDActivity.this, "ClubID", inputClubId);
                Intent intent = new Intent();
                intent.putExtra("ClubID", inputClubId);
                SPUtil.put(x.app(), "ClubID", inputClubId);
                CleanCache.CleanAddClubIdCache();
                String name = clubProfileJson.getData().getName();
                // The club name from the reply is stored under the key CompanyAdminCode.
                SPUtil.put(x.app(), "CompanyAdminCode", name);
                // Result code 5 separates a successful join from the code 3 that every other
                // finishing path in this activity sets.
                setResult(5, intent);
                finish();
            } else if (code == 1015) {
                T.toast("请输入正确的俱乐部ID");
            } else {
                T.toast(clubProfileJson.getMessage());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(CancelledException e) {
            T.toast("数据提交失败");
        }

        @Override
        public void onFinished() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_id);

        idEdit = (EditText) findViewById(R.id.et_id);
        sureView = (TextView) findViewById(R.id.tv_id_sure);
        endView = (TextView) findViewById(R.id.tv_id_end);
        telView = (TextView) findViewById(R.id.tv_id_telphone);

        token = SPUtil.getString(x.app(), "token");
        companyAdminName = SPUtil.getString(this, "CompanyAdminName");
        savedClubId = SPUtil.getString(x.app(), "ClubID");

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputClubId = idEdit.getText().toString();
                // The button is disabled at once and re-enabled after 2000 ms by a Handler on the
                // main thread. Repeated taps within two seconds are therefore ignored, whatever
                // the request's outcome.
                sureView.setEnabled(false);
                //两秒钟之后恢复点击
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sureView.setEnabled(true);
                    }
                }, 2000);
                // Whitespace-only input counts as empty. It finishes with code 3 and an empty
                // intent, without any network call.
                if (inputClubId.trim().equals("")) {
                    //请输入正确的俱乐部ID
                    T.toast("请输入正确的俱乐部ID");
                    Intent intent = new Intent();
                    setResult(3, intent);
                    AddIDActivity.this.finish();
                } else if (sameClubId(inputClubId, savedClubId)) {
                    //您已加入俱乐部
                    T.toast("您已加入" + companyAdminName);
                    // A matching ID finishes without a request and passes empty aid and cname, so
                    // the caller gets the same extras as a sendId reply but with no values.
                    Intent intent = new Intent();
                    //下面两个为空串
                    intent.putExtra("aid", "");
                    intent.putExtra("cname", "");
                    setResult(3, intent);
                    AddIDActivity.this.finish();
                } else {
                    // The untrimmed typed text is sent as code, and company and department go out
                    // as empty strings.
                    Map<String, Object> params = new HashMap<>();
                    params.put("code", inputClubId);
                    params.put("company", "");
                    params.put("department", "");
                    XUtil.md5Post("/JoinClub", params, joinClubCallback, T.getIMEI());
                }
            }
        });

        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(3, intent);
                AddIDActivity.this.finish();
            }
        });
        telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the number shown in the label directly with ACTION_CALL. This needs the
                // platform CALL_PHONE permission; without it, startActivity throws a
                // SecurityException.
                Uri data = Uri.parse("tel:" + telView.getText().toString());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(data);
                AddIDActivity.this.startActivity(intent);
            }
        });
    }


    /**
     * Compares the two IDs as integers, so "007" and "7" match. If either string is not a valid
     * int, including null, empty or out of int range, the result is false rather than an
     * exception.
     */
    private static boolean sameClubId(String a, String b) {
        try {
            return Integer.parseInt(a) == Integer.parseInt(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        setResult(3, intent);
        this.finish();
    }

    /**
     * Intercepts the back key to finish with result code 3. Other keys get no handling here, and
     * every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://这里也是要拦截back键
                Intent intent = new Intent();
                setResult(3, intent);
                AddIDActivity.this.finish();
                break;
        }

        return false;
    }
}
