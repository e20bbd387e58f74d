/*
 * Waiting screen shown after a join request. It displays the club ID and club name that
 * FirstAddIDActivity saved in preferences, and lets the user withdraw the request. The confirm
 * button posts to /UpUserReview with type 2 through DeleteUserCallback. On a 200 reply the stored
 * ClubID is reset to "0", the join cache is cleared, and the screen closes; other replies are
 * toasted.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

public class FirstAddIdWiatActivity extends Activity {

    private TextView sureView, companyText, clubIdText;
    private String token, clubId, userId, companyAdminName, pendingText;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstaddidwait);
        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.header_bg));


        // All four values come from preferences and must already be stored before this screen
        // opens.
        userId = SPUtil.getString(x.app(), "userId").toString();
        companyAdminName = SPUtil.getString(x.app(), "CompanyAdminName");
        token = SPUtil.getString(x.app(), "token");
        clubId = SPUtil.getString(x.app(), "ClubID");
        sureView = (TextView) findViewById(R.id.tv_firstaddwaitid_sure);
        backLayout = (RelativeLayout) findViewById(R.id.rl_clubaddwait_back);
        companyText = (TextView) findViewById(R.id.tv_firstaddwait_company);
        clubIdText = (TextView) findViewById(R.id.tv_firstaddwait_clubid);
        // IDs of up to five characters are left-padded with zeros to a length of five, because the
        // loop adds zeroLong + 1 zeros. For example, "12" gives zeroLong 2, so three zeros are
        // added to make "00012"; a five-character ID gives zeroLong -1 and gets no padding.
        if (clubId.length() <= 5) {
            int zeroLong = 4 - clubId.length();
            for (int i = 0; i <= zeroLong; i++) {
                clubId = "0" + clubId;
            }
            clubIdText.setText(clubId);
        } else {
            clubIdText.setText(clubId);
        }
        companyText.setText(companyAdminName);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled for 2000 ms to throttle repeated withdraw requests, and
                // it re-enables on the timer whatever the reply.
                sureView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sureView.setEnabled(true);
                    }
                }, 2000);
                Map<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("name", SPUtil.getString(x.app(), "CompanyAdminName"));
                // parseInt drops the display padding, so "00012" is sent as 12; a non-numeric ID
                // makes it throw NumberFormatException.
                hashMap.put("code", Integer.parseInt(clubId));
                hashMap.put("uids", SPUtil.getString(x.app(), "userId"));
                hashMap.put("type", 2);
                // A new callback instance is made for each tap; it holds no state, so the
                // instances behave the same.
                XUtil.md5Post("/UpUserReview", hashMap, new DeleteUserCallback(), T.getIMEI());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 退出俱乐部模块开始
     */
    public class DeleteUserCallback implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            handleDeleteResponse((String) result);
        }

        public void handleDeleteResponse(String result) {
            Log.i("deleteuser", result);
            ClubProfileJson clubProfileJson = new Gson().fromJson(result, ClubProfileJson.class);
            if (clubProfileJson.getCode() == 200) {
                // Setting ClubID to "0" records that the user has no club for later reads of that
                // key.
                SPUtil.put(x.app(), "ClubID", "0");
                CleanCache.CleanAddClubIdCache();
                // The outer activity is named explicitly because this is an inner class, and a
                // bare finish resolves to the enclosing activity only by that scoping.
                FirstAddIdWiatActivity.this.finish();
                T.toast("撤销成功");
            } else {

                T.toast(clubProfileJson.getMessage().toString());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

}
