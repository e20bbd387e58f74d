/*
 * Shows a weekly sign-in calendar: one week of a month in a 7-column grid inside a ViewFlipper,
 * with task panels below it. The constructor computes today's month layout and which week row
 * contains today, before any view exists. Horizontal flings move one week at a time and cross
 * month and year boundaries through monthCalPositon. A fling or a tap on a day resets the panels
 * to pending and posts that date to /GetDateIntegral. The shared requestCallback then parses the
 * reply and marks panels done by task type. The displayed week is held in today_year, today_month,
 * currentWeek and positon; tes is the selected grid column.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.DateAdapter;
import com.zenbenex.squaredance.bean.TaskListInfo;
import com.zenbenex.squaredance.bean.TaskListJson;
import com.zenbenex.squaredance.signdate.SignDateCalculator;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

public class TaskActivity extends Activity implements GestureDetector.OnGestureListener{
    private ViewFlipper flipper1 = null;
    private GridView gridView = null;
    private GestureDetector gestureDetector = null;

    /**
     * Today's date, set once at construction; the initial request and the first date label use it.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";

    /**
     * Day labels of the displayed week, indexed by grid position. They are refreshed from each new
     * adapter, and clicks and flings use them to build the label and the request date.
     */
    private String[] dateNumber = new String[7];

    private SignDateCalculator calendar=null;
    private boolean isLeapYear=false;

    private TextView dateText,sportOneTimeText, sportTwoTimeText;
    private RelativeLayout expDoneLayout, expPendingLayout, shareDoneLayout, sharePendingLayout,
            sportDoneLayout, sportOneEmptyLayout, sportTwoDoneLayout, sportTwoEmptyLayout,
            signBackLayout;

    private LoadingDialog loadingDialog;
    private boolean isDialogShown;
    private static String logTag = "ZzL";
    private static int pausedFlag = 0;

    private static int lastRow = 0;
    private static int lastColumn = 0;
    // 当前显示的年份
    private int today_year = 0;
    // 当前显示的月份
    private int today_month = 0;
    // 今天的日期
    private int today_date = 0;

    // 本月共有几周
    private int todayRowPositon = 0;

    // 本月的天数
    private int startColumnWeek=0;
    // 本月第一天是星期几
    private int dateRow=0;
    /**
     * Scratch value: both getMonthRowCount and getTodayColumnPosition store their row count here
     * and return it.
     */
    private int daysYear=0;

    // 今天在本月的第几周
    private int todayWeek=0;
    // 当前显示的是第几周
    private int currentWeek=0;
    private DateAdapter dateAdapter;
    /**
     * Number of week rows in the displayed month; it is the upper bound that currentWeek is
     * checked against.
     */
    private int  positon=0;
    /**
     * Selected column, 0 to 6. The first adapter receives 0, after which it takes the adapter's
     * today position. It is kept across flings, so the same weekday stays selected in the new
     * week.
     */
    private  int tes=0;

    /**
     * Runs at construction, before onCreate, and fills in the calendar state that onCreate passes
     * to the first DateAdapter.
     */
    public TaskActivity(){
        /** 获取当前的年，月，日 **/
        Date date = new Date();
        // The "yyyy-M-d" pattern gives fields without zero padding, and they are split on "-". The
        // ninth of March gives month 3 and day 9.
        currentDate = new SimpleDateFormat("yyyy-M-d").format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        today_year=year_c;
        today_month=month_c;
        today_date=day_c;
        calendar=new SignDateCalculator();
        // initMonthData must run first: it sets dateRow and startColumnWeek, which the row count
        // and todayWeek below read.
        initMonthData(year_c, month_c);
        todayRowPositon=getTodayColumnPosition();
        positon=todayRowPositon;
        // todayWeek is the 1-based row that holds today. If dateRow is 7 there is no leading
        // offset, and the result is day_c / 7 + 1. Otherwise the first row holds 7 - dateRow days.
        // With dateRow 3 and day 15, the first row holds 4 days, 11 days remain, 11 % 7 is not 0,
        // and 11 / 7 + 2 gives row 3.
        if (dateRow==7) {
            todayWeek=day_c / 7+1;

        }else{
            if (day_c<=7-dateRow) {
                todayWeek=1;
            }else{
                if ((day_c-(7-dateRow)) % 7==0) {
                    todayWeek=(day_c-(7-dateRow))/7 + 1;
                }else{
                    todayWeek=(day_c-(7-dateRow)) / 7 + 2;

                }

            }
        }
        currentWeek=todayWeek;
        // If today's row is the month's last row and that row is shared with the next month, this
        // shows it as week 1 of the next month, so the first view is consistent with later flings.
        monthCalPositon();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        dateText = (TextView) findViewById(R.id.tv_date);
        String dateTextCurrentDate=year_c + "年" + month_c + "月" + day_c + "日";
        dateText.setText(dateTextCurrentDate);
        expDoneLayout = (RelativeLayout) findViewById(R.id.rl_yesjingyanzhi);
        expPendingLayout = (RelativeLayout) findViewById(R.id.rl_nojinyanzhi);
        shareDoneLayout = (RelativeLayout) findViewById(R.id.rl_yesfenxiang);
        sharePendingLayout = (RelativeLayout) findViewById(R.id.rl_nofenxiang);
        sportDoneLayout = (RelativeLayout) findViewById(R.id.rl_yesyundong);
        sportOneEmptyLayout = (RelativeLayout) findViewById(R.id.rl_onenoyundong);
        sportTwoDoneLayout = (RelativeLayout) findViewById(R.id.rl_twoyundong);
        sportTwoEmptyLayout = (RelativeLayout) findViewById(R.id.rl_twonoyundong);
        signBackLayout = (RelativeLayout) findViewById(R.id.rl_sign_back);
        sportTwoTimeText = (TextView) findViewById(R.id.tv_timetwotask);
        sportOneTimeText = (TextView) findViewById(R.id.tv_timeonetask);
        gestureDetector = new GestureDetector(this);
        flipper1 = (ViewFlipper) findViewById(R.id.flipper1);
        // The final argument tells the adapter whether the displayed week is the month's first
        // row.
        dateAdapter = new DateAdapter(this, this.getResources(), today_year, today_month, currentWeek, positon, tes, currentWeek==1);
        createGridView();
        dateNumber = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        tes = dateAdapter.getTodayPosition();
        gridView.setSelection(tes);
        // The flipper starts with this single grid as its only child.
        flipper1.addView(gridView, 0);
        // 菊花标志
        loadingDialog = new LoadingDialog(TaskActivity.this, "加载中...");
        loadingDialog.show();
        Handler handler = new Handler();
        // Closes the loading dialog after 5 seconds even if the request has not finished;
        // onFinished may already have closed it earlier.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingDialog.close();
            }
        }, 5000);
        signBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TaskActivity.this.finish();
            }
        });

        Map<String, Object> params = new HashMap<String, Object>();
        // The date is sent in the same unpadded year-month-day form used for display.
        params.put("date", year_c + "-" + month_c + "-" + day_c);
        Log.i("taskInfo", year_c + "-" + month_c + "-" + day_c);
        String path = "/GetDateIntegral";
        XUtil.md5Post(path, params, requestCallback, T.getIMEI());
        //把this.year_c ,this.month_c ,this.day_c 作为参数传递过去，脱给后台

    }

    /**
     * @param year
     * @param month
     * @return 给出某年某月有几周，
     */
    public int getMonthRowCount(int year,int month){
        // Counts week rows from the first weekday and the day count, with weekday 7 folded to 0.
        // For 31 days starting at weekday 3: 34 % 7 is 6, so 34 / 7 + 1 gives 5 rows. For 28 days
        // starting at 0, 28 % 7 is 0, so the result is exactly 4.
        int firstDayOfWeek = getMonthDayCount(year, month);
        int daysOfMonth = calendar.getDaysInMonth(calendar.isLeapYear(year), month);
        if (firstDayOfWeek == 7)
            firstDayOfWeek = 0;
        if ((daysOfMonth + firstDayOfWeek) % 7 == 0)
            daysYear = (firstDayOfWeek + daysOfMonth) / 7;
        else
            daysYear = (firstDayOfWeek + daysOfMonth) / 7 + 1;
        return daysYear;
    }

    /**
     * @param year
     * @param month
     * @return  某年某月第一天是星期几
     */
    public int getMonthDayCount(int year,int month){
        return calendar.getFirstWeekday(year, month);
    }

    /**
     * 某年某月最后一天是星期几
     */
    public int getDayOfWeekInMonth(int year,int month){
        // Weekday of the month's last day, which monthCalPositon compares with 6.
        return calendar.getWeekday(year, month, calendar.getDaysInMonth(calendar.isLeapYear(year), month));
    }
    /**
     * 记录并调用之前算好的日历数据
     *
     * @param year
     * @param month
     */
    public void initMonthData(int year, int month) {
        // Only the constructor calls this. It sets the fields that getTodayColumnPosition reads.
        isLeapYear = calendar.isLeapYear(year);
        startColumnWeek = calendar.getDaysInMonth(isLeapYear, month);
        dateRow = calendar.getFirstWeekday(year, month);
    }

    /**
     * @return 本月共有几周
     */
    public int getTodayColumnPosition() {
        // Does the same row count as getMonthRowCount, but for today's month, using the fields
        // that initMonthData set.
        int firstDayOfWeek = 0;
        if (dateRow!=7) {
            firstDayOfWeek=dateRow;
        }
        daysYear = (startColumnWeek + firstDayOfWeek) % 7 == 0 ? (firstDayOfWeek + startColumnWeek) / 7
                : (firstDayOfWeek + startColumnWeek) / 7 + 1;
        return daysYear;
    }

    /**
     * 创建GridView
     */
    private void createGridView() {
        // A fresh grid is built for every fling, because the flipper animates the old and new
        // grids at the same time before the old one is removed.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除gridView边框
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        // Sends touches on the grid to the gesture detector so that flings over the days are seen.
        // Because onDown returns false, the grid still handles taps as item clicks.
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        });
        // Marks the tapped day as selected, rebuilds the date label from the adapter's year and
        // month for that column, resets all panels to pending, and requests that date's data.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.i(logTag, "day:" + dateNumber[position]);
                tes = position;
                // 选中点击的日期
                dateAdapter.setSeclection(position);
                dateAdapter.notifyDataSetChanged();
                //重置文本日期
                dateText.setText(dateAdapter.getCurrentYear(tes)+"年"+dateAdapter.getCurrentMonth(tes)+"月"+dateNumber[position]+"日");
                //重置收集的经验值，还原本地状态只用经验值全设为未完成就行。
                expDoneLayout.setVisibility(View.INVISIBLE);
                expPendingLayout.setVisibility(View.VISIBLE);
                shareDoneLayout.setVisibility(View.INVISIBLE);
                sharePendingLayout.setVisibility(View.VISIBLE);
                sportDoneLayout.setVisibility(View.INVISIBLE);
                sportOneEmptyLayout.setVisibility(View.VISIBLE);
                sportTwoDoneLayout.setVisibility(View.INVISIBLE);
                sportTwoEmptyLayout.setVisibility(View.VISIBLE);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("date", dateAdapter.getCurrentYear(tes)+"-"+dateAdapter.getCurrentMonth(tes)+"-"+dateNumber[position]);
                Log.i("taskInfo", dateAdapter.getCurrentYear(tes)+"-"+dateAdapter.getCurrentMonth(tes)+"-"+dateNumber[position]);
                String path = "/GetDateIntegral";
                XUtil.md5Post(path, params, requestCallback, T.getIMEI());
            }
        });
        gridView.setLayoutParams(params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedFlag = 0;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Normalises currentWeek and positon after currentWeek changes, moving today_month and
     * today_year when the week leaves the month. Going past the last row starts the next month at
     * week 1, and December rolls over to January of the next year.
     */
    public void monthCalPositon() {
        if (currentWeek>positon) {
            if (today_month+1>12) {
                today_month=1;
                today_year++;
            }else{
                today_month++;
            }
            currentWeek=1;
            //给出这年某月具体几周，
            positon=getMonthRowCount(today_year, today_month);
        }else
        if (currentWeek==positon) {
            //判定这个月最后一天是周几
            int daysOfWeek = getDayOfWeekInMonth(today_year, today_month);
            if (daysOfWeek!=6) {
                if (today_month+1>12) {
                    today_month=1;
                    today_year++;
                }else{
                    today_month++;
                }
                currentWeek=1;
                //给出这年某月具体几周，
                positon=getMonthRowCount(today_year, today_month);
            }

        }else
        if (currentWeek<1) {
            // Going before row 1 moves back a month; January rolls back to December of the
            // previous year.
            if (today_month-1<1) {
                today_month=12;
                today_year--;
            }else{
                today_month--;
            }
            positon=getMonthRowCount(today_year, today_month);
            // Moving back lands on row positon-1 of the previous month when its last row is shared
            // with this week, and on its last row when that month ends on weekday 6.
            currentWeek=getDayOfWeekInMonth(today_year, today_month)==6 ? positon : positon-1;
        }
    }
    /**
     * A fling counts only when the horizontal movement exceeds 80 pixels; velocity and vertical
     * movement are ignored. A drag to the left moves forward a week and a drag to the right moves
     * back.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1.getX() - e2.getX() > 80) { // 向左滑动
            createGridView();
            currentWeek++;
            //重新计算月份
            monthCalPositon();
            //重新创建适配器，
            dateAdapter = new DateAdapter(this, this.getResources(), today_year, today_month, currentWeek, positon, tes, currentWeek==1);
            dateNumber = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            // The label and request use column tes in the new week, so the same weekday stays
            // selected.
            dateText.setText(dateAdapter.getCurrentYear(tes)+"年"+dateAdapter.getCurrentMonth(tes)+"月"+dateNumber[tes]+"日");
            // The new grid is added at index 1 and shown with the animation, and then the old
            // child at index 0 is removed, leaving the flipper with one grid again.
            flipper1.addView(gridView, 1);
            dateAdapter.setSeclection(tes);
            flipper1.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            flipper1.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            flipper1.showNext();
            flipper1.removeViewAt(0);
            //把页面上收集的经验值还原成本地的
            expDoneLayout.setVisibility(View.INVISIBLE);
            expPendingLayout.setVisibility(View.VISIBLE);
            shareDoneLayout.setVisibility(View.INVISIBLE);
            sharePendingLayout.setVisibility(View.VISIBLE);
            sportDoneLayout.setVisibility(View.INVISIBLE);
            sportOneEmptyLayout.setVisibility(View.VISIBLE);
            sportTwoDoneLayout.setVisibility(View.INVISIBLE);
            sportTwoEmptyLayout.setVisibility(View.VISIBLE);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("date", dateAdapter.getCurrentYear(tes)+"-"+dateAdapter.getCurrentMonth(tes)+"-"+dateNumber[tes]);
            String path = "/GetDateIntegral";
            XUtil.md5Post(path, params, requestCallback, T.getIMEI());
            return true;
        } else if (e1.getX() - e2.getX() < -80) { // 向右滑动
            createGridView();
            currentWeek--;
            monthCalPositon();
            dateAdapter = new DateAdapter(this, this.getResources(), today_year, today_month, currentWeek, positon, tes, currentWeek==1);
            dateNumber = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            dateText.setText(dateAdapter.getCurrentYear(tes)+"年"+dateAdapter.getCurrentMonth(tes)+"月"+dateNumber[tes]+"日");
            flipper1.addView(gridView, 1);
            dateAdapter.setSeclection(tes);
            flipper1.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            flipper1.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            flipper1.showPrevious();
            flipper1.removeViewAt(0);
            //把页面上收集的经验值还原成本地的
            expDoneLayout.setVisibility(View.INVISIBLE);
            expPendingLayout.setVisibility(View.VISIBLE);
            shareDoneLayout.setVisibility(View.INVISIBLE);
            sharePendingLayout.setVisibility(View.VISIBLE);
            sportDoneLayout.setVisibility(View.INVISIBLE);
            sportOneEmptyLayout.setVisibility(View.VISIBLE);
            sportTwoDoneLayout.setVisibility(View.INVISIBLE);
            sportTwoEmptyLayout.setVisibility(View.VISIBLE);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("date",dateAdapter.getCurrentYear(tes)+"-"+dateAdapter.getCurrentMonth(tes)+"-"+dateNumber[tes]);
            String path = "/GetDateIntegral";
            XUtil.md5Post(path, params, requestCallback, T.getIMEI());
            return true;
        }
        return false;
    }


    /**
     * One callback serves all three request sites, and every reply updates the same panels,
     * whichever date it belongs to.
     */
    private Callback.CommonCallback<String> requestCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String response) {
            parseTaskResponse(response);
        }

        @Override
        public void onFinished() {
            // The dialog is closed after each request, whether it succeeded or failed.
            loadingDialog.close();
            Log.i("taskInfo", "onFinished");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed request is only logged, so the panels stay in the pending state set before
            // the call.
            Log.i("taskInfo", "onError");
        }

        @Override
        public void onCancelled(Callback.CancelledException arg0) {

        }

        public void parseTaskResponse(String response) {
            Log.i("taskInfo", response);
            Gson gson=new Gson();
            TaskListJson taskListJson = gson.fromJson(response, TaskListJson.class);
            // The panels change only when code is 200 and data is present; any other reply leaves
            // them pending.
            if (taskListJson.getCode() == 200 && taskListJson.getData() != null) {
                for (TaskListInfo taskListInfo : taskListJson.getData().getResult()) {
                    if (2 == taskListInfo.getType()) {//金验值完成
                        expDoneLayout.setVisibility(View.VISIBLE);
                        expPendingLayout.setVisibility(View.INVISIBLE);
                    } else if (4 == taskListInfo.getType()) {//分享完成
                        shareDoneLayout.setVisibility(View.VISIBLE);
                        sharePendingLayout.setVisibility(View.INVISIBLE);
                    } else if (1 == taskListInfo.getType()) {
                        // Characters 11 and 12 of the time string are parsed as an int. A string
                        // shorter than 13 characters, or one with non-digits there, throws.
                        int num = Integer.parseInt(taskListInfo.getTime().substring(11, 13));
                        // Values 8 through 11 inclusive fill the first sport slot and anything
                        // else fills the second. A later entry for the same slot overwrites its
                        // points text.
                        if (num >= 8 && num <= 11) {
                            sportDoneLayout.setVisibility(View.VISIBLE);
                            sportOneEmptyLayout.setVisibility(View.INVISIBLE);
                            sportOneTimeText.setText("+" + taskListInfo.getJf() + "经验值");
                        } else {
                            sportTwoDoneLayout.setVisibility(View.VISIBLE);
                            sportTwoEmptyLayout.setVisibility(View.INVISIBLE);
                            sportTwoTimeText.setText("+" + taskListInfo.getJf() + "经验值");
                        }

                    }

                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the grid also go to the detector, so a fling anywhere on the screen
        // changes the week.
        return this.gestureDetector.onTouchEvent(event);
    }
}
