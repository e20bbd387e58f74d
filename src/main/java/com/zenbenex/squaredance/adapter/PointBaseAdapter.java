/*
 * Shows a list of activities as rows and handles the join, ranking and review taps on each row.
 * getView picks the badge, label and button for each row from its status, and it stores the row
 * position as the tag on tappable views. The shared join listener reads that position back, clears
 * cached lists and sends one of three signed requests, chosen by the item's money and ismoney
 * values. Each request gets its own callback, which parses the JSON reply with Gson and opens a
 * success, error or payment screen. The dialog field is created in the join listener before any
 * request, and those callbacks close it, so they rely on that order. getDays and daysBetween
 * compute the remaining-days label for timed activities.
 */
package com.zenbenex.squaredance.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.JionErrActivity;
import com.zenbenex.squaredance.activity.JionSuccessActivity;
import com.zenbenex.squaredance.activity.RankingActivity;
import com.zenbenex.squaredance.bean.ActivityListInfo;
import com.zenbenex.squaredance.bean.GetPayInfoBen;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.fragment.PointFragment;
import com.zenbenex.squaredance.ui.CustomDialog;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.zenbenex.squaredance.wxapi.PayEventActivity;
import com.zenbenex.squaredance.wxapi.WXPayManager;
import com.zenbenex.squaredance.wxapi.WXRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class PointBaseAdapter extends BaseAdapter {
    private PointFragment context;
    private List<ActivityListInfo> cacheList;
    private String token;
    private ACache mCache;
    private LoadingDialog dialog;
    /**
     * Row positions of the last tapped join, ranking and review buttons, read from the view tags
     * that getView sets.
     */
    private Integer joinnum;
    private Integer paimingnum;
    private Integer shenhenum;
    /**
     * Shared by every joinable row, so it works out which item was tapped from v.getTag() rather
     * than from a captured position.
     */
    private View.OnClickListener join = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The button is disabled at once and enabled again 2000 ms later by the posted
            // Runnable, which blocks a second request from repeated taps.
            v.setEnabled(false);
            mCache.remove("/GetSportList");//移除活动列表缓存（参加完成后！！！）

            //移除推荐缓存
            mCache.remove("/getuseractivitylist");
            mCache.remove("/getnoticelist");
            mCache.remove("/getuserintegral");
            mCache.remove("/getactivitylist");
            mCache.remove("/getnoticelist");//通知公告

            // Notice pages are cached under numbered keys "/getnoticelist1" to "/getnoticelistN",
            // where N is the stored page count; with N = 2 both numbered keys are removed, and
            // with 0 the loop does not run.
            int sharedPreferences = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
            for (int i = 0; i < sharedPreferences; i++) {
                String getnoticelist = "/getnoticelist" + (i + 1);
                boolean remove = mCache.remove(getnoticelist);
                if (remove) {
                    Log.i("/getnoticelist" + i, "delete---ok");
                } else {
                    Log.i("/getnoticelist" + i, "delete---fail");
                }
            }
            handler.postDelayed(new Runnable() {//两秒内不能连续点击！！
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 2000);

            // The tag is the Integer position that getView stored on tv_ranking, so the cast
            // matches that type; joinnum indexes cacheList directly.
            joinnum = (Integer) v.getTag();
            // Assigned before any request is sent, because jCallBack, freePayCallBack and
            // GetPayCallBack all close this field.
            dialog = new LoadingDialog(context.getActivity(), "正在提交信息");
            int i = cacheList.size();
            ActivityListInfo activityListInfo = cacheList.get(joinnum);
            int aid = activityListInfo.getAid();
            // Free activity with ismoney 0: the join goes straight to "/joinactivity" and the
            // reply goes to jCallBack.
            if (cacheList.get(joinnum.intValue()).getMoney() == 0 && cacheList.get(joinnum.intValue()).getIsmoney() == 0) {
                joinnum = (Integer) v.getTag();
                ActivityListInfo activityListInfo1 = cacheList.get(joinnum); //重新获取当前position
                aid = activityListInfo1.getAid();
                Map<String, Object> map = new HashMap<>();
                map.put("aid", aid);
                XUtil.md5Post("/joinactivity", map, jCallBack, T.getIMEI());
            }
            // The two branches below need ismoney == 1 and split on money: 0 goes to
            // "/getorderinfo" (freePayCallBack), nonzero goes to "/GetActivityMoney"
            // (GetPayCallBack). For example money 0 and ismoney 1 takes the first one, and money
            // 500 with ismoney 0 matches no branch, so no request is sent.
            if (cacheList.get(joinnum.intValue()).getMoney() == 0 && cacheList.get(joinnum.intValue()).getIsmoney() == 1) {
                Map<String, Object> map = T.getMap();
                // Sets the activity id in a static field on WXPayManager before the order request,
                // where payment code outside this adapter can read it.
                WXPayManager.AID = aid;
                map.put("id", aid);
                map.put("appid", "WECHAT_APP_ID");
                map.put("type", 1);
                XUtil.md5Post("/getorderinfo", map, freePayCallBack, T.getIMEI());//0元参加活动支付
            } else if (cacheList.get(joinnum.intValue()).getMoney() != 0 && cacheList.get(joinnum.intValue()).getIsmoney() == 1) {
                //收费参与活动支付
                Map<String, Object> map = T.getMap();
                WXPayManager.AID = aid;
                map.put("aid", aid);
                map.put("type", 1);
                XUtil.md5Post("/GetActivityMoney", map, new GetPayCallBack(aid), T.getIMEI());
            }
        }
    };
    /**
     * Only used for the postDelayed re-enable in the join listener; a no-argument Handler binds to
     * the looper of the thread that creates the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    /**
     * Handles the "/joinactivity" reply: code 200 opens JionSuccessActivity and logs the
     * "canjiahuodong" analytics event, and any other code opens JionErrActivity with the server
     * message as the "message" extra.
     */
    public Callback.CommonCallback<String> jCallBack = new Callback.CommonCallback<String>() {

        @Override
        public void onSuccess(String result) {
            Log.i("payresult", result);
            Gson gson = new Gson();
            RegisterRequestJson json = gson.fromJson(result, RegisterRequestJson.class);
            if (json.getCode() == 200) {
                T.toast(json.getMessage());
                Intent intent = new Intent(context.getActivity(), JionSuccessActivity.class);
                context.startActivity(intent);
                MobclickAgent.onEvent(context.getActivity(), "canjiahuodong");
            } else {
                Intent intent = new Intent(context.getActivity(), JionErrActivity.class);
                intent.putExtra("message", json.getMessage());
                context.startActivity(intent);
                T.toast(json.getMessage());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            T.toast("似乎已断开与互联网的连接,请检查网络设置后重试");
            dialog.close();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            dialog.close();
        }

        @Override
        public void onFinished() {
            dialog.close();
        }
    };
    /**
     * Handles the "/getorderinfo" reply for free activities that need an order. Each method checks
     * dialog.isShow first, so several close paths in one request do not close a dialog that is
     * already closed.
     */
    private Callback.CommonCallback<String> freePayCallBack = new Callback.CommonCallback<String>() {

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            if (dialog.isShow) {
                dialog.close();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (dialog.isShow) {
                dialog.close();
            }
        }

        @Override
        public void onFinished() {
            if (dialog.isShow) {
                dialog.close();
            }
        }

        @Override
        public void onSuccess(String result) {
            if (dialog.isShow) {
                dialog.close();
            }
            Log.i("WXarg", result);
            Gson gson = new Gson();
            WXRequest request = gson.fromJson(result, WXRequest.class);
            WXRequest.DataBean data = request.getData();
            // Success needs code 200 and no data object. A reply with code 200 and a data body
            // still opens the error screen with the reply message.
            if (request.getCode() == 200 && data == null) {
                Intent intent = new Intent(context.getActivity(), JionSuccessActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context.getActivity(), JionErrActivity.class);
                intent.putExtra("message", request.getMessage());
                context.startActivity(intent);
            }
        }
    };
    /**
     * Reply handler for a join request: 200 only logs the analytics event, 1021 passes the server
     * message to showDialog2, and any other code shows the message as a toast.
     */
    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            RegisterRequestJson json = gson.fromJson(result, RegisterRequestJson.class);
            int code = json.getCode();
            dialog.close();
            if (code == 200) { //活动报名成功
                MobclickAgent.onEvent(context.getActivity(), "canjiahuodong");
            } else if (code == 1021) {
                String message = json.getMessage();
                showDialog2(message);
            } else {
                T.toast(json.getMessage());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.close();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            dialog.close();
        }

        @Override
        public void onFinished() {
            dialog.close();
        }
    };
    private IWXAPI api;
    /**
     * Opens the ranking screen with just the activity id, taking the row from the view tag instead
     * of a captured position.
     */
    private View.OnClickListener paiming = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            paimingnum = (Integer) view.getTag();
            ActivityListInfo activityListInfo = cacheList.get(paimingnum);
            int aid = activityListInfo.getAid();
            Intent intent = new Intent(context.getActivity(), RankingActivity.class);
            intent.putExtra("activityAid", aid);
            context.startActivity(intent);

        }
    };
    /**
     * Used for rows with status 0; it only records the tapped position and shows a toast saying
     * the activity is under review.
     */
    private View.OnClickListener shenhe = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shenhenum = (Integer) view.getTag();
            T.toast("活动正在审核中，请耐心等待~");
        }
    };

    /**
     * Keeps a reference to the caller's list, so getView reads the list's current contents each
     * time. The cache is taken from the application context, not from the fragment.
     */
    public PointBaseAdapter(PointFragment context, List<ActivityListInfo> activityListInfoList, String token) {
        this.context = context;
        this.cacheList = activityListInfoList;
        this.token = token;
        mCache = ACache.get(x.app());
        api = WXAPIFactory.createWXAPI(context.getActivity(), "WECHAT_APP_ID");
    }

    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list gives 0 rows.
        return cacheList.size() == 0 ? 0 : cacheList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as an Integer, not the ActivityListInfo, so callers of
        // getItem must look the item up in the list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Builds one row. A new row gets a ViewHolder that stores itself as the view's tag, so reading
     * the tag works for new and recycled rows. Status 1 means in progress with a ranking button,
     * 99 means joinable with the join button, 0 means awaiting review and 88 means ended with no
     * button.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context.getActivity()).inflate(R.layout.item_activity_join, viewGroup, false);
            viewHolder = new ViewHolder(view);
        }
        viewHolder = (ViewHolder) view.getTag();
        Log.i("activityList", cacheList.toString());
        ActivityListInfo activityListInfo = cacheList.get(i);
        viewHolder.tv_activity_name.setText("" + activityListInfo.getName());
        String startDate = activityListInfo.getStime();
        String endDate = activityListInfo.getEtime();
        // Default time label is start and end joined by a dash; the timed-activity branches below
        // may replace it.
        String totalTime = startDate + "-" + endDate;
        viewHolder.tv_redu_list.setText("" + activityListInfo.getNum());
        viewHolder.tv_activity_time.setText(totalTime);
        // The ranking listener is created with the position captured, and the tag is set as well,
        // so the tap works through either route.
        viewHolder.iv_yicanjia.setOnClickListener(new paiMing(i));
        viewHolder.iv_yicanjia.setTag(i);
        viewHolder.img_point_time.setVisibility(View.GONE);
        // mutate() gives this row its own copy of the background, so setting its colour does not
        // change other rows that share the same drawable.
        GradientDrawable drawable = (GradientDrawable)viewHolder.tv_ranking.getBackground().mutate();
        if (activityListInfo.getStatus() == 1) {
                viewHolder.iv_kecanjia.setVisibility(View.GONE);
                viewHolder.iv_daishenhe.setVisibility(View.GONE);
                viewHolder.iv_yicanjia.setVisibility(View.VISIBLE);
                viewHolder.iv_end.setVisibility(View.GONE);
                drawable.setColor(context.getResources().getColor(R.color.cF6C133));
                viewHolder.tv_ranking.setVisibility(View.VISIBLE);
                viewHolder.tv_join_state.setText("进行中");
                viewHolder.tv_ranking.setText("查看排名");
                viewHolder.tv_ranking.setOnClickListener(new paiMing(i));
                viewHolder.tv_ranking.setTag(i);
                //如果收费
                if (activityListInfo.getIsmoney() != 0) {
                    viewHolder.iv_yicanjia.setVisibility(View.GONE);
                    viewHolder.iv_kecanjia.setVisibility(View.VISIBLE);
                    viewHolder.tv_point_money.setVisibility(View.GONE);
                    //固定时间
                    if (activityListInfo.getIsmoney() == 1) {
                        viewHolder.img_point_time.setVisibility(View.VISIBLE);

                    }else{
                        viewHolder.img_point_time.setVisibility(View.GONE);
                    }
                    String stime1 = activityListInfo.getStime();
                    String etime = activityListInfo.getEtime();
                    int days = activityListInfo.getDays();
                    String intime = activityListInfo.getJointime();
                    // Normalising gives the "yyyy-MM-dd" prefix that daysBetween parses: "T"
                    // becomes a space in the join time, and slashes become dashes in the start and
                    // end dates.
                    String replace = intime.replace("T", " ");
                    String day1 = stime1.replace("/", "-");
                    String stime = endDate.replace("/", "-");
                    int daysu = getDays(days, day1, stime, replace);
                    //判断
                    if (daysu <= 0) {
                        etime = stime1 + "-" + etime;
                    } else {
                        // With days left, the label becomes the first ten characters of the start
                        // time with dashes turned to slashes, then "-剩余" and the count. With zero
                        // or fewer days left it falls back to the start-end range.
                        etime = stime1.substring(0, 10).replace("-", "/") + "-剩余" + daysu + "天";
                    }
                    viewHolder.tv_activity_time.setText(etime);
                    // Integer division, so the price drops any remainder: money 25 shows "2H币" and
                    // 30 shows "3H币".
                    String maKB = activityListInfo.getMoney() / 10 + "H币";
                    viewHolder.tv_point_money.setText(maKB);
                }
                // Runs for any status-1 row with a nonzero day count, paid or not. It redoes the
                // remaining-days label and always shows the clock icon.
                if(activityListInfo.getDays()!=0){
                    String stime1 = activityListInfo.getStime();
                    String etime = activityListInfo.getEtime();
                    int days = activityListInfo.getDays();
                    String intime = activityListInfo.getJointime();
                    String replace = intime.replace("T", " ");
                    String day1 = stime1.replace("/", "-");
                    String stime = etime.replace("/", "-");
                    int daysu = getDays(days, day1, stime, replace);
                    //判断
                    if (daysu <= 0) {
                        etime = stime1 + "-" + etime;
                    } else {
                        etime = stime1.substring(0, 10).replace("-", "/") + "-剩余" + daysu + "天";
                    }
                    viewHolder.tv_activity_time.setText(etime);
                    viewHolder.img_point_time.setVisibility(View.VISIBLE);
                    String maKB = activityListInfo.getMoney() / 10 + "H币";
                    viewHolder.tv_point_money.setText(maKB);


                }


        } else if (activityListInfo.getStatus() == 99) {
            viewHolder.iv_yicanjia.setVisibility(View.VISIBLE);
            viewHolder.iv_daishenhe.setVisibility(View.GONE);
            viewHolder.iv_kecanjia.setVisibility(View.GONE);
            viewHolder.iv_end.setVisibility(View.GONE);
            drawable.setColor(context.getResources().getColor(R.color.activity_top_bg_color));
            viewHolder.tv_ranking.setVisibility(View.VISIBLE);
            viewHolder.tv_ranking.setText("参加活动");
            viewHolder.tv_join_state.setText("可参加");
            viewHolder.tv_ranking.setOnClickListener(join);
            viewHolder.tv_ranking.setTag(i);
            viewHolder.img_point_time.setVisibility(View.GONE);
            //如果收费

            if (cacheList.get(i).getIsmoney() != 0) {
                viewHolder.iv_yicanjia.setVisibility(View.GONE);
                viewHolder.iv_kecanjia.setVisibility(View.VISIBLE);
                viewHolder.tv_point_money.setVisibility(View.GONE);
                viewHolder.img_point_time.setVisibility(View.GONE);
                String maKB = cacheList.get(i).getMoney() / 10 + "H币";
                viewHolder.tv_point_money.setText(maKB);
            }

        } else if (activityListInfo.getStatus() == 0) {
            viewHolder.iv_kecanjia.setVisibility(View.GONE);
            viewHolder.iv_yicanjia.setVisibility(View.GONE);
            viewHolder.iv_daishenhe.setVisibility(View.VISIBLE);
            viewHolder.iv_end.setVisibility(View.GONE);
            drawable.setColor(context.getResources().getColor(R.color.c72D8F5));
            viewHolder.tv_ranking.setVisibility(View.VISIBLE);
            viewHolder.tv_join_state.setText("进行中");
            viewHolder.tv_ranking.setText("待审核");
            viewHolder.tv_ranking.setOnClickListener(shenhe);
            viewHolder.tv_ranking.setTag(i);
            viewHolder.img_point_time.setVisibility(View.GONE);
            if (cacheList.get(i).getIsmoney() != 0) {
                viewHolder.iv_yicanjia.setVisibility(View.GONE);
                viewHolder.iv_kecanjia.setVisibility(View.VISIBLE);
                viewHolder.tv_point_money.setVisibility(View.GONE);
                viewHolder.img_point_time.setVisibility(View.GONE);
                String maKB = cacheList.get(i).getMoney() / 10 + "H币";
                viewHolder.tv_point_money.setText(maKB);
            }


        } else if (activityListInfo.getStatus() == 88) {
            viewHolder.iv_kecanjia.setVisibility(View.GONE);
            viewHolder.iv_yicanjia.setVisibility(View.GONE);
            viewHolder.iv_daishenhe.setVisibility(View.GONE);
            viewHolder.iv_end.setVisibility(View.VISIBLE);
            viewHolder.img_point_time.setVisibility(View.GONE);
            drawable.setColor(context.getResources().getColor(R.color.c72D8F5));
            viewHolder.tv_join_state.setText("已结束");
            viewHolder.tv_ranking.setVisibility(View.GONE);

        }

        // Runs after every status branch, so for status-1 rows with nonzero days, this label,
        // clock icon and price text are what the row finally shows.
        if (activityListInfo.getStatus() == 1) { //所有优先级最高
            if (activityListInfo.getDays() != 0) {
                String stime1 = activityListInfo.getStime();
                String etime = activityListInfo.getEtime();
                int days = activityListInfo.getDays();
                String intime = activityListInfo.getJointime();
                String replace = intime.replace("T", " ");
                String day1 = stime1.replace("/", "-");
                String stime = endDate.replace("/", "-");
                int daysu = getDays(days, day1, stime, replace);
                //判断
                if (daysu <= 0) {
                    etime = stime1 + "-" + etime;
                } else {
                    etime = stime1.substring(0, 10).replace("-", "/") + "-剩余" + daysu + "天";
                }
                viewHolder.tv_activity_time.setText(etime);
                viewHolder.img_point_time.setVisibility(View.VISIBLE);
                String maKB = activityListInfo.getMoney() / 10 + "H币";
                viewHolder.tv_point_money.setText(maKB);
            }
        }
        return view;
    }


    /**
     * 免费活动警告弹窗dialog
     */
    private void showDialog2(String message) {
        // Builds a dialog titled as a failed signup, showing the server message, with one button
        // that dismisses it.
        CustomDialog.Builder builder = new CustomDialog.Builder(context.getActivity());
        builder.setMessage(message);
        builder.setTitle("活动报名失败!");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses only the leading "yyyy-MM-dd" of each string (any time part after it is ignored) and
     * divides the millisecond gap by 86,400,000 with truncation. For example, a date and the date
     * three days later give 3, and swapping them gives -3. Text that does not start with that
     * pattern throws ParseException.
     */
    public static int daysBetween(String smdate, String bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        long betweenDays = (time2 - time1) / (1000 * 3600 * 24);


        return Integer.parseInt(String.valueOf(betweenDays));
    }

    /**
     * Remaining days for a timed activity. If the span from join date to end date is at least
     * activityDay, the result is activityDay minus the days since joining. For example activityDay
     * 7, span 10, joined 3 days ago gives 4. If the span is shorter, the result is the days from
     * today to the end date. For example span 5 with the end 2 days away gives 2.
     */
    private int getDays(int activityDay, String joinStime, String joinEtime, String intime) {
        int daysu = 0;
        String format = null;
        int betweenDays = 0;
        // Today as "yyyy-MM-dd HH:mm:ss"; daysBetween reads only its date part.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        try {  //从报名到固定日期之间经历的日期
            // If parsing fails, betweenDays stays 0, so the comparison below is made against 0. If
            // a later parse fails, daysu stays 0, and callers then show the plain start-end range.
            betweenDays = daysBetween(intime, joinEtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (betweenDays >= activityDay) { //如果 大于或等于需要参加的总天数
            try {    //从报名之日到今天经历的日期
                betweenDays = daysBetween(intime, format);
                daysu = activityDay - betweenDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {  //如果小于总天数，从今天到最后日期
            try {
                betweenDays = daysBetween(format, joinEtime);
                daysu = betweenDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return daysu;
    }

    /**
     * Ranking listener bound to one row position. Unlike the paiming field, it reads the item by
     * that captured position and also passes the activity's orgid.
     */
    public class paiMing implements View.OnClickListener {
        private int position;

        public paiMing(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            paimingnum = (Integer) view.getTag();
            ActivityListInfo activityListInfo = cacheList.get(position);
            int aid = activityListInfo.getAid();
            int orgid = activityListInfo.getOrgid();//活动的组织id
            Intent intent = new Intent(context.getActivity(), RankingActivity.class);
            intent.putExtra("activityAid", aid);
            intent.putExtra("orgid", orgid);
            context.startActivity(intent);
        }
    }

    /**
     * Handles the "/GetActivityMoney" reply for paid activities and keeps the activity id so it
     * can be passed on to the payment screen.
     */
    public class GetPayCallBack implements Callback.CommonCallback<String> {
        private int joinaid;

        public GetPayCallBack(int aid) {
            this.joinaid = aid;
        }

        @Override
        public void onSuccess(String result) {
            Log.i("onSuccess", result);
            // A null result does nothing here, so closing the dialog is left to onFinished.
            if (result != null) {
                dialog.close();
                Gson gson = new Gson();
                GetPayInfoBen ben = gson.fromJson(result, GetPayInfoBen.class);
                // Only code 200 with a data object opens PayEventActivity, with the pay string as
                // "payinfo" and the id as "id". Any other reply shows the server message as a
                // toast.
                if (ben.getCode() == 200) {
                    if (ben.getData() != null) {
                        String payinfo = ben.getData().getStr();
                        Intent intent = new Intent(context.getActivity(), PayEventActivity.class);
                        intent.putExtra("payinfo", payinfo);
                        intent.putExtra("id", joinaid);
                        context.getActivity().startActivity(intent);
                    } else {
                        T.toast(ben.getMessage());
                    }
                } else {
                    T.toast(ben.getMessage());
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            dialog.close();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            dialog.close();
        }

        @Override
        public void onFinished() {
            dialog.close();
        }
    }

    /**
     * Holds the row's child views so each row looks them up once. Setting itself as the row's tag
     * is what lets getView read a holder back from any recycled view.
     */
    private static class ViewHolder {
        private TextView tv_activity_name;
        private TextView tv_activity_time;
        private TextView tv_redu_list;
        private ImageView iv_kecanjia;
        private ImageView iv_daishenhe;
        private ImageView iv_yicanjia;
        private ImageView iv_end;
        private TextView tv_ranking;
        private View view_point;
        private TextView tv_point_money,tv_join_state;
        private ImageView img_point_time;

        public ViewHolder(View view) {
            tv_activity_name = (TextView) view.findViewById(R.id.tv_activity_name);
            tv_activity_time = (TextView) view.findViewById(R.id.tv_activity_time);
            tv_redu_list = (TextView) view.findViewById(R.id.tv_redu_list);
            iv_kecanjia = (ImageView) view.findViewById(R.id.iv_kecanjia);
            iv_daishenhe = (ImageView) view.findViewById(R.id.iv_daishenhe);
            iv_yicanjia = (ImageView) view.findViewById(R.id.iv_yicanjia);
            iv_end = (ImageView) view.findViewById(R.id.iv_end);
            tv_ranking = (TextView) view.findViewById(R.id.tv_point_ranking);
            view_point = view.findViewById(R.id.view_point);
            tv_point_money = (TextView) view.findViewById(R.id.tv_point_money);
            tv_join_state = (TextView) view.findViewById(R.id.tv_join_state);
            img_point_time = (ImageView) view.findViewById(R.id.img_point_time);

            view.setTag(this);
        }

    }
}
