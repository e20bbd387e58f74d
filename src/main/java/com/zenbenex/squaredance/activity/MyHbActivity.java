/*
 * Shows the user's H币 balance and a paged history of coin entries, with all / added / minus tabs,
 * and starts the withdrawal flow. Each page from /getuserhcoinlist is split into allList, addList
 * (positive) and minusList (negative or zero). displayList holds the copy the adapter shows,
 * chosen by whichever tab indicator view is VISIBLE. Page 1 (the first load or a pull-to-refresh)
 * goes through hbListCallback, which rebuilds the lists and the adapter; later pages from
 * onLoadMore go through moreHbCallback, which appends and notifies. Withdraw taps fetch
 * /getuserext and open WithdrawalActivity only when the phone, WeChat and official-account flags
 * are all 1.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.CoinAdapter;
import com.zenbenex.squaredance.bean.GetUserInfoJson;
import com.zenbenex.squaredance.bean.MyHbInfo;
import com.zenbenex.squaredance.bean.MyHbJson;
import com.zenbenex.squaredance.ui.LoadingDialog;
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

public class MyHbActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

    private RelativeLayout backButton, allHcoinLayout, addHcoinLayout, minusHcoinLayout, withdrawLayout;
    private TextView hbCountText, withdrawText, allHcoinText, addHcoinText, minusHcoinText, rechargeText;
    private View allHcoinIndicator, addHcoinIndicator, minusHcoinIndicator;
    private String token;
    private XListView listView;
    private LinearLayout hbLayout, emptyLayout;
    private LoadingDialog loadingDialog;
    /**
     * displayList is the only list CoinAdapter reads; the others are the sources it is refilled
     * from. pageList holds only the latest extra page, so parseMoreHb's split loop touches just
     * the new entries.
     */
    private List<MyHbInfo> displayList = new ArrayList<>(),
            allList = new ArrayList<>(),
            addList = new ArrayList<>(),
            minusList = new ArrayList<>(),
            pageList = new ArrayList<>();
    /**
     * Lets the first page-1 response skip clearing. Later page-1 responses (from onRefresh) clear
     * every list before adding, so a refresh does not duplicate entries.
     */
    private boolean isFirstLoad = true;
    /**
     * pageIndex is the page last requested, starting at 1. The three ints are flags from
     * /getuserext, where 1 means done and 0 means missing.
     */
    private int pageIndex = 1, isPhoneBound, isWxBound, isGzhFollowed;
    private CoinAdapter coinAdapter;
    private Handler handler;
    private String wxName;
    private GetUserInfoJson.GetUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hb);
        emptyLayout = (LinearLayout) findViewById(R.id.rl_nohcoin_activity);
        // The empty layout stays hidden until a response shows that allList is empty.
        emptyLayout.setVisibility(View.GONE);
        handler = new Handler();
        setStatusBarColor();
        initViews();

    }

    private void initViews() {
        allHcoinLayout = (RelativeLayout) findViewById(R.id.rl_myhb_allhcoin);
        addHcoinLayout = (RelativeLayout) findViewById(R.id.rl_myhb_addhcoin);
        minusHcoinLayout = (RelativeLayout) findViewById(R.id.rl_myhb_minushcoin);
        allHcoinLayout.setOnClickListener(this);
        addHcoinLayout.setOnClickListener(this);
        minusHcoinLayout.setOnClickListener(this);
        // The tab buttons stay disabled until hbListCallback has created coinAdapter, because
        // onClick calls notifyDataSetChanged on it without a null check.
        allHcoinLayout.setEnabled(false);
        addHcoinLayout.setEnabled(false);
        minusHcoinLayout.setEnabled(false);
        allHcoinText = (TextView) findViewById(R.id.tv_myhb_allhcoin);
        addHcoinText = (TextView) findViewById(R.id.tv_myhb_addhcoin);
        minusHcoinText = (TextView) findViewById(R.id.tv_myhb_minushcoin);
        allHcoinIndicator = findViewById(R.id.v_myhb_allhcoin);
        addHcoinIndicator = findViewById(R.id.v_myhb_addhcoin);
        minusHcoinIndicator = findViewById(R.id.v_myhb_minushcoin);
        // The selected tab is kept only as which indicator view is VISIBLE. The parse callbacks
        // read these visibilities to decide which list goes into displayList, so every tab switch
        // must set all three.
        allHcoinIndicator.setVisibility(View.VISIBLE);
        addHcoinIndicator.setVisibility(View.INVISIBLE);
        minusHcoinIndicator.setVisibility(View.INVISIBLE);

        listView = (XListView) findViewById(R.id.lv_my_hb);
        hbCountText = (TextView) findViewById(R.id.tv_hb);
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        withdrawLayout = (RelativeLayout) findViewById(R.id.rl_tx);
        withdrawText = (TextView) findViewById(R.id.tv_myhb_Withdrawals);
        hbLayout = (LinearLayout) findViewById(R.id.ll_hb);
        rechargeText = (TextView) findViewById(R.id.tv_myhb_recharge);
        rechargeText.setOnClickListener(this);
        token = SPUtil.getString(this, "token");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //提现
        withdrawText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both withdraw entry points disable withdrawLayout and withdrawText for 3000 ms.
                // Taps on them within that window start no further /getuserext request.
                withdrawLayout.setEnabled(false);
                withdrawText.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        withdrawLayout.setEnabled(true);
                        withdrawText.setEnabled(true);
                    }
                }, 3000);
                XUtil.md5Post("/getuserext", new HashMap<>(), userInfoCallback, T.getIMEI());
            }
        });
        withdrawLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                withdrawLayout.setEnabled(false);
                withdrawText.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        withdrawLayout.setEnabled(true);
                        withdrawText.setEnabled(true);
                    }
                }, 3000);
                XUtil.md5Post("/getuserext", new HashMap<>(), userInfoCallback, T.getIMEI());
            }
        });

        // Enables the footer so that scrolling to the end calls onLoadMore; pulling down calls
        // onRefresh.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        loadingDialog = new LoadingDialog(MyHbActivity.this,
                "正在加载");
        //加载数据
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pagecurrent", "" + pageIndex);
        params.put("pagesize", "" + "10");
        XUtil.md5Post("/getuserhcoinlist", params,
                hbListCallback, T.getIMEI());


    }

    private Callback.CommonCallback<String> userInfoCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            }

        }

        @Override
        public void onCancelled(Callback.CancelledException arg0) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(String result) {
            parseUserInfo(result);
        }

        public void parseUserInfo(String result) {
            GetUserInfoJson userInfoJson = new Gson().fromJson(result, GetUserInfoJson.class);
            // Any code other than 200 only shows the server message; no field changes.
            if (userInfoJson.getCode() == 200) {
                userInfo = userInfoJson.getData();
                isPhoneBound = userInfo.getIsphone();
                isWxBound = userInfo.getIswx();
                isGzhFollowed = userInfo.getIsgzh();
                wxName = userInfo.getWxname();

                //都满足时才跳转
                if (isPhoneBound == 1 && isWxBound == 1 && isGzhFollowed == 1) {
                    Intent intent = new Intent(getApplicationContext(), WithdrawalActivity.class);
                    intent.putExtra("wxname", wxName);
                    startActivity(intent);
                } else {
                    //为0提醒绑定用户
                    if (isPhoneBound == 0 || isWxBound == 0) {
                        showBindPhoneDialog();
                    } else if (isGzhFollowed == 0) {
                        showFollowOfficialDialog();
                    }
                }

            } else {
                T.toast(userInfoJson.getMessage());
            }
        }

    };

    //提示关注公众号
    private void showFollowOfficialDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("提示");
        alert.setMessage("红包由公众号发出，请先用微信关注：样例公众号");
        // Not cancelable, so the only way out is the button, and that button also closes this
        // screen.
        alert.setCancelable(false);
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    //提示绑定手机和微信
    private void showBindPhoneDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("提示");
        alert.setMessage("绑定手机号和微信才能申请提现,是否去设置页面绑定？");
        // The negative button only dismisses. The positive one opens SettingActivity and leaves
        // this screen on the back stack.
        alert.setCancelable(false);
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(x.app(), SettingActivity.class);
                startActivity(intent);
            }
        });
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private Callback.CommonCallback<String> hbListCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {

            parseHbList(result);

        }

        private void parseHbList(String result) {
            // The dialog is also closed in onFinished; the isShow check keeps a second close from
            // running.
            if (loadingDialog.isShow) {
                loadingDialog.close();
            }
            Log.i("hbresult", result);
            MyHbJson hbJson = new Gson().fromJson(result,
                    MyHbJson.class);
            if (hbJson.getCode() == 200) {

                int hcoincount = hbJson.getData().getHcoincount();
                hbCountText.setText("" + hcoincount);

                //如果是第一页，先清空数据
                if (pageIndex == 1 && !isFirstLoad) {
                    displayList.clear();
                    allList.clear();
                    minusList.clear();
                    addList.clear();
                }
                isFirstLoad = false;
                allList.addAll(hbJson.getData().getResult());
                //根据当前页取出的数据加到各列表中
                String tempHcoin;
                // The lists were just cleared (or were still empty), so allList holds only this
                // page here and each entry is classified once: -3 goes to minusList, 0 goes to
                // minusList, 5 goes to addList.
                for (int i = 0; i < allList.size(); i++) {
                    tempHcoin = allList.get(i).getHcoin() + "";
                    if (tempHcoin.substring(0, 1).equals("-")) {
                        minusList.add(allList.get(i));
                    } else if (allList.get(i).getHcoin() == 0) {
                        minusList.add(allList.get(i));
                    } else {
                        addList.add(allList.get(i));
                    }
                }
                // displayList is appended to, not cleared, here. It was emptied above on a refresh
                // and is empty on the first load.
                if (addHcoinIndicator.getVisibility() == View.VISIBLE) {
                    displayList.addAll(addList);
                } else if (minusHcoinIndicator.getVisibility() == View.VISIBLE) {
                    displayList.addAll(minusList);
                } else {
                    displayList.addAll(allList);
                }
                //无数据时显示空布局
                if(allList.size()==0){
                    emptyLayout.setVisibility(View.VISIBLE);

                } else {
                    emptyLayout.setVisibility(View.GONE);
                }

                // A new adapter is created on each page-1 response. moreHbCallback only notifies
                // the existing adapter, and skips that while none exists yet.
                coinAdapter = new CoinAdapter(getApplicationContext(), displayList);
                Log.i("hbInfos", displayList.toString());
                listView.setAdapter(coinAdapter);

                finishRefresh();

                // Only from this point is coinAdapter non-null, so the tabs can be enabled.
                allHcoinLayout.setEnabled(true);
                addHcoinLayout.setEnabled(true);
                minusHcoinLayout.setEnabled(true);
            }

        }

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            Log.i("hbresult", "失败");
            // The network error toast appears whether or not the loading dialog was open.
            if (loadingDialog.isShow) {
                loadingDialog.close();
            }
            T.toast("网络连接失败");
            // Stops both the header and the footer, since this callback serves both the initial
            // load and pull-to-refresh.
            listView.stopRefresh();
            listView.stopLoadMore();
        }

        @Override
        public void onCancelled(Callback.CancelledException arg0) {
            Log.i("hbresult", "取消");
            if (loadingDialog.isShow) {
                loadingDialog.close();
            }
        }

        @Override
        public void onFinished() {
            Log.i("hbresult", "结束");
            if (loadingDialog.isShow) {
                loadingDialog.close();
            }
        }
    };

    private BaseAdapter coinListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return displayList.size() == 0 ? 0 : displayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = View.inflate(getApplicationContext(), R.layout.item_hb_list, null);
                holder = new ViewHolder(convertView);
            }

            holder = (ViewHolder) convertView.getTag();
            MyHbInfo curInfo = displayList.get(position);
            holder.dateText.setText("" + curInfo.getTime());
            holder.hbText.setText(curInfo.getHcoin() + "H币");

            return convertView;
        }
    };

    private void setStatusBarColor() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.halftransparent));
    }

    private static class ViewHolder {

        private TextView dateText, hbText;

        public ViewHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.tv_date);
            hbText = (TextView) view.findViewById(R.id.tv_hb);
            view.setTag(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name "MyHB" for analytics; onPageStart here pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart("MyHB");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyHB");
    }

    @Override
    public void onRefresh() {
        // 刷新
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                pageIndex = 1;
                Map<String, Object> params = new HashMap<String, Object>();

                params.put("pagecurrent", "" + pageIndex);
                params.put("pagesize", "" + "10");
                XUtil.md5Post("/getuserhcoinlist", params,
                        hbListCallback, T.getIMEI());

            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {

        // 加载更多数据,在当前的列表基础上根据点击的不同分别增补分页数据
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // pageIndex is raised before the request is sent. moreHbCallback.onError lowers it
                // again, so the next load-more asks for the same page.
                pageIndex++;
                Map<String, Object> params = new HashMap<String, Object>();

                params.put("pagecurrent", "" + pageIndex);
                params.put("pagesize", "" + "10");
                XUtil.md5Post("/getuserhcoinlist", params,
                        moreHbCallback, T.getIMEI());
            }
        }, 1000);

    }

    private Callback.CommonCallback<String> moreHbCallback = new Callback.CommonCallback<String>() {

        @Override
        public void onError(Throwable arg0, boolean arg1) {
            // Rolls back the increment from onLoadMore, e.g. a failed request for page 3 leaves
            // pageIndex at 2.
            pageIndex--;
            listView.stopRefresh();
            listView.stopLoadMore();
            T.toast("网络连接失败");
        }

        @Override
        public void onCancelled(Callback.CancelledException arg0) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(String result) {

            // 根据点击的位置不同更新不同的数据显示
            parseMoreHb(result);

        }

        private void parseMoreHb(String result) {
            MyHbJson hbJson = new Gson().fromJson(result, MyHbJson.class);
            if (hbJson.getCode() == 200) {
                int hcoincount = hbJson.getData().getHcoincount();
                hbCountText.setText("" + hcoincount);
                // pageList is replaced, not appended, so the loop below classifies only this
                // page's entries while allList keeps the full history.
                pageList = hbJson.getData().getResult();
                allList.addAll(pageList);
                // A leading "-" in the text form, e.g. "-3", sends an entry to minusList; 0 also
                // goes to minusList, and every other value goes to addList.
                for (int i = 0; i < pageList.size(); i++) {
                    String newHcoin = pageList.get(i).getHcoin() + "";
                    if (newHcoin.substring(0, 1).equals("-")) {
                        minusList.add(pageList.get(i));
                    } else if (pageList.get(i).getHcoin() == 0) {
                        minusList.add(pageList.get(i));
                    } else {
                        addList.add(pageList.get(i));
                    }
                }
                // This only ever shows the empty layout. An empty extra page after earlier data
                // leaves it as it was, because allList is then non-empty.
                if (allList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // Unlike parseHbList, this clears displayList and refills it from the whole source
                // list of the current tab.
                if (allHcoinIndicator.getVisibility() == View.VISIBLE) {
                    displayList.clear();
                    displayList.addAll(allList);
                } else if (addHcoinIndicator.getVisibility() == View.VISIBLE) {
                    displayList.clear();
                    displayList.addAll(addList);
                } else if (minusHcoinIndicator.getVisibility() == View.VISIBLE) {
                    displayList.clear();
                    displayList.addAll(minusList);
                }
                Log.i("hbInfos", displayList.toString());
                // coinAdapter is null before the first page-1 response. In that case displayList
                // still changes, but nothing is redrawn.
                if (coinAdapter != null) {
                    coinAdapter.notifyDataSetChanged();
                }
                finishRefresh();
            }

        }

    };

    /**
     * Shared end step for both list callbacks. It stops the header and footer and sets the refresh
     * label to the current time in month-day hour:minute:second form.
     */
    private void finishRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        Date nowDate = new Date(System.currentTimeMillis());
        String time = format.format(nowDate);
        listView.setRefreshTime(time);
    }

    @Override
    public void onClick(View v) {

        // Each tab case refills displayList from its source list, notifies the adapter, colors its
        // own label blue and the others black, and makes only its own indicator visible, which the
        // parse callbacks later read.
        switch (v.getId()) {
            case R.id.tv_myhb_recharge:
                T.toast("准备跳转到付费接口，待做");
                break;
            case R.id.rl_myhb_allhcoin:
                displayList.clear();
                displayList.addAll(allList);
                coinAdapter.notifyDataSetChanged();
                allHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
                addHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                minusHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                allHcoinIndicator.setVisibility(View.VISIBLE);
                addHcoinIndicator.setVisibility(View.INVISIBLE);
                minusHcoinIndicator.setVisibility(View.INVISIBLE);
                break;

            case R.id.rl_myhb_addhcoin:
                displayList.clear();
                displayList.addAll(addList);
                coinAdapter.notifyDataSetChanged();
                addHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
                minusHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                allHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                addHcoinIndicator.setVisibility(View.VISIBLE);
                allHcoinIndicator.setVisibility(View.INVISIBLE);
                minusHcoinIndicator.setVisibility(View.INVISIBLE);
                coinAdapter.notifyDataSetChanged();
                break;

            case R.id.rl_myhb_minushcoin:
                displayList.clear();
                displayList.addAll(minusList);
                coinAdapter.notifyDataSetChanged();
                minusHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_blue));
                allHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                addHcoinText.setTextColor(getResources().getColor(R.color.activity_myhb_tv_black));
                minusHcoinIndicator.setVisibility(View.VISIBLE);
                addHcoinIndicator.setVisibility(View.INVISIBLE);
                allHcoinIndicator.setVisibility(View.INVISIBLE);
                coinAdapter.notifyDataSetChanged();
                break;
        }
    }
}
