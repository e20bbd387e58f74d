/*
 * Shows the user's notices in three tabs, sorted by each notice's type code, and loads them one
 * page of 20 at a time. Each page is read first from a disk cache keyed by page number, and only a
 * miss sends a signed POST whose callback caches the raw JSON and parses it. Resume and
 * pull-to-refresh reset currentPage to 1 and set needClear so the first page replaces the tab
 * lists, while load-more appends. The tab bar stays disabled until a non-empty page has built the
 * adapters. onDestroy and onRefresh use the page number saved in preferences to delete the cached
 * pages.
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
import com.zenbenex.squaredance.adapter.NoticeHcoinAdapter;
import com.zenbenex.squaredance.bean.ContentInfo;
import com.zenbenex.squaredance.bean.NewNoticeJsonInfo;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.ui.BaseActivity;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;
import org.xutils.x;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Type codes compared with each notice's getType() to pick its tab; a notice with any other
     * type is shown in none of the three tabs.
     */
    public static final int HCOIN_TYPE = 4;
    public static final int EVENT_TYPE = 5;
    public static final int SYSTEM_TYPE = 1;


    /**
     * 顶部返回按钮
     */
    private ImageView ivBackNotice;


    /**
     * 标签指示符
     */
    private View vHcoin, vPromotion, vSystem;
    /**
     * 标签字体
     */
    private TextView tvHcoin, tvPromotion, tvSystem;
    /**
     * 标签背景栏
     */
    private RelativeLayout rlHcoin, rlPromotion, rlSystem;

    /**
     * Holds only the most recently parsed page, not the accumulated tab lists.
     */
    private List<NewNoticeJsonInfo.DataBean.ResultBean> results = new ArrayList<>();
    /**
     * Only written by moreNoticeCallback, which copies each of its entries into results.
     */
    private List<NewNoticeJsonInfo.DataBean.ResultBean> results2 = new ArrayList<>();
    /**
     * One-based page index: onResume and onRefresh set it to 1, onLoadMore raises it before
     * loading, and NoticePageCallback.onError lowers it again when the newest page fails.
     */
    private int currentPage;
    /**
     * These lists gather notices across pages and are the same objects the adapters wrap, so they
     * are cleared in place and never reassigned.
     */
    private List<NewNoticeJsonInfo.DataBean.ResultBean> systemNotices = new ArrayList<>();
    private List<NewNoticeJsonInfo.DataBean.ResultBean> hcoinNotices = new ArrayList<>();
    private List<NewNoticeJsonInfo.DataBean.ResultBean> eventNotices = new ArrayList<>();

    private String token;

    //H币数据的缓存集合
    private List<NewNoticeJsonInfo.DataBean.ResultBean> cacheHcoin = new ArrayList<>();

    /**
     * Count of notices with islook equal to 1, recomputed over the whole tab list after every
     * parsed page.
     */
    private int systemTimes = 0;
    private int hcoinTimes = 0;


    private XListView hcoinList, systemList, eventList;
    private NoticeHcoinAdapter systemAdapter;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();

    private ACache mCache;

    private LoadingDialog loadingDialog;

    //是否首次加载
    private boolean isFirstTime = true;

    public void toggleLoading() {
        if (loadingDialog.show()) {
            loadingDialog.close();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // The cache must exist before onResume, which reads page 1 from it before any request.
        mCache = ACache.get(this);
        //状态栏
        initStatusBar();
        initViews();
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();
        // The dialog is closed after 3 seconds even if no request has finished; request callbacks
        // close it earlier.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.close();
            }
        }, 3000);

        ivBackNotice.setOnClickListener(this);

        // All three lists share this activity as pull listener, so a pull on any tab reloads or
        // extends the data of every tab.
        dealWithLvProperty(hcoinList, hcoinNotices);
        dealWithLvProperty(systemList, systemNotices);
        dealWithLvProperty(eventList, eventNotices);
        // Only the H-coin list gets an item click handler; rows in the other two lists do nothing
        // when tapped.
        hcoinList.setOnItemClickListener(new TypeItemClickListener(HCOIN_TYPE));

    }

    /**
     * Hides dividers and turns on both pull-to-refresh and load-more.
     */
    private void dealWithLvProperty(XListView xListView, List<NewNoticeJsonInfo.DataBean.ResultBean> list) {
        xListView.setDivider(null);
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
//        清除相关缓存
        mCache.remove("/GetSportList");
        mCache.remove("/getuseractivitylist");
        mCache.remove("/getnoticelist");
        // The saved value is the number of the last page fetched from the network, so pages 1 to
        // that number are removed. Example: after pages 1 to 3 were fetched it is 3 and
        // /getnoticelist1 to /getnoticelist3 are deleted. The log tag shows i, one less than the
        // page removed.
        int pagesize = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
        for (int i = 0; i < pagesize; i++) {
            if (mCache.remove("/getnoticelist" + (i + 1))) {
                Log.i("/getnoticelist" + i, "delete---ok");
            } else {
                Log.i("/getnoticelist" + i, "delete---fail");
            }
        }
    }

    /**
     * 获取内容视图
     */
    private void initViews() {
        hcoinList = (XListView) findViewById(R.id.lv_notice_hcoin);
        systemList = (XListView) findViewById(R.id.lv_notice_system);
        eventList = (XListView) findViewById(R.id.lv_notice_event);

        ivBackNotice = (ImageView) findViewById(R.id.iv_back_notice);

        rlHcoin = (RelativeLayout) findViewById(R.id.rl_notice_hcoin);
        rlPromotion = (RelativeLayout) findViewById(R.id.rl_notice_promotion);
        rlSystem = (RelativeLayout) findViewById(R.id.rl_notice_system);
        tvHcoin = (TextView) findViewById(R.id.tv_notice_hcoin);
        tvPromotion = (TextView) findViewById(R.id.tv_notice_promotion);
        tvSystem = (TextView) findViewById(R.id.tv_notice_system);
        vHcoin = findViewById(R.id.v_notice_hcoin);
        vPromotion = findViewById(R.id.v_notice_promotion);
        vSystem = findViewById(R.id.v_notice_system);

        tvHcoinRemind = (TextView) findViewById(R.id.tv_notice_hcoinremind);
        tvSystemRemind = (TextView) findViewById(R.id.tv_notice_systemremind);

        rlHcoin.setOnClickListener(this);
        rlPromotion.setOnClickListener(this);
        rlSystem.setOnClickListener(this);

//        在加载数据之前禁止切换标签
        rlHcoin.setEnabled(false);
        // They are enabled again only when a non-empty page is parsed, so a failed or empty first
        // load leaves the tabs unclickable.
        rlPromotion.setEnabled(false);
        rlSystem.setEnabled(false);
    }

    private void initStatusBar() {
        setStatusBar();
    }

    /**
     * 设置状态栏
     */
    private void setStatusBar() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back always restarts at page 1 and needClear makes that
        // page replace the tab contents instead of adding to them.
        currentPage = 1;
        needClear = true;
        String cache = mCache.getAsString("/getnoticelist" + currentPage);
        // A null, empty or whitespace-only cache entry counts as a miss and falls through to the
        // network.
        if (cache != null && !cache.isEmpty() && !cache.trim().equals(""))
            dealWithJsonInfo(cache);
        else
            requestData(currentPage);

        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("Notice");
    }

    /**
     * Sends page number1 with a fixed page size of 20 and type "0". The callback keeps number1 so
     * the response is cached under that page.
     */
    public void requestData(int number1) {
        token = SPUtil.getString(this, "token");
        Log.i("token", token);
        Map<String, Object> map = new HashMap<>();
        map.put("pagecurrent", number1 + "");
        map.put("pagesize", 20 + "");
        map.put("type", "0");
        XUtil.md5Post("/getnoticelist", map, new NoticePageCallback(number1), T.getIMEI());
    }

    /**
     * Keeps the page number it was created for, so caching and the rollback on error use that page
     * even if currentPage has moved on since.
     */
    class NoticePageCallback implements Callback.CommonCallback<String> {

        private int number;

        public NoticePageCallback(int number) {
            this.number = number;
        }

        @Override
        public void onSuccess(String result) {
            String resultStr = (String) result;
            cacheAndDeal(resultStr);
        }


        public void cacheAndDeal(String resultStr) {
            String key = "/getnoticelist" + this.number;
            // Stores the raw response under its page key for 3600 seconds, so resume, refresh and
            // load-more within that time can serve the page without a request.
            mCache.put(key, resultStr, 3600);
            // Overwrites the saved page count with this page number. After a refresh it is 1
            // again, so later cleanups start from that value.
            SPUtil.put(x.app(), "/getnoticelistpagesize", number);
            dealWithJsonInfo(resultStr);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Steps back only when the failed page is the newest one requested and above 1.
            // Example: load-more raised currentPage to 3 and page 3 failed, so it becomes 2 and
            // the next load-more asks for 3 again. A failed page 1 leaves it at 1.
            if (number > 1 && number == currentPage) {
                currentPage = number - 1;
            }
            // Stops the indicators on all three lists so no pull spinner stays visible after a
            // failure.
            onLoad(hcoinList);
            onLoad(eventList);
            onLoad(systemList);
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            }
            loadingDialog.close();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

            loadingDialog.close();
        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }
    }

    /**
     * Parses one page of notices and appends it to the tab lists. A non-200 code is only logged.
     * An empty page leaves the tabs as they were and only stops the pull indicators.
     */
    public void dealWithJsonInfo(String str) {
        Gson gson = new Gson();
        NewNoticeJsonInfo jsonInfo = gson.fromJson(str, NewNoticeJsonInfo.class);
        Log.i("noticetag", str);
        if (jsonInfo.getCode() == 200) {
            Log.i("infos", results.size() + "");
            // results now holds only this page's notices. The tab lists below are what build up.
            results = jsonInfo.getData().getResult();
            Log.i("infos", results.toString());
            if (!results.isEmpty() && results.size() != 0) {
                // The clear runs once per resume or refresh, on the first non-empty page 1, and
                // needClear is then turned off so the pages that follow add to the lists.
                if (currentPage == 1 && needClear) {
                    hcoinNotices.clear();
                    eventNotices.clear();
                    systemNotices.clear();
                    needClear = false;
                }
                // Each notice goes to at most one tab, chosen by its type code.
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i).getType() == HCOIN_TYPE) {
                        hcoinNotices.add(results.get(i));
                    } else if (results.get(i).getType() == EVENT_TYPE) {
                        eventNotices.add(results.get(i));
                    } else if (results.get(i).getType() == SYSTEM_TYPE) {
                        systemNotices.add(results.get(i));
                    }
                }
                //先把H币的数据缓存一下
                if (!cacheHcoin.isEmpty()) {
                    cacheHcoin.clear();
                }
                cacheHcoin.addAll(hcoinNotices);

                // New adapters are built on every page over the same accumulated lists and
                // attached to the lists again below.
                systemAdapter = new NoticeHcoinAdapter(getApplicationContext(), systemNotices);
                eventAdapter = new NoticeHcoinAdapter(getApplicationContext(), eventNotices);
                adapter = new NoticeHcoinAdapter(getApplicationContext(), hcoinNotices);
                systemTimes = dealWithTimes(systemNotices);
                hcoinTimes = dealWithTimes(hcoinNotices);

                hcoinList.setAdapter(adapter);
                eventList.setAdapter(eventAdapter);
                systemList.setAdapter(systemAdapter);

                notifyDate();
//                只有在第一次进入的时候默认自动跳转到H币
                if (currentPage == 1 && isFirstTime) {
                    selectTabs(tvHcoin, vHcoin, hcoinList);
                    isFirstTime = false;
                } else {
                    notifyDate();
                }

                onLoad(hcoinList);
                onLoad(eventList);
                onLoad(systemList);
//                在有数据之后再让用户点击
                rlHcoin.setEnabled(true);
                rlPromotion.setEnabled(true);
                rlSystem.setEnabled(true);
                // Logged only when a non-empty page was parsed.
                MobclickAgent.onEvent(getApplicationContext(), "tongzhi");
            } else {
                onLoad(hcoinList);
                onLoad(eventList);
                onLoad(systemList);
            }
        } else {
            Log.i("noticetagresult", jsonInfo.getMessage());
        }
    }

    /**
     * Set by onResume and onRefresh, and turned off by the first non-empty page 1 that
     * dealWithJsonInfo parses.
     */
    private boolean needClear = false;

    //统计该类别中islook为1的数量
    public int dealWithTimes(List<NewNoticeJsonInfo.DataBean.ResultBean> notices) {
        // Example: islook values 1, 0, 1 give 2, and an empty list gives 0.
        int times = 0;
        for (int i = 0; i < notices.size(); i++) {
            if (notices.get(i).getIslook() == 1) {
                times = times + 1;
            }
        }
        return times;
    }

    /**
     * 设置监听器
     *
     * @param v
     */

    @Override
    public void onClick(View v) {
        // The tab bar only changes which list is visible. It never requests data, because all
        // three lists are filled from the same pages.
        switch (v.getId()) {
            case R.id.iv_back_notice:
                finish();
                break;
            case R.id.rl_notice_hcoin:
                selectTabs(tvHcoin, vHcoin, hcoinList);
                break;
            case R.id.rl_notice_promotion:
                selectTabs(tvPromotion, vPromotion, eventList);
                break;
            case R.id.rl_notice_system:
                selectTabs(tvSystem, vSystem, systemList);
                break;
            default:
                break;
        }
    }

    /**
     * 选择将要展示的标签
     *
     * @param tv
     * @param v
     * @param list
     */
    private void selectTabs(TextView tv, View v, XListView list) {
        // Every tab's text, indicator and list is reset first and then the chosen one is
        // highlighted. The chosen views are among those reset, so this order is what leaves
        // exactly one tab active.
        tvHcoin.setTextColor(getResources().getColor(R.color.activity_notice_tvblue));
        tvPromotion.setTextColor(getResources().getColor(R.color.activity_notice_tvblue));
        tvSystem.setTextColor(getResources().getColor(R.color.activity_notice_tvblue));
        tv.setTextColor(getResources().getColor(R.color.activity_notice_tvlight));

        vHcoin.setVisibility(View.INVISIBLE);
        vPromotion.setVisibility(View.INVISIBLE);
        vSystem.setVisibility(View.INVISIBLE);
        v.setVisibility(View.VISIBLE);

        eventList.setVisibility(View.INVISIBLE);
        systemList.setVisibility(View.INVISIBLE);
        hcoinList.setVisibility(View.INVISIBLE);
        list.setVisibility(View.VISIBLE);
        //强制刷新一遍列表数据

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDate();
            }
        }, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Notice");
    }
    //结束下拉刷新和加载更多

    private void onLoad(XListView xListView) {
        // Stops both pull indicators and shows the current time as month-day hour:minute:second.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");

        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(format.format(new Date(System.currentTimeMillis())));
    }

    @Override
    public void onRefresh() {
        // Work is posted to the handler so it runs after the pull callback returns. Indicators are
        // stopped before the reload starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad(hcoinList);
                onLoad(eventList);
                onLoad(systemList);
                currentPage = 1;
                //清除缓存
                int pagesize = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
                for (int i = 0; i < pagesize; i++) {
                    if (mCache.remove("/getnoticelist" + (i + 1))) {
                        Log.i("/getnoticelist" + i, "delete---ok");
                    } else {
                        Log.i("/getnoticelist" + i, "delete---fail");
                    }
                }
                needClear = true;
                String cache = mCache.getAsString("/getnoticelist" + currentPage);
                if (cache != null && !cache.isEmpty() && !cache.trim().equals(""))
                    dealWithJsonInfo(cache);
                else
                    requestData(currentPage);
            }
        }, 0);
    }

    @Override
    public void onLoadMore() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number goes up before the lookup. If the request for that page fails,
                // NoticePageCallback.onError lowers it again.
                currentPage = currentPage + 1;
                String cache = mCache.getAsString("/getnoticelist" + currentPage);
                if (cache != null && !cache.isEmpty() && !cache.trim().equals(""))
                    dealWithJsonInfo(cache);
                else
                    requestData(currentPage);
            }
        }, 0);
    }


    private NoticeHcoinAdapter adapter, eventAdapter;
    private TextView tvHcoinRemind, tvSystemRemind;

    /**
     * Requires all three adapters to be non-null, which is true only after dealWithJsonInfo has
     * built them.
     */
    private void notifyDate() {
        systemAdapter.notifyDataSetChanged();
        eventAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    public class NoticeListClickListener implements AdapterView.OnItemClickListener {

        private List<NewNoticeJsonInfo.DataBean.ResultBean> data;

        public NoticeListClickListener(List<NewNoticeJsonInfo.DataBean.ResultBean> data) {
            this.data = data;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Handles taps on the H-coin list, taking the row's data from cacheHcoin and not from the
     * adapter.
     */
    class TypeItemClickListener implements AdapterView.OnItemClickListener {
        private int type;

        public TypeItemClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 点的是 H币 列表：数据取它的缓存 cacheHcoin，位置去掉列表头部
            List<NewNoticeJsonInfo.DataBean.ResultBean> results = cacheHcoin;
            position = (Integer) parent.getItemAtPosition(position);
            // For an unclaimed notice of the listener's type (status 0), the row text is changed,
            // the notice's content JSON is parsed to get its H-coin amount, and GetCoinActivity is
            // opened with that amount and the notice id as strings. Any other status only shows a
            // toast.
            if (results.get(position).getType() == type) {
                if (results.get(position).getStatus() == 0) {
                    TextView tv = (TextView) view.findViewById(R.id.tv_accept);
                    tv.setEnabled(true);
                    tv.setText("已领取");
                    Gson gson = new Gson();
                    ContentInfo contentInfo = gson.fromJson(results.get(position).getContent(), ContentInfo.class);
                    int hcoin = contentInfo.getHCoin();
                    Intent intent = new Intent(getApplicationContext(), GetCoinActivity.class);
                    Log.i("hCoin", hcoin + "");
                    intent.putExtra("hCoin", hcoin + "");
                    intent.putExtra("id", results.get(position).getId() + "");
                    startActivity(intent);

                } else {
                    T.toast("H币不能重复领取");
                }
            } else if (results.get(position).getType() == type) {
                if (results.get(position).getStatus() == 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", results.get(position).getId() + "");
                    XUtil.md5Post("/upnoticestatus", map, joinEventCallBack, T.getIMEI());
                } else {
                    T.toast("您已经参加了活动，不能重复参加哦");
                }
            }
        }
    }

    /**
     * On code 200 it updates tv_tongzhi_accept, found in the activity's own layout, and confirms
     * with a toast. Any other code shows the server's message.
     */
    private Callback.CommonCallback<String> joinEventCallBack = new Callback.CommonCallback<String>() {

        @Override
        public void onCancelled(Callback.CancelledException arg0) {
        }

        @Override
        public void onError(Throwable ex, boolean bl) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            RegisterRequestJson info = gson.fromJson(result, RegisterRequestJson.class);

            if (info.getCode() == 200) {
                TextView tv = (TextView) findViewById(R.id.tv_tongzhi_accept);
                tv.setEnabled(true);
                tv.setText("已参加");
                T.toast("恭喜参加活动成功，详情可在活动圈查看哦");
            }else {
                T.toast(info.getMessage());
            }

        }
    };


    //把返回的通知追加到当前结果中
    private Callback.CommonCallback<String> moreNoticeCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            NewNoticeJsonInfo info = gson.fromJson(result, NewNoticeJsonInfo.class);

            if (info.getCode() == 200) {
                results2 = info.getData().getResult();
                for (NewNoticeJsonInfo.DataBean.ResultBean bean : results2) {
                    results.add(bean);
                }
                MobclickAgent.onEvent(getApplicationContext(), "tongzhi");
            }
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
    };


    private Callback.CommonCallback<String> noticeCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onCancelled(Callback.CancelledException arg0) {
            loadingDialog.close();
        }

        @Override
        public void onError(Throwable ex, boolean bl) {
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            }
            loadingDialog.close();
        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }

        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            NewNoticeJsonInfo jsonInfo = gson.fromJson(result, NewNoticeJsonInfo.class);
            Log.i("noticetag", result);
            if (jsonInfo.getCode() == 200) {
                Log.i("infos", results.size() + "");
                results = jsonInfo.getData().getResult();
                Log.i("infos", results.toString());
                if (!results.isEmpty() && results.size() != 0) {
                    if (currentPage == 1 && needClear) {
                        hcoinNotices.clear();
                        eventNotices.clear();
                        systemNotices.clear();
                        needClear = false;
                    }
                    for (int i = 0; i < results.size(); i++) {
                        if (results.get(i).getType() == HCOIN_TYPE) {
                            hcoinNotices.add(results.get(i));
                        } else if (results.get(i).getType() == EVENT_TYPE) {
                            eventNotices.add(results.get(i));
                        } else if (results.get(i).getType() == SYSTEM_TYPE) {
                            systemNotices.add(results.get(i));
                        }
                    }
                    //先把H币的数据缓存一下
                    if (!cacheHcoin.isEmpty()) {
                        cacheHcoin.clear();
                    }
                    cacheHcoin.addAll(hcoinNotices);

                    systemAdapter = new NoticeHcoinAdapter(getApplicationContext(), systemNotices);
                    eventAdapter = new NoticeHcoinAdapter(getApplicationContext(), eventNotices);
                    adapter = new NoticeHcoinAdapter(getApplicationContext(), hcoinNotices);
                    systemTimes = dealWithTimes(systemNotices);
                    hcoinTimes = dealWithTimes(hcoinNotices);

                    hcoinList.setAdapter(adapter);
                    eventList.setAdapter(eventAdapter);
                    systemList.setAdapter(systemAdapter);

                    notifyDate();
//                只有在第一次进入的时候默认自动跳转到H币
                    if (currentPage == 1 && isFirstTime) {
                        selectTabs(tvHcoin, vHcoin, hcoinList);
                        isFirstTime = false;
                    } else {
                        notifyDate();
                    }

                    onLoad(hcoinList);
                    onLoad(eventList);
                    onLoad(systemList);
//                在有数据之后再让用户点击
                    rlHcoin.setEnabled(true);
                    rlPromotion.setEnabled(true);
                    rlSystem.setEnabled(true);
                    MobclickAgent.onEvent(getApplicationContext(), "tongzhi");
                }
            } else {
                Log.i("noticetagresult", jsonInfo.getMessage());
            }

        }
    };
}
