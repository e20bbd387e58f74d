package com.zenbenex.squaredance.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.AddCodeActivity;
import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.NoticeActivity;
import com.zenbenex.squaredance.activity.RankingActivity;
import com.zenbenex.squaredance.adapter.PointBaseAdapter;
import com.zenbenex.squaredance.adapter.PointRecycleAdapter;
import com.zenbenex.squaredance.bean.ActivityListData;
import com.zenbenex.squaredance.bean.ActivityListJson;
import com.zenbenex.squaredance.bean.ActivityListInfo;
import com.zenbenex.squaredance.bean.MyFriendJson;
import com.zenbenex.squaredance.bean.NoticeInfo;
import com.zenbenex.squaredance.bean.NoticeJsonInfo;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.ui.CustomDialog;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.ui.RecycleViewDivider;
import com.zenbenex.squaredance.ui.ShaderImageView;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.GetPhoneNumUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.maxwin.view.XListView;

import org.xutils.x;

/**
 * Points tab of the main screen. It shows one of three panels (login prompt, empty state, rank
 * list), and the rank list is requested only after the phone contacts have been read.
 */
public class PointFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private RelativeLayout noticeLayout, rankListLayout, noticeRedLayout;

    private LinearLayout noLoginLayout;
    private LinearLayout noActivityLayout;
    private TextView hongbaoView;
    private TextView addCodeView;


    private ArrayList<XListView> listViews = new ArrayList<XListView>();
    private int activityId = 0;

    /**
     * Static, so every instance shares it. It is set 300 ms after a registration broadcast and
     * cleared again when a rank request completes.
     */
    public static boolean needRefresh = false;
    private static final int MSG_LOAD_CONTACTS = 1;
    private static final int MSG_MY_RANK = 33;
    public static final String BROADCAST_ACTION = "com.squaredance.broadcastreceiverregister.SENDBROADCAST";


    private RecyclerView recyclerView;
    private String token;
    private Context context;
    private TextView myRankingView,myNameView,mySquareNameView,myIntegralView,myAppreciateView,coverText;
    private ImageView myTopBadge,myAppreciateIcon,bannerView;
    private ShaderImageView myAvatar,coverImage;
    private GetPhoneNumUtil phoneNumUtil;
    private ACache cache;
    private long lastRequestTime = 0;
    private long lastTime = 0;
    private boolean autoRefresh = true;
    private LoadingDialog loadingDialog;
    private TextView searchInput;
    List<String> contactNames;
    private ImageView clearSearchButton;
    private Vibrator vibrator;
    private BroadcastReceiver broadcastReceiver;
    private int pageIndex;
    private boolean pendingFlag;
    int screenWidth;
    int screenHeight;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. The view
     * updates below rely on that being the main thread.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CONTACTS:
                        CleanCache.cleanPhoneBook();
                        phoneNumUtil = new GetPhoneNumUtil(mainHandler);
                        phoneNumUtil.getPhoneContacts(getActivity());
                    break;
                // Carries the request data string in msg.obj and starts the rank request with it.
                // The loading dialog shown in onResume is closed first so the request can open its
                // own.
                case 144:
                    if (loadingDialog != null && loadingDialog.isShow) {
                        loadingDialog.close();
                    }
                    String requestData1 = (String) msg.obj;
                    loadRankList(requestData1);
                    break;
                // The request code 666 must match the one checked in onRequestPermissionsResult.
                case 145:
                    if (loadingDialog != null && loadingDialog.isShow) {
                        loadingDialog.close();
                    }
                    T.toast( "请在系统设置中打开：读取本地电话号码“权限");
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.CALL_PHONE}, 666);
                    break;
                // Fills the current user's row. msg.obj must be the user's own ResultBean, as sent
                // from showRankList.
                case MSG_MY_RANK:
                    MyFriendJson.DataBean.ResultBean rankResultBean = (MyFriendJson.DataBean.ResultBean) msg.obj;

                    myNameView.setText(rankResultBean.getName());
                    if (rankResultBean.getDz() > 0) {
                        myAppreciateIcon.setImageResource(R.drawable.appreciate);
                    } else {
                        myAppreciateIcon.setImageResource(R.drawable.star_one);
                    }
                    // Ranks 1 to 3 show a badge image in place of the number. Every other rank
                    // shows the number text.
                    if (rankResultBean.getRank() == 1) {
                        myTopBadge.setVisibility(View.VISIBLE);
                        myRankingView.setVisibility(View.GONE);
                        myTopBadge.setImageResource(R.drawable.the_one);
                    } else if(rankResultBean.getRank() == 2){
                        myTopBadge.setVisibility(View.VISIBLE);
                        myRankingView.setVisibility(View.GONE);
                        myTopBadge.setImageResource(R.drawable.the_two);
                    }else if(rankResultBean.getRank() == 3){
                        myTopBadge.setVisibility(View.VISIBLE);
                        myRankingView.setVisibility(View.GONE);
                        myTopBadge.setImageResource(R.drawable.the_three);
                    }else {
                        myTopBadge.setVisibility(View.GONE);
                        myRankingView.setVisibility(View.VISIBLE);
                    }
                    // The number is set for every rank, so the text is already current if the view
                    // becomes visible later.
                    myRankingView.setText(rankResultBean.getRank() + "");
                    myIntegralView.setText(rankResultBean.getIntegral() + "");
                    myAppreciateView.setText(rankResultBean.getDz() +"");

                    // A null square name leaves the previous text in place.
                    if (rankResultBean.getGcwname() != null) {
                        mySquareNameView.setText(rankResultBean.getGcwname());
                    }
                    break;
            }
        }
    };

    private org.xutils.common.Callback.CommonCallback<String> rankCallback = new org.xutils.common.Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleRankResponse(result);
        }

        public void handleRankResponse(String response) {
            Log.i("infoActivity",response);
            if (loadingDialog != null && loadingDialog.isShow) {
                loadingDialog.close();
            }

            Gson gson = new Gson();
            MyFriendJson myFriendJson = gson.fromJson(response, MyFriendJson.class);
            // The response is cached only on code 200. The cache key is the same path used for the
            // request, with a lifetime of 3600.
            if (myFriendJson.getCode() == 200) {
                cache.put("/GetRankGCWList", response, 3600);
                showRankList(myFriendJson);
            } else {
                T.toast( myFriendJson.getMessage());
            }

            if (needRefresh) {
                needRefresh = false;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.i("infoActivity", "onError");
            if (loadingDialog != null && loadingDialog.isShow) {
                loadingDialog.close();
            }

            // On a network error the empty-state panel replaces the list.
            noActivityLayout.setVisibility(View.VISIBLE);
            rankListLayout.setVisibility(View.GONE);
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            if (loadingDialog != null && loadingDialog.isShow) {
                loadingDialog.close();
            }
        }

        // Runs after success, error or cancel, so the dialog is closed and needRefresh cleared
        // whichever way the request ends.
        @Override
        public void onFinished() {
            Log.i("infoActivity", "onFinished");
            if (loadingDialog != null && loadingDialog.isShow) {
                loadingDialog.close();
            }
            if (needRefresh) {
                needRefresh = false;
            }
        }
    };

    private org.xutils.common.Callback.CommonCallback<String> joinCallback = new org.xutils.common.Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleJoinResponse(result);
        }

        public void handleJoinResponse(String response) {
            Gson gson = new Gson();
            RegisterRequestJson registerRequestJson = gson.fromJson(response, RegisterRequestJson.class);

            // Only a failure code produces a toast. Success shows nothing.
            if (registerRequestJson.getCode() == 200) {

            } else {
                T.toast( "参加失败");
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    private org.xutils.common.Callback.CommonCallback<String> noticeCallback = new org.xutils.common.Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleNoticeResponse(result);
        }

        public void handleNoticeResponse(String response) {
            Gson gson = new Gson();
            NoticeJsonInfo noticeJsonInfo = gson.fromJson(response, NoticeJsonInfo.class);
            if (noticeJsonInfo.getCode() == 200) {
                // The red dot depends only on the first notice: visible when its islook is 0,
                // hidden otherwise. Code 500 leaves the dot unchanged.
                if (((NoticeInfo) noticeJsonInfo.getNoticeDataInfo().getResult().get(0)).getIslook() == 0) {
                    noticeRedLayout.setVisibility(View.VISIBLE);
                } else {
                    noticeRedLayout.setVisibility(View.GONE);
                }
            } else if (noticeJsonInfo.getCode() == 500) {
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is already set here because onAttach runs before onCreate.
        cache = ACache.get(x.app());
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The height keeps 50 pixels less than the display reports.
        screenHeight = metrics.heightPixels - 50;

        token = SPUtil.getString(getActivity(), "token");
        // Returns early when the fragment is no longer attached to an activity, so the cast and
        // the badge call never run on null.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity == null) return;
                mainActivity.hidePointBadge();
                refreshDelayed();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION);
        // Highest priority, so an ordered broadcast of this action reaches this receiver before
        // lower-priority receivers.
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // The inflated view is kept and reused, so the views are looked up and the click
         // listeners attached only once per fragment instance.
         if (rootView == null) {
             rootView = inflater.inflate(R.layout.fragment_points, container, false);
             initViews();
             initStatusBar();
             noticeLayout.setOnClickListener(this);
             bannerView.setOnClickListener(this);
             Log.i("onCreateView", "onCreateView");
         }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initViews() {
        hongbaoView = (TextView) rootView.findViewById(R.id.tv_hb);
        addCodeView = (TextView) rootView.findViewById(R.id.tv_add_code);
        addCodeView.setOnClickListener(this);
        listViews.add((XListView) rootView.findViewById(R.id.lv_point_activity));
        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_point_notice);
        noticeRedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_notice_red);
        bannerView = (ImageView) rootView.findViewById(R.id.iv_banner);
        noActivityLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_activity);
        noLoginLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_login);
        rankListLayout = (RelativeLayout) rootView.findViewById(R.id.rl_point_ranklis);
        searchInput = (TextView) rootView.findViewById(R.id.et_ponit_search);
        clearSearchButton = (ImageView) rootView.findViewById(R.id.iv_point_search_clear);
        myRankingView = (TextView)rootView.findViewById(R.id.tv_piointmy_raking);
        myNameView = (TextView) rootView.findViewById(R.id.tv_piointmy_name);
        mySquareNameView = (TextView)rootView.findViewById(R.id.tv_piointmy_squaredance_name);
        myIntegralView = (TextView) rootView.findViewById(R.id.tv_piointmy_squaredance_perfect);
        myAppreciateView = (TextView)rootView.findViewById(R.id.tv_piointmy_squaredance_appreciatenum);
        myTopBadge = (ImageView) rootView.findViewById(R.id.iv_piointmy_top);
        myAppreciateIcon = (ImageView) rootView.findViewById(R.id.iv_piointmy_squaredance_appreciate);
        myAvatar = (ShaderImageView)rootView.findViewById(R.id.iv_piointmy_raking);
        coverImage = (ShaderImageView) rootView.findViewById(R.id.iv_point_cover);
        coverText = (TextView) rootView.findViewById(R.id.tv_point_cover);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 10, getResources().getColor(R.color.action_item_bg)));

        // The empty state is the starting panel until a rank list arrives.
        noActivityLayout.setVisibility(View.VISIBLE);
        rankListLayout.setVisibility(View.GONE);


    }

    public void filterActivities(String feature, List<ActivityListInfo> sourceList, List<ActivityListInfo> filteredResult) {
        if (sourceList != null || sourceList.size() > 0) {
            filteredResult.clear();
            for (int i = 0; i < sourceList.size(); i++) {
                if (sourceList.get(i).getName().indexOf(feature) != -1) {
                    filteredResult.add(sourceList.get(i));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!T.hasNetwork()) {
            T.toast("当前没有网络,请检查网络设置");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Main");

        token = SPUtil.getString(getActivity(), "token");
        // A null or empty token means logged out. Only a logged-in user triggers the contact read
        // and rank load.
        if(token!=null && !token.equals("")){
            noLoginLayout.setVisibility(View.GONE);
            noActivityLayout.setVisibility(View.VISIBLE);
            rankListLayout.setVisibility(View.GONE);


            // Without READ_CONTACTS the loading dialog is not shown. The contact read waits for
            // the permission result.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                //这里弹出系统授权框，弹出后将处理结果回调至onRequestPermissionsResult()方法中
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.CALL_PHONE}, 666);
            }else{
                registerContactObserver();
                phoneNumUtil = new GetPhoneNumUtil(mainHandler);
                phoneNumUtil.getPhoneContacts(getActivity());
                // The loading dialog is shown here and is closed by message 144 or 145 or by the
                // rank callbacks.
                loadingDialog = new LoadingDialog(getActivity(), "正在加载中……");
                loadingDialog.show();
            }
            noActivityLayout.setVisibility(View.VISIBLE);
            rankListLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.GONE);
            // 活动列表（可参加、进行中、已结束）取 MainActivity 缓存的 /getactivitylist
            String activityCache = cache.getAsString("/getactivitylist");
            if (activityCache != null) {
                ActivityListData activityData = new Gson().fromJson(activityCache, ActivityListJson.class).getData();
                List<ActivityListInfo> activities = new ArrayList<>(activityData.getWaitlist());
                activities.addAll(activityData.getJoininglist());
                activities.addAll(activityData.getOldjoinlist());
                listViews.get(0).setAdapter(new PointBaseAdapter(this, activities, token));
            }

        }else{
            noLoginLayout.setVisibility(View.VISIBLE);
            noActivityLayout.setVisibility(View.GONE);
            rankListLayout.setVisibility(View.GONE);
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Main");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    private void initStatusBar() {
        StatusBarUtils.setColor(getActivity(), getResources().getColor(R.color.header_bg));
    }

    /**
     * str is passed unchanged to md5IntegralPost along with the IMEI.
     */
    public void loadRankList(String str) {

            Log.i("stopjson",str);

        cache.getAsString("/GetRankGCWList");


        // The dialog is shown only for a logged-in user, since the other paths close it by
        // checking isShow.
        if (token != null && !token.equals("")) {
            loadingDialog = new LoadingDialog(getActivity(), "加载中...");
            loadingDialog.show();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // Page 1 with size 999 fetches the whole ranking in a single request.
        params.put("pagecurrent", 1);
        params.put("pagesize", 999);
        String imei = T.getIMEI();
        XUtil.md5IntegralPost("/GetRankGCWList", params, rankCallback, imei, str);

    }

    /**
     * Shows the list panel, updates the user's row and the stored phone set, then fills the cover
     * from the first entry.
     */
    private void showRankList(MyFriendJson myFriendJson) {
        Log.i("MyFriendJson",myFriendJson.toString());
        if (loadingDialog != null && loadingDialog.isShow) {
            loadingDialog.close();
        }

        noActivityLayout.setVisibility(View.GONE);
        rankListLayout.setVisibility(View.VISIBLE);
        MyFriendJson.DataBean data = myFriendJson.getData();

        List<MyFriendJson.DataBean.ResultBean> result = data.getResult();

            Set<String> strings = new HashSet<String>();
            SPUtil.getSet(x.app(),"PhoneBook",strings);
            SPUtil.getString(x.app(), "userPhonemd5");

        // Each ranked user's md5phone is added to the set, which is then stored under "PhoneBook".
        for (int i = 0; i < result.size(); i++) {

            if(strings.add(result.get(i).getMd5phone())){
                Log.i("isaddMd5phone",result.get(i).getMd5phone());
            }
            // The current user's row is found by comparing the stored userId with the uid turned
            // into a string. The row is then sent to the handler as MSG_MY_RANK.
            if (SPUtil.getString(x.app(), "userId").equals(result.get(i).getUid()+"")) {
                MyFriendJson.DataBean.ResultBean rankResultBean = result.get(i);
                mainHandler.obtainMessage(MSG_MY_RANK, rankResultBean).sendToTarget();
            }
        }

        SPUtil.putSet(x.app(),"PhoneBook",strings);

        PointRecycleAdapter recycleAdapter = new PointRecycleAdapter(result, getActivity());
        recyclerView.setAdapter(recycleAdapter);


        // Entry 0 supplies the cover image, the cover name and the cover portrait.
        String coverUrl = result.get(0).getCover(); //封面
        if (coverUrl != null && !coverUrl.isEmpty()) {
            Picasso.with(getActivity()).load(coverUrl).into(bannerView);
        }
        coverText.setText(result.get(0).getName() + "占领了封面" );

        String coverPortrait = result.get(0).getImg();  //占领封面的头像
        if (coverPortrait != null && !coverPortrait.isEmpty()) {
            Picasso.with(getActivity()).load(coverPortrait).into(coverImage);
        }

        String headImgUrl = SPUtil.getString(x.app(), "headimgurl");  //我的头像
        // A blank or whitespace-only stored URL leaves the avatar unchanged.
        if (headImgUrl != null && headImgUrl.trim().length() != 0) {
            Picasso.with(getActivity()).load(headImgUrl).into(myAvatar);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_point_notice:
                // The notice entry stays disabled for 1000 ms so quick repeated taps cannot open
                // NoticeActivity twice.
                noticeLayout.setEnabled(false);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noticeLayout.setEnabled(true);
                    }
                }, 1000);
                // Logged-out users get the login dialog instead of the screen.
                if(token!=null && !"".equals(token)){
                    Intent intent_notice = new Intent(getActivity(), NoticeActivity.class);
                    context.startActivity(intent_notice);
                }else{
                    showLoginDialog();
                }

                break;

            case R.id.tv_add_code:
                if(token!=null && !token.equals("")){
                    Intent intent = new Intent(getActivity(), AddCodeActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    showLoginDialog();
                }
                break;

            case R.id.iv_point_search_clear:
                searchInput.setText("");
                break;

            case R.id.iv_yicanjia:
                if(token!=null && !token.equals("")){
                    startActivity(new Intent(getActivity(), RankingActivity.class));

                }else{
                    showLoginDialog();
                }
                break;

            case R.id.iv_daishenhe:
                T.toast("活动正在审核中，请耐心等待~");
                break;
        }
    }

    /**
     * Sets needRefresh only after a 300 ms delay on the main handler. It does not reload anything
     * itself.
     */
    public void refreshDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                needRefresh = true;
            }
        }, 300);
    }

    private void showJoinDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("您确定要参加该活动吗?");
        // The positive slot carries the cancel label and only dismisses. The negative slot carries
        // the confirm label and sends the request, so swapping them changes which button posts.
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        // activityId is sent as a string.
                        params.put("AId", activityId + "");
                        String imei = T.getIMEI();
                        XUtil.md5Post("/upnoticestatus", params, joinCallback, imei);

                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 666 is the request code used in onResume and in message 145.
        if(requestCode == 666){
            // READ_CONTACTS is first in the requested array, so index 0 holds its result.
            // CALL_PHONE's result is not checked.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.e(getClass().getSimpleName(), "申请读取联系人权限成功");
                registerContactObserver();

                phoneNumUtil = new GetPhoneNumUtil(mainHandler);
                phoneNumUtil.getPhoneContacts(getActivity());
            }else{
                // On denial the loading dialog is closed here, since no contact read will follow
                // to close it.
                if (loadingDialog != null && loadingDialog.isShow) {
                    loadingDialog.close();
                }
                Log.e(getClass().getSimpleName(), "申请读取联系人权限失败");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请登陆");
        builder.setMessage("您尚未登陆,登陆后可以获取更多权限~");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("马上去登陆GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent_user = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent_user);
            }
        });
        builder.setNegativeButton("我想再看看", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    @Override
    protected void loadData() {

    }

    /**
     * The observer watches raw contacts and their descendants. Its callbacks run on mainHandler's
     * thread.
     */
    private void registerContactObserver() {
        getActivity().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Every change, including one made in another app, clears the phone book cache
                // and reads the contacts again.
                CleanCache.cleanPhoneBook();
                phoneNumUtil = new GetPhoneNumUtil(mainHandler);
                phoneNumUtil.getPhoneContacts(getActivity());
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                // super.onChange has already read the contacts again; a self change reads them
                // once more.
                if(selfChange){
                    CleanCache.cleanPhoneBook();
                    phoneNumUtil = new GetPhoneNumUtil(mainHandler);
                    phoneNumUtil.getPhoneContacts(getActivity());
                }
            }

            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }
        });
    }
}
