/*
 * Shows the details of a single event. onCreate binds the text views, reads the "activityAid"
 * extra and posts it to /getuseractivity. The callback parses the JSON and, when the code is 200,
 * fills each view with a field plus a unit suffix.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.ActivityInfo;
import com.zenbenex.squaredance.bean.ActivityJson;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class InfoActivity extends Activity {

    private TextView nameText;
    private TextView idText;
    private TextView dateText;
    private TextView timeText;
    private TextView companyText;
    private TextView keyText;
    private TextView rewardText;
    private TextView participantCountText;
    private TextView enrollCountText;
    private TextView dayCountText;
    private TextView timesText;
    private TextView hCoinText;
    private RelativeLayout backLayout;
    private Integer activityAid;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        nameText = (TextView) findViewById(R.id.tv_info_name);
        idText = (TextView) findViewById(R.id.tv_info_id);
        dateText = (TextView) findViewById(R.id.tv_info_date);
        timeText = (TextView) findViewById(R.id.tv_info_time);
        companyText = (TextView) findViewById(R.id.tv_info_zzz);
        keyText = (TextView) findViewById(R.id.tv_info_gjc);
        rewardText = (TextView) findViewById(R.id.tv_info_jlfs);
        participantCountText = (TextView) findViewById(R.id.tv_info_cnum);
        enrollCountText = (TextView) findViewById(R.id.tv_info_bnum);
        dayCountText = (TextView) findViewById(R.id.tv_info_days);
        timesText = (TextView) findViewById(R.id.tv_info_cishu);
        hCoinText = (TextView) findViewById(R.id.tv_info_hb);


        backLayout = (RelativeLayout) findViewById(R.id.rl_back);


        Intent intent = getIntent();
        // The extra must be an Integer; if it is missing, activityAid is null and the request
        // sends the text "null".
        activityAid = (Integer) intent.getSerializableExtra("activityAid");

        Log.i("activityAid", activityAid + "");

        token = SPUtil.getString(x.app(), "token");

        requestActivityInfo();

        /** 设置状态栏颜色 */
        setStatusBarColor();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 请求活动详情数据
     */
    private void requestActivityInfo() {

        Map<String, Object> params = new HashMap<>();
        // Sent as a string, e.g. 12 becomes "12".
        params.put("Aid", activityAid + "");

        XUtil.md5Post("/getuseractivity", params, requestCallback, T.getIMEI());

    }

    /**
     * 发送网络请求的回调监听
     */
    private Callback.CommonCallback<String> requestCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            showActivityInfo(result);
        }

        public void showActivityInfo(String result) {

            /**
             * 取数据成功
             */
            Log.i("activityInfo", result);
            ActivityJson activityJson = new Gson().fromJson(result, ActivityJson.class);
            // Any other code leaves the layout text in place; network errors are only logged.
            if (activityJson.getCode() == 200) {
                ActivityInfo activityInfo = activityJson.getData();
                nameText.setText(activityInfo.getName());
                // Start and end are joined with a hyphen, e.g. "2017.11.01" and "2017.11.30" give
                // "2017.11.01-2017.11.30".
                String date = activityInfo.getStime() + "-" + activityInfo.getEtime();
                dateText.setText(date);
                // Commas in the time list become two spaces, e.g. "08:00,19:00" becomes "08:00
                // 19:00".
                timeText.setText(activityInfo.getGjctime().replace(",", "  "));
                companyText.setText(activityInfo.getCompany());
                keyText.setText(activityInfo.getGjc());
                rewardText.setText(activityInfo.getReward());
                // Counts get unit suffixes: 人 for people, 天 for days, 次 for times and H币 for
                // coins.
                participantCountText.setText(activityInfo.getCynum() + "人");
                enrollCountText.setText(activityInfo.getBmnum() + "人");
                dayCountText.setText(activityInfo.getDay() + "天");
                timesText.setText(activityInfo.getNum() + "次");
                hCoinText.setText(activityInfo.getHcoin() + "H币");
                idText.setText(activityInfo.getAid() + "");

            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e("activityInfo", "request failed", ex);
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * 设置状态栏颜色
     */
    private void setStatusBarColor() {
        // Colours the status bar with the header background so the two match.
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
    }
}
