/*
 * Shows the user's sport history as a paged list with pull-to-refresh and load-more. Each page
 * comes from an ACache entry kept for one hour, or else from a signed POST whose callback caches
 * the JSON and then renders it. showSportList parses a page, and fillDayLists flattens each day's
 * sessions into allDays and a scored subset, validDays. refreshDayList then copies one of the two
 * lists into displayedDays, the list the adapter shows. pageIndex is shared by loading, scrolling
 * and the callbacks: load-more raises it, failures step it back, and refresh resets it to 1.
 */
package com.zenbenex.squaredance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.HistorySportInfoAdapter2;
import com.zenbenex.squaredance.bean.DaySportInfo;
import com.zenbenex.squaredance.bean.GetSportListJson;
import com.zenbenex.squaredance.ui.BaseActivity;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.x;

public class GetSportListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private RelativeLayout backLayout, detailedLayout;
    private LoadingDialog loadingDialog;
    private TextView filterText;

    private XListView listView;
    private HistorySportInfoAdapter2 adapter;
    /**
     * Holds the result list of the last page parsed; it starts empty, so the first page takes the
     * branch in showSportList that builds the adapter.
     */
    private List<GetSportListJson.DataBean.ResultBean> results = new ArrayList<>();
    /**
     * Sessions of the day currently being flattened; each session is a list of items.
     */
    List<List<GetSportListJson.DataBean.ResultBean.List1Bean>> dayGroups;
    private ACache cache;
    /**
     * 1-based page number, sent as pagecurrent and also used in the cache key.
     */
    private int pageIndex;
    private Handler handler = new Handler();
    /**
     * Toggled by the filter button; while true, refreshDayList shows allDays and labels the filter
     * 有效运动, while false it shows validDays and labels it 全部.
     */
    private boolean showValidOnly = true;
    /**
     * Only sessions where at least one item has a nonzero score or integral, accumulated across
     * pages.
     */
    ArrayList<DaySportInfo> validDays = new ArrayList<>();
    /**
     * Every session of every loaded page, in server order.
     */
    ArrayList<DaySportInfo> allDays = new ArrayList<>();
    /**
     * The list handed to the adapter; it is only ever refilled from allDays or validDays, followed
     * by notifyDataSetChanged.
     */
    ArrayList<DaySportInfo> displayedDays = new ArrayList<>();
    /**
     * Stops the very first load from clearing lists that are still empty; after that, each reload
     * of page 1 clears them.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getsport_list);

        cache = ACache.get(this);
        initViews();

        // 第一页
        pageIndex = 1;
        loadPage(pageIndex);
    }

    /**
     * 加载第pageIndex页，若没有缓存从网络取
     */
    private void loadPage(int pageIndex) {
        // The key matches the one written in handleResponse, e.g. "/GetSportList2" for page 2.
        String cacheStr = cache.getAsString("/GetSportList" + pageIndex);
        // Null, empty or whitespace-only cache text falls through to a network request.
        if (cacheStr != null && (!cacheStr.isEmpty()) && (!cacheStr.trim().equals(""))) {
            // 从缓存数据显示
            showSportList(cacheStr);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("pagecurrent", pageIndex);
            // Each request asks for 10 days per page; the size is sent as a string while the page
            // number is an int.
            params.put("pagesize", "10");

            // The response reaches requestCallback, which uses the field pageIndex rather than
            // this parameter; both are equal because every caller passes the field.
            XUtil.md5Post("/GetSportList", params, requestCallback, T.getIMEI());

        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * 显示运动数据
     */
    private void showSportList(String outStr) {
        // Closed here as well because a page served from cache never goes through the request
        // callbacks.
        loadingDialog.close();
        Log.i("list++++++", outStr);

        GetSportListJson getSportListJson = new Gson().fromJson(outStr, GetSportListJson.class);
        // A first page, or a state with no results yet, rebuilds the adapter; any later page is
        // appended to the existing lists.
        if (results == null || results.size() == 0 || pageIndex == 1) {
            if (!firstLoad) {
                // 重新加载第一页时清空旧数据
                if (pageIndex == 1) {
                    // Without this clear, a pull-to-refresh would append page 1 again after the
                    // old data.
                    allDays.clear();
                    validDays.clear();
                    displayedDays.clear();
                }
            }
            fillDayLists(getSportListJson);


            displayedDays.clear();
            // The new adapter starts out showing all sessions; refreshDayList below then applies
            // the current filter.
            displayedDays.addAll(allDays);
            adapter = new HistorySportInfoAdapter2(this, displayedDays);
            listView.setAdapter(adapter);

            listView.setDivider(null);
            firstLoad = false;
            // If no session on the page has a score or integral, validDays is empty, so this shows
            // the refresh toast and leaves allDays on screen.
            refreshDayList();

        } else {

            // Appends the next page to allDays and validDays, then re-copies the selected one into
            // displayedDays.
            fillDayLists(getSportListJson);
            refreshDayList();

            finishLoading();  // 停止下拉刷新
        }
        // The filter button stays disabled until the first page has been shown, because
        // refreshDayList needs the adapter.
        detailedLayout.setEnabled(true);

        listView.setOnItemClickListener(new DayItemClickListener());
    }

    /**
     * 添加新页到allDays、validDays
     */
    private void fillDayLists(GetSportListJson getSportListJson) { // 一个getSportListJson对象是一页
        // results is replaced by this page's days, so an empty page makes the next showSportList
        // take the rebuild branch.
        results = getSportListJson.getData().getResult();
        for (int i = 0; i < results.size(); i++) {  // 加载当前页每天的数据，一天一天加，每天含有多个运动
            String date = results.get(i).getDate();  // 格式"2017-11-13T00:00:00"，得分割
            // "2017-11-13T00:00:00" splits to ["2017","11","13"], which becomes "2017年11月13日".
            String[] splitStrs = date.split("T")[0].split("-");
            String yearMonthDay = splitStrs[0] + "年" + splitStrs[1] + "月" + splitStrs[2] + "日";

            dayGroups = results.get(i).getList1(); /* 每天的加为一组，一组由多个运动的数据组成 */
            // Only the first scored session of a day gets the first flag in validDays; the flag is
            // reset for each day.
            boolean validFirst = true;

            for (int j = 0; j < dayGroups.size(); j++) { //  加载当前天每次运动的数据，当天的每次运动数据一次一次加
                List<GetSportListJson.DataBean.ResultBean.List1Bean> sportItems = dayGroups.get(j);   // 当天一个运动
                DaySportInfo daySportInfo = new DaySportInfo();

                daySportInfo.setDate(yearMonthDay);

                // In allDays the day's first session is flagged as first, whether or not it
                // scored.
                if (j == 0) {
                    daySportInfo.setFirst(true);
                }

                /**
                 * 判断当天运动是否有效
                 */
                for (int k = 0; k < sportItems.size(); k++) { // 当前天一次运动中每个子运动一个一个加
                    ArrayList<String> sportNames = new ArrayList<>();
                    int sportCountPerDay = sportItems.size();
                    int integral = sportItems.get(k).getIntegral();
                    int score = sportItems.get(k).getScore();
                    // A session counts as valid when any of its items has a nonzero score or
                    // integral. A separate DaySportInfo then goes into validDays, marked first for
                    // the day's first valid session.
                    if (score != 0 || integral != 0) {
                        DaySportInfo validInfo = new DaySportInfo();
                        validInfo.setDate(yearMonthDay);
                        validInfo.setDaylist(dayGroups.get(j));
                        validInfo.setFirst(validFirst);
                        validFirst = false;
                        validDays.add(validInfo);
                        // Stops at the first scoring item, so a session gives at most one
                        // validDays entry. For example, items scoring [0, 5, 3] add one entry at k
                        // = 1.
                        break;
                    }

                }
                // Every session goes into allDays, whether or not it scored.
                daySportInfo.setDaylist(dayGroups.get(j));
                allDays.add(daySportInfo);
            }
        }

    }

    /**
     * 初始化View
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();

        Handler handlerSetting = new Handler();
        // Closes the dialog after 5000 ms even if no response has arrived; showSportList and the
        // callbacks may close it sooner.
        handlerSetting.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.close();
            }
        }, 5000);

        detailedLayout = (RelativeLayout) findViewById(R.id.rlayout_getsportlist_detailedlist);
        filterText = (TextView) findViewById(R.id.tv_getsportlist_all);

        listView = (XListView) findViewById(R.id.lv_history_getsportlist);  // 历史运动数据显示列表
        listView.setPullLoadEnable(true); //让下拉加载可用
        listView.setPullRefreshEnable(true); //让下拉刷新可用
        // Pull gestures call onRefresh and onLoadMore below.
        listView.setXListViewListener(this);

        backLayout = (RelativeLayout) findViewById(R.id.rlayout_sportlist_back);

        backLayout.setOnClickListener(this);
        detailedLayout.setOnClickListener(this);
        // Enabled again in showSportList once data is on screen.
        detailedLayout.setEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_sportlist_back:
                finish();  // 返回按钮
                break;
            case R.id.rlayout_getsportlist_detailedlist:
                showValidOnly = !showValidOnly;   // 取反
                refreshDayList();
                break;
        }
    }

    /**
     * 刷新界面
     */
    private void refreshDayList() {
        // If any of the three lists is empty, it only shows a toast and the current display stays
        // as it is.
        if (allDays.isEmpty() || validDays.isEmpty() || displayedDays.isEmpty()) {
            T.toast("请刷新页面");
            return;
        }

        if (showValidOnly) {

            displayedDays.clear();
            // While the flag is true, the list is refilled from allDays.
            displayedDays.addAll(allDays);
            adapter.notifyDataSetChanged();
            filterText.setText("有效运动");
        } else {
            displayedDays.clear();
            // While the flag is false, the list is refilled from validDays.
            displayedDays.addAll(validDays);
            filterText.setText("全部");
            adapter.notifyDataSetChanged();
        }
    }


    // 下拉刷新回调：从第一页重新加载
    @Override
    public void onRefresh() {
        // A zero delay still posts the reload to run after the current callback has returned.
        handler.postDelayed(new Runnable() { //延迟
            @Override
            public void run() {
                // Stops the pull header at once; the new page arrives later through loadPage.
                finishLoading();
                pageIndex = 1;
                // Called before loadPage, which would otherwise read page 1 from the cache instead
                // of the network.
                CleanCache.deleteSportListCache();

                loadPage(pageIndex);

            }
        }, 0);
    }

    // 上拉加载回调：加载下一页
    @Override
    public void onLoadMore() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Raised before the request; the error paths of requestCallback lower it again so
                // the same page can be retried.
                pageIndex += 1;
                loadPage(pageIndex);
                Log.i("page", pageIndex + "");

            }
        });
    }

    /**
     * 发送网络请求的回调监听
     */
    private Callback.CommonCallback<String> requestCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }

        public void handleResponse(String result) {
            GetSportListJson getSportListJson = new Gson().fromJson(result, GetSportListJson.class);
            // Only a response with code 200 is cached (60 * 60 = 3600 s) and rendered; the last
            // loaded page number is also stored in SPUtil.
            if (getSportListJson.getCode() == 200) {
                cache.put("/GetSportList" + pageIndex, result, 60 * 60); // 缓存一小时
                SPUtil.put(x.app(), "/GetSportListpage", pageIndex);
                showSportList(result);

            } else if (pageIndex > 1) {
                // On a non-200 code the page counter is stepped back, except at page 1.
                pageIndex -= 1;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Same step back as for a non-200 code, so a failed load-more does not skip a page.
            if (pageIndex > 1) {
                pageIndex -= 1;
            }
            finishLoading();
            loadingDialog.close();
            T.toast("网络连接失败");
        }

        @Override
        public void onCancelled(CancelledException cex) {
            finishLoading();
            loadingDialog.close();
        }

        @Override
        public void onFinished() { // 请求结束
            // Stops both list indicators and closes the dialog at the end of the request, as
            // onError and onCancelled also do.
            finishLoading();
            loadingDialog.close();
        }
    };

    private void finishLoading() { // 数据加载完成
        // Produces a refresh stamp such as "11-13 08:05:09" for the list header.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM-dd HH:mm:ss");

        // 结束刷新和加载状态
        listView.stopRefresh();
        listView.stopLoadMore();


        final String time = dateFormat.format(new Date(System.currentTimeMillis()));

        listView.setRefreshTime(time);  // 记录刷新数据的时间

    }

    /**
     * Opens the detail screen for a tapped session, passing the texts shown in that row.
     */
    public class DayItemClickListener implements AdapterView.OnItemClickListener {
        private ArrayList<String> sportNames;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            sportNames = new ArrayList<>();
            // position counts the list's header row, so position - 1 indexes displayedDays.
            List<GetSportListJson.DataBean.ResultBean.List1Bean> daylist = displayedDays.get(position - 1).getDaylist();
            for (int i = 0; i < daylist.size(); i++) {
                String aname = daylist.get(i).getAname();
                sportNames.add(aname);

                int integral = daylist.get(i).getIntegral();
                int score = daylist.get(i).getScore();

            }
            ImageView Extraimg = (ImageView) view.findViewById(R.id.img_sportcompletestatus_info);

            // Rows whose status image is hidden are not clickable through to details.
            if (Extraimg.getVisibility() != View.GONE) {  // 有数据才可以进一步查看
                TextView timeView = (TextView) view.findViewById(R.id.tv_sportcompletestatus_time);
                TextView integralView = (TextView) view.findViewById(R.id.tv_sportcompletestatus_integral);
                TextView perfectView = (TextView) view.findViewById(R.id.tv_sportcompletestatus_perfectlvalue);
                TextView scoreView = (TextView) view.findViewById(R.id.tv_sportcompletestatus_score);
                TextView sportId = (TextView) view.findViewById(R.id.tv_sportcompletestatus_sportId);

                String time = timeView.getText().toString();
                String perfect = perfectView.getText().toString();
                String integral = integralView.getText().toString();
                String score = scoreView.getText().toString();
                String sportIdText = sportId.getText().toString();

                Intent intent = new Intent(GetSportListActivity.this.getApplicationContext(), MovementDetailsActivity.class);
                // NEW_TASK is set because the intent is built with the application context;
                // EXCLUDE_FROM_RECENTS keeps the detail screen out of the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                // Index into displayedDays, so its meaning depends on which filter was active.
                intent.putExtra("position", position - 1);
                intent.putExtra("name", sportIdText);    // 运动
                intent.putExtra("time", time);
                intent.putExtra("perfect", perfect);
                intent.putExtra("integral", integral);
                intent.putExtra("score", score);
                // All item names of the tapped session, in order, including those of items that
                // scored zero.
                intent.putStringArrayListExtra("namestr", sportNames);

                startActivity(intent);

            }

        }
    }
}
