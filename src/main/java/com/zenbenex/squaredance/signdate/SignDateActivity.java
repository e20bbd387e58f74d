/*
 * Shows a month calendar of check-in days and lets the user check in for today. onCreate reads the
 * token and the day count passed as the intent extra "innum", and sends a click on the sign-in
 * panel as a POST to /InsertGCWIntegral. It then fills the calendar from the /getcheckInlist
 * response, read from ACache when present, otherwise fetched and cached with a lifetime of 86400.
 * showSignInfo turns that list into yyyy-MM-dd strings in signedDates and swaps the button for the
 * signed panel when the last entry is today. The loadingDialog field is shared: it is reassigned
 * per click and closed by callbacks or a 3-second timer.
 */
package com.zenbenex.squaredance.signdate;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.MySignInfo;
import com.zenbenex.squaredance.bean.MySignJson;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.dao.DBManager;
import com.zenbenex.squaredance.dao.NameValuePair;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 显示各天签到情况的日历页面。<br>
 * Calendar Activity，display sign days in the current month。<br>
 */
public class SignDateActivity extends Activity {

    /**
     * 天数日程类
     */
    private SignCalendar calendar;
    /**
     * 月份
     */
    private TextView monthText;
    /**
     * When non-null it must be in yyyy-MM-dd form; onCreate then moves the calendar to that year
     * and month and highlights the day.
     */
    private String selectedDate = null;
    private DBManager dbManager;
    /**
     * Dates as yyyy-MM-dd strings handed in full to calendar.setSignedDates. Entries are only
     * appended, so the same day can appear twice, for example once from the list response and
     * again after a sign-in.
     */
    private List<String> signedDates = new ArrayList<String>();
    private ArrayList<String> dateBuffer = new ArrayList<String>();
    boolean signedToday = false;
    private String today = null;
    private float density;
    //设置颜色为红色
    public static final int accentColor = Color.parseColor("#FF0033");
    private RelativeLayout backLayout;
    private String token;
    private TextView signDaysText;
    /**
     * Taken from the "innum" intent extra. If the extra is absent this is null; showSignInfo then
     * prints "null", and the sign-in success path's signedDays + 1 would throw on unboxing.
     */
    private Integer signedDays;
    private RelativeLayout signedLayout;
    private RelativeLayout clickSignLayout;
    private LoadingDialog loadingDialog;
    private ACache cache;
    String signInCache;
    /**
     * Static callback that only parses the response and logs the server message when the code is
     * not 200; it touches no activity state.
     */
    private static Callback.CommonCallback<String> insertCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResult(result);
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

        public void handleResult(String result) {
            int dateTemp = 0;
            Calendar calendar = null;
            calendar = Calendar.getInstance();
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            dateTemp += (y + m + d);
            Gson gson = new Gson();
            // Assumes the body is JSON for RegisterRequestJson; a null parse result would make
            // getCode throw.
            RegisterRequestJson registerJson = gson.fromJson(result, RegisterRequestJson.class);
            Log.i("result", result);
            if (registerJson.getCode() != 200) {
                Log.i("message", registerJson.getMessage());
            }
        }
    };

    /**
     * 签到请求的回调
     */
    private Callback.CommonCallback<String> signInCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResult(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Closes the dialog on failure so the screen is not left blocked; onFinished closes it
            // again.
            loadingDialog.close();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            loadingDialog.close();
        }

        @Override
        public void onFinished() {
            // Runs after success or failure, so the dialog is closed in every outcome as well as
            // by the 3-second timer set on click.
            loadingDialog.close();


        }

        public void handleResult(String result) {

            Gson gson = new Gson();
            Log.i("dateresult", result);
            RegisterRequestJson registerJson = gson.fromJson(result, RegisterRequestJson.class);
            // Codes 200 and 1013 are both treated as a completed check-in; any other code only
            // shows the server message as a toast.
            if (registerJson.getCode() == 200 || registerJson.getCode() == 1013) {
                //签到后删掉与签到日期相关的缓存
                CleanCache.cleanSignDateCache();

                clickSignLayout.setVisibility(View.GONE);
                signedLayout.setVisibility(View.VISIBLE);
                // Adds today to the count from the intent, for example 5 becomes "6".
                signDaysText.setText(signedDays + 1 + "");
                // The highlight color is assigned directly on the calendar view before it is given
                // the updated date list.
                calendar.highlightColor = Color.parseColor("#19d9bc");
                //获取当前日期并格式化
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date dateTemp = new Date(System.currentTimeMillis());
                String myDate = simpleDateFormat.format(dateTemp);
                // Appends today and passes the whole list again, so earlier days stay marked.
                signedDates.add(myDate);
                calendar.setSignedDates(signedDates, 0);
            } else {
                T.toast(registerJson.getMessage());
            }
        }
    };
    /**
     * 日期按天设置标志
     */
    private Map<String, Integer> tagDrawables = new HashMap<String, Integer>();
    /**
     * 设置每个日期上的tag
     */
    private String dateGrid[][] = new String[6][7];
    private List<MySignInfo> signInfos = new ArrayList<>();

    /**
     * 获取签到记录的回调函数
     *
     */
    private Callback.CommonCallback<String> signInListCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String s) {
            handleResult(s);
        }

        public void handleResult(String result) {
            Log.i("signInfo", result);
            Gson gson = new Gson();
            MySignJson mySignJson = gson.fromJson(result, MySignJson.class);
            // Only successful responses are cached and drawn; on any other code the calendar keeps
            // its current marks.
            if (mySignJson.getCode() == 200) {
                //将后台数据存入缓存，缓存一天
                cache.put("/getcheckInlist", result, 86400);
                showSignInfo(mySignJson);
            }
            loadingDialog.close();
        }

        // No action here; onFinished still closes the loading dialog.
        @Override
        public void onError(Throwable throwable, boolean b) {
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signdate);
        // Must be set before the cache lookup further down, and before signInListCallback can run,
        // since both use it.
        cache = ACache.get(this);
        this.setStatusBarColor();
        dbManager = new DBManager(this);
        //获取当前日期并格式化
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTemp = new Date(System.currentTimeMillis());
        today = simpleDateFormat.format(dateTemp);
        token = SPUtil.getString(this, "token");
        // getSerializableExtra returns null when the extra is missing; the cast does not fail on
        // null.
        signedDays = (Integer) getIntent().getSerializableExtra("innum");
        signDaysText = (TextView) findViewById(R.id.tv_qiandaodays);
        signedLayout = (RelativeLayout) findViewById(R.id.rl_yiqiandao);
        clickSignLayout = (RelativeLayout) findViewById(R.id.rl_click_qiandao);
        clickSignLayout.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View view) {

                // Each click creates a new dialog and overwrites the field, so the callbacks close
                // the most recent one.
                loadingDialog = new LoadingDialog(SignDateActivity.this, "加载中...");
                loadingDialog.show();
                // Closes the dialog after 3000 ms whether or not the request has answered.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadingDialog.close();
                    }

                }, 3000);
                Map<String, Object> map = new HashMap<>();
                // Values are sent as strings; the request is signed through md5Post together with
                // the device IMEI.
                map.put("integral", "20");
                map.put("type", "2");
                XUtil.md5Post("/InsertGCWIntegral", map, signInCallback, T.getIMEI());
            }
        });
        backLayout = (RelativeLayout) findViewById(R.id.rl_sign_back);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        monthText = (TextView) findViewById(R.id.popupwindow_calendar_month);
        // 选中实现日期的控件
        calendar = (SignCalendar) findViewById(R.id.popupwindow_calendar);
        // Label is built as year + "年" + month + "月" from the calendar's current month.
        monthText.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

        if (selectedDate != null) {

            // Year is the text before the first '-', month the text between the first and last
            // '-'; a month of "07" parses to 7.
            int selYear = Integer.parseInt(selectedDate.substring(0, selectedDate.indexOf("-")));
            int selMonth = Integer.parseInt(selectedDate.substring(selectedDate.indexOf("-") + 1, selectedDate.lastIndexOf("-")));
            monthText.setText(selYear + "年" + selMonth + "月");
            calendar.setYearMonth(selYear, selMonth);
            calendar.highlightDate(selectedDate, R.drawable.calendar_date_focused);
        }
        // Draws the calendar once before any check-in data arrives; marks are added later by
        // setSignedDates.
        refreshCalendar();



        //缓存机制，先尝试数据是否在缓存中
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();
        signInCache = cache.getAsString("/getcheckInlist");
        // Null, empty or whitespace-only cache content all fall through to a network request.
        if (signInCache == null || signInCache.isEmpty() || signInCache.trim().equals("")) {
            XUtil.md5Post("/getcheckInlist", new HashMap<String, Object>(), signInListCallback, T.getIMEI());
        } else {
            // The cached body is parsed the same way as a fresh response; the dialog is closed
            // here because no callback will run.
            MySignJson mySignJson = new Gson().fromJson(signInCache, MySignJson.class);
            if (mySignJson.getCode() == 200) {
                showSignInfo(mySignJson);
            }
            loadingDialog.close();
        }

        // Keeps the month label in step when the user pages the calendar to another month.
        calendar.setOnCalendarDateChangedListener(new SignCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onDateChanged(int year, int month) {
                //修改日历控件的年,月信息
                monthText.setText(year + "年" + month + "月");
            }
        });
    }

    //更新日期上的标志
    private void updateDateTag(RelativeLayout relativeLayout, int position, int day) {
        // The code expects child 0 to be the date cell and child 1, when present, to be the tag
        // image.
        int tagNum = relativeLayout.getChildCount();
        //如果存在day在tags组中，就更新position位置上日期的标志
        if (tagDrawables.get(dateGrid[position][day]) != null) {
            // Adds a tag only when none exists, so repeated calls never stack images.
            if (tagNum < 2) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (2 * density), (int) (2 * density));
                params.setMargins(0, 0, 1, 1);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                ImageView img = new ImageView(this);
                img.setImageResource(tagDrawables.get(dateGrid[position][day]));
                img.setLayoutParams(params);
                img.setBackgroundResource(R.drawable.calendar_bg_tag);
                relativeLayout.addView(img);
            }
        }
        //否则删去position位置上日期的标志
        else {
            // Removes only child 1, the tag, leaving the date cell in place.
            if (tagNum > 1) {
                relativeLayout.removeView(relativeLayout.getChildAt(1));
            }
        }
    }

    /**
     * 更新签到记录
     *
     * @param mySignJson
     */
    public void showSignInfo(MySignJson mySignJson) {
        mySignJson.getData().getNum();
        // Replaces the list field wholesale with the server result.
        signInfos = mySignJson.getData().getResult();
        // The last entry is treated as the latest check-in and compared with today; with no
        // check-ins there is nothing to compare.
        if (!signInfos.isEmpty()) {
            MySignInfo mySignInfo = signInfos.get(signInfos.size() - 1);
            Log.i("qiandaolist", mySignInfo.toString());
            // Takes the first 10 characters of checkintime as the yyyy-MM-dd day; a shorter string
            // would throw.
            String lastDay = mySignInfo.getCheckintime().substring(0, 10);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dateTemp = new Date(System.currentTimeMillis());
            String todayDate = simpleDateFormat.format(dateTemp);
            Log.i("qiandaolist", lastDay);
            Log.i("qiandaolist2", todayDate);
            if (todayDate.equals(lastDay)) {
                Log.i("qiandaolist", "已签到");
                clickSignLayout.setVisibility(View.GONE);
                signedLayout.setVisibility(View.VISIBLE);
                // Shows the count as received, unlike the sign-in path, which adds one.
                signDaysText.setText(signedDays + "");
                calendar.highlightColor = Color.parseColor("#19d9bc");
            }
        }
        for (MySignInfo s : signInfos) {
            String tempString = s.getCheckintime().substring(0, 10);
            try {
                SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Parsing and re-formatting pads the text, so a value with a single-digit month
                // and day comes back as two-digit fields matching today's format.
                Date date = bartDateFormat.parse(tempString);
                String datestr = bartDateFormat.format(date);
                signedDates.add(datestr);

            } catch (ParseException e) {
                // An unparseable entry is skipped; the rest of the list is still added.
                e.printStackTrace();
            }
        }
        // Pushes the full accumulated list to the calendar after all entries are processed.
        calendar.setSignedDates(signedDates, 0);
    }

    /**
     * 保存签到日期到数据库<br>
     * <p>
     * yyyy-MM-dd
     */
    public void saveSignDate(String signedDate) {
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Stores one pair whose name is the date and whose value is the string "true".
        nvps.add(new NameValuePair(signedDate, true + ""));
        this.dbManager.insertAll(nvps);
    }

    // 读取所有已签到日期，并显示这些日期
    public void loadSignDates() {
        // 获取所有签到日期，并改变这些日期的背景
        for (NameValuePair p : dbManager.queryAll()) {
            // Uses each stored name as a signed date; a name equal to today also sets signedToday.
            signedDates.add(p.name);
            if (today.equals(p.getName()))
                signedToday = true;
        }
        // Passes the full list, including any dates added before this call.
        calendar.setSignedDates(signedDates, 0);
    }

    /**
     * 重新加载日历实现各天签到情况显示的刷新<br>
     * refresh,proxy to 'calendar.refresh()'
     *
     */
    public void refreshCalendar() {
        // Only forwards to the calendar's own refresh.
        calendar.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database helper opened in onCreate.
        dbManager.close();
    }

    /**
     * 设置状态栏的颜色
     */
    private void setStatusBarColor() {
        // Applies the header_bg color resource to the status bar.
        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.header_bg));
    }

}
