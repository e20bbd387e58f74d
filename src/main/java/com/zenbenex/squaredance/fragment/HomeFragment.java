/*
 * Runs the app's home screen: it shows the chosen exercise routine, best scores, step count and
 * wristband connection state, and routes the start, share, alarm and menu taps to other screens.
 * The view is inflated and wired once and then kept in rootView, while values stored through
 * SPUtil ("sportId", "sportname", "token", "Isvideo") are re-read on each resume or activity
 * result. Those stored values are what tie this fragment to the screens it starts. onResume
 * reloads the points reply, which comes from ACache or from the network, and reloads the local
 * action list from the database. It also asks MainActivity's peripheral to connect. The start
 * button chooses its target from the login token, the routine's video flag and whether every
 * action file is present on external storage, and a Bluetooth state receiver is registered in
 * onStart and released in onDestroy.
 */
package com.zenbenex.squaredance.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.activity.AlarmListActivity;
import com.zenbenex.squaredance.activity.BlueToothBraceletActivity;
import com.zenbenex.squaredance.activity.ExpActivity;
import com.zenbenex.squaredance.activity.GetSportListActivity;
import com.zenbenex.squaredance.activity.InfoActivity;
import com.zenbenex.squaredance.activity.LoginActivity;
import com.zenbenex.squaredance.activity.MainActivity;
import com.zenbenex.squaredance.activity.StartSportActivity;
import com.zenbenex.squaredance.activity.NoticeActivity;
import com.zenbenex.squaredance.activity.ProgrammeActivity;
import com.zenbenex.squaredance.activity.SportBicycleActivity;
import com.zenbenex.squaredance.activity.SportListActivity;
import com.zenbenex.squaredance.activity.TeacheOneActivity;
import com.zenbenex.squaredance.activity.VideoViewActivity;
import com.zenbenex.squaredance.bean.ActivityInfo;
import com.zenbenex.squaredance.bean.ActivityJson;
import com.zenbenex.squaredance.bean.NoticeInfo;
import com.zenbenex.squaredance.bean.NoticeJsonInfo;
import com.zenbenex.squaredance.bean.RegisterRequestJson;
import com.zenbenex.squaredance.bean.ScoreInfo;
import com.zenbenex.squaredance.bean.ScoreJson;
import com.zenbenex.squaredance.bean.ScroeDetailInfo;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.bean.SportItemBean;
import com.zenbenex.squaredance.bean.SportJsonInfo;
import com.zenbenex.squaredance.bean.SportLibraryBean;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.db.info.AllSportListDBInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.ui.PopWinMenu;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.FileUtil;
import com.zenbenex.squaredance.utils.InsertUserIntegralUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.zenbenex.squaredance.utils.handle_http.XhttpCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * A single onClick handles every view registered in onCreateView, as well as any other caller that
 * passes one of the ids it switches on; a new clickable view needs both a setOnClickListener call
 * and a case here.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = null;
    /**
     * Overwritten each time onCreateView runs, so it always points at the fragment that most
     * recently built its view; it is public and static so code outside this class can reach public
     * methods such as setStepCount.
     */
    public static HomeFragment instance;
    ImageView imageView;
    RelativeLayout clockLayout;
    ArrayList<String> sportNameList = new ArrayList<String>();
    private RelativeLayout sportNameLayout, startSportLayout, shareLayout,
            selectSportLayout;
    private View rootView;
    private TextView sportNameText, minutesText, secondsText, bikePerfectScoreText,
            heartRateText, mileageText, averageVelocityText, paceText, caloriesText,
            stepCountText, perfectScoreText, bluetoothStatusText;
    private static TextView sportNameView;
    private LineChart lineChart;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private Peripheral bracelet;
    /**
     * A value of 0 means that no routine has been chosen yet, and onCreateView replaces it with
     * 26. The field is refreshed from the stored "sportId" in onResume and onActivityResult, and
     * it is used as a request code and as the keyPlace filter for cached action rows.
     */
    private int sportId = 0;
    private String sportName;
    private String token;
    /**
     * Built as year + zero-based month + day of month, the same formula signCallback uses when it
     * stores "signDate", so the two values can be compared directly.
     */
    private int todayKey;
    /**
     * Starts from the stored "isClean" flag and is set to false each time a start-sport screen is
     * launched from here.
     */
    private boolean isClean;
    /**
     * Loaded from the stored "fperfectscore" value in onResume. Both share paths compare it with
     * 80 to choose between the score sentence and the generic share text.
     */
    private int perfectScore;
    private Context context;
    private int dayCount;
    int dayIndex = 0;
    private DbManager dbManager;
    private List<SportListDBInfo> sportListDbInfos = new ArrayList<SportListDBInfo>();


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Assigned in onCreateView. It holds raw server replies under the request path used as the
     * key: "/getuserintegral" and "/getnoticelist".
     */
    private ACache cache;

    /**
     * Created anew on every onCreateView. sportListCallback closes it on error, on cancel and on
     * finish.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        instance = this;
        loadingDialog = new LoadingDialog(getActivity(), "加载中...");
        // These values are read before the rootView check, so they refresh even when the cached
        // view is reused.
        sportId = SPUtil.getInt(x.app(), "sportId");
        sportName = SPUtil.getString(x.app(), "sportname");

        // context is set in onAttach, which the fragment lifecycle runs before onCreateView, so it
        // is non-null here.
        cache = ACache.get(context.getApplicationContext());

        // The inflated view is kept in a field. When the fragment's view is recreated, the same
        // tree is returned, and the lookups and listener wiring below run only once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            clockLayout = (RelativeLayout) rootView.findViewById(R.id.clock_rl);
            sportNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sportName);
            sportNameText = (TextView) rootView.findViewById(R.id.tv_sportName);

            startSportLayout = (RelativeLayout) rootView.findViewById(R.id.bt_start_sport);
            shareLayout = (RelativeLayout) rootView.findViewById(R.id.ll_share);
            perfectScoreText = (TextView) rootView.findViewById(R.id.tv_perfectscore);
            bikePerfectScoreText = (TextView) rootView.findViewById(R.id.tv_bikeperfectscore);
            selectSportLayout = (RelativeLayout) rootView.findViewById(R.id.rl_home_selectsport);
            bluetoothStatusText = (TextView) rootView.findViewById(R.id.tv_home_bluetooth_isconnect);
            heartRateText = (TextView) rootView.findViewById(R.id.tv_home_heartrate);
            mileageText = (TextView) rootView.findViewById(R.id.tv_home_mileage);
            averageVelocityText = (TextView) rootView.findViewById(R.id.tv_home_averagevelocity);
            paceText = (TextView) rootView.findViewById(R.id.tv_home_pace);
            caloriesText = (TextView) rootView.findViewById(R.id.tv_home_calories);
            lineChart = (LineChart) rootView.findViewById(R.id.linechart_homefragment);
            stepCountText = (TextView) rootView.findViewById(R.id.tv_fragmenthome_walk_accumulated);
            stepCountText.setOnClickListener(this);
            // Shows the bare stored step count, 0 when nothing is stored. setStepCount later
            // replaces it with a prefixed text.
            stepCountText.setText("" + SPUtil.getInt(x.app(), "PhoneSteps", 0));
            startSportLayout.setOnClickListener(this);
            clockLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            sportNameLayout.setOnClickListener(this);
            // dbManager must be set here before onResume runs its selector query, because onResume
            // uses it without a null check.
            dbManager = ((XutilsApplication) x.app()).getDbManager();
            token = SPUtil.getString(getActivity(), "token");

            setStatusBarColor();
            // The flag defaults to true and is cleared before the tutorial starts, so the tutorial
            // opens on the first view creation only, even if that activity is never finished.
            if (SPUtil.getBoolean(x.app(), "teachFirstRun", true)) {
                SPUtil.put(x.app(), "teachFirstRun", false);
                Intent intent = new Intent(getActivity(), TeacheOneActivity.class);
                startActivity(intent);
            }
            this.isClean = SPUtil.getBoolean(x.app(), "isClean");
            // The popup is built once. Its content view dismisses the popup as soon as it loses
            // focus.
            if (popMenu == null) {
                PopMenuClickListener popClickListener = new PopMenuClickListener();
                popMenu = new PopWinMenu(getActivity(), popClickListener
                        , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popMenu.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == false) {
                            popMenu.dismiss();
                        }

                    }
                });

            }
            // Letting the popup take focus is what allows the content view to gain focus, and the
            // focus listener above relies on that to detect when focus is lost.
            popMenu.setFocusable(true);
        }

        // Maps each known routine id to a fixed display name; unknown ids leave the text as it is.
        // Case 0 stores the default id 26 with its name and writes the default action row, but
        // sets no text itself, because onResume later shows the stored name.
        switch (sportId) {
            case 0:
                sportId = 26;
                SPUtil.put(x.app(), "sportId", sportId);
                SPUtil.put(x.app(), "sportname", "广场Style");
                // insertDefaultSport writes the same default id to the "sportId" preference, so
                // the stored id and this field agree.
                insertDefaultSport();
                break;
            case 14:
                sportNameText.setText("第九套广播体操");
                break;
            case 16:
                sportNameText.setText("杨小军办公室六步操(非体感)");
                break;
            case 24:
                sportNameText.setText("第一套戏曲广播体操");
                break;
            case 17:
                sportNameText.setText("杨小军办公室六步操(体感)");
                break;
            case 18:
                sportNameText.setText("第八套广播体操");
                break;
            case 19:
                sportNameText.setText("基础版工间操(新)");
                break;
            case 20:
                sportNameText.setText("强化版工间操");
                break;
            case 21:
                sportNameText.setText("颈部版工间操");
                break;
            case 22:
                sportNameText.setText("肩部版工间操");
                break;
            case 23:
                sportNameText.setText("躯干版工间操");
                break;
            case 26:
                sportNameText.setText("广场Style");
                break;

            default:
                break;
        }

        // Re-read after the switch because case 0 may have just written a new name. An empty or
        // missing name falls back to the default routine name, which is shown and stored.
        sportName = SPUtil.getString(x.app(), "sportname");
        if (sportName == null || sportName.isEmpty() || sportName.equals("")) {
            sportName = "广场Style";
            sportNameText.setText(sportName);
            SPUtil.put(x.app(), "sportname", sportName);
        }

        // Runs only when T.hasNetwork() returns true. The reply may replace the shown and stored
        // routine name with the server's label for the current sportId.
        if (T.hasNetwork()) {
            fetchSportKeyword("5");
        }

        return rootView;
    }

    /**
     * Reads MainActivity's static braceletReady flag and shows one of two fixed status texts.
     */
    public void showBraceletStatus() {
        if (MainActivity.braceletReady) {
            bluetoothStatusText.setText("手环已连接");
        } else {
            bluetoothStatusText.setText("手环未连接");
        }
    }

    /**
     * Only ever writes the not-connected text: when the stored "IsbluetoothConnect" is true, the
     * label keeps whatever it showed before.
     */
    public void showDisconnectedStatus() {
        if (!SPUtil.getBoolean(x.app(), "IsbluetoothConnect", false)) {
            bluetoothStatusText.setText("手环未连接");
        }
    }

    /**
     * The cache key is the request path itself. A cached, non-blank reply is parsed at once
     * without any request; otherwise the path is posted with an empty parameter map, and
     * integralCallback stores the reply under the same key before parsing it.
     */
    private void loadIntegral() {
        final String url = "/getuserintegral";
        String s = cache.getAsString(url);
        if (s == null || s.isEmpty() || "".equals(s.trim())) {
            XUtil.md5Post(url, new HashMap<String, Object>(), integralCallback
                    , T.getIMEI());

        } else {
            handleIntegralResult(s);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page "Main" is timed only while
        // this fragment is resumed.
        MobclickAgent.onPageEnd("Main");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Main");
        if (!T.hasNetwork()) {
            T.toast("当前没有网络,请检查网络设置");
        }
        showDisconnectedStatus();
        // Calendar.MONTH is zero-based (0–11), so the key matches the one signCallback stores only
        // because both use the same unadjusted sum.
        final Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DATE);
        todayKey = y + m + d;
        sportName = SPUtil.getString(x.app(), "sportname");
        sportNameText.setText(sportName);

        if (SPUtil.getInt(x.app(), "signDate") == todayKey) {
        }
        // Re-read on every resume so a login or logout done on another screen is picked up before
        // the token checks below.
        token = SPUtil.getString(getActivity(), "token");

        // Both best-score values default to 0 when nothing is stored, and the dance score is also
        // kept in perfectScore for the share text.
        perfectScore = SPUtil.getInt(x.app(), "fperfectscore", 0);
        bikePerfectScoreText.setText("" + SPUtil.getInt(x.app(), "bicycledata_perfect", 0));

        perfectScoreText.setText("" + perfectScore);

        Log.i("token2", "" + token);
        sportId = SPUtil.getInt(x.app(), "sportId");
        // Points are loaded only when a non-empty token is stored; a logged-out user keeps
        // scoreInfo as it was, which is null if no reply was ever parsed.
        if (token != null && !token.equals("")) {
            loadIntegral();
        }

        // 查询本地数据库中的动作列表
        try {
            // The cached action list is reloaded on each resume. On a DbException the previous
            // list is kept, and the start handler checks for both null and empty before using it.
            sportListDbInfos = dbManager.selector(SportListDBInfo.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Casts the host to MainActivity, so this fragment must be hosted by that activity. A
        // known but disconnected wristband gets a connect call and the not-connected text, while a
        // null peripheral leaves the label untouched.
        bracelet = ((MainActivity) getActivity()).getPeripheral();
        if (bracelet != null) {
            if (!bracelet.isConnected()) {
                bluetoothStatusText.setText("手环未连接");
                bracelet.connect(getActivity());
                Log.i(getClass().getName(), "连接手环");
            } else {
                bluetoothStatusText.setText("手环已连接");
            }
        }

    }

    /**
     * Writes one fixed default action into both action tables. The full-list row is tagged with
     * keyPlace "26", the same key sportListCallback deletes by when sportId is 26, and only that
     * row gets the button text. A DbException is printed and does not stop the loop.
     */
    private void insertDefaultSport() {
        List<SportInfo> sportInfoList = new ArrayList<SportInfo>();
        SportInfo sportInfos = new SportInfo(81, "081广场Style", 1, 1800, 150,
                "https://media.example:830//Resources/action/2017110917434962.jpg",
                "https://media.example:830//Resources/action/2017111311260114.mp4",
                "全身", " ", "立即下载", 0);
        sportInfoList.add(sportInfos);
        for (SportInfo sportInfo : sportInfoList) {
            try {
                SportListDBInfo sportListDBInfo = new SportListDBInfo();
                sportListDBInfo.setId(sportInfo.getId());
                sportListDBInfo.setName(sportInfo.getName());
                sportListDBInfo.setGif(sportInfo.getGif());
                sportListDBInfo.setInterval(sportInfo.getInterval());
                sportListDBInfo.setNum(sportInfo.getNum());
                sportListDBInfo.setPlace(sportInfo.getPlace());
                sportListDBInfo.setPng(sportInfo.getPng());
                sportListDBInfo.setProfiles(sportInfo.getProfiles());
                sportListDBInfo.setType(sportInfo.getType());


                AllSportListDBInfo allSportListDBInfo = new AllSportListDBInfo();
                allSportListDBInfo.setId(sportInfo.getId());
                allSportListDBInfo.setName(sportInfo.getName());
                allSportListDBInfo.setGif(sportInfo.getGif());
                allSportListDBInfo.setInterval(sportInfo.getInterval());
                allSportListDBInfo.setNum(sportInfo.getNum());
                allSportListDBInfo.setPlace(sportInfo.getPlace());
                allSportListDBInfo.setPng(sportInfo.getPng());
                allSportListDBInfo.setProfiles(sportInfo.getProfiles());
                allSportListDBInfo.setType(sportInfo.getType());
                allSportListDBInfo.setBt_text(sportInfo.getBt_text());
                allSportListDBInfo.setKeyPlace("26");

                // Writes the same default id the caller just stored under "sportId".
                SPUtil.put(x.app(), "sportId", 26);

                // The full-list row is saved first. If saving the current-list row then throws,
                // the first row stays in the database.
                dbManager.save(allSportListDBInfo);
                dbManager.save(sportListDBInfo);
                List<SportListDBInfo> list = dbManager.findAll(
                        SportListDBInfo.class);
                if (list != null) {
                    int listSize = list.size();

                }

            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the given Type to the keyword endpoint. For Type "5" it looks for the result whose id
     * equals the current sportId, then shows and stores that result's label as "sportname" and its
     * video flag as "Isvideo", which the start button later reads to choose the video path.
     */
    private void fetchSportKeyword(final String type) {
        Map<String, Object> mapOrder = T.getMap();
        mapOrder.put("Type", type);
        XUtil.md5Post("/GetMovementKeyWord", mapOrder, new XhttpCallBack<SportLibraryBean>() {
            private SportItemBean c;

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(SportLibraryBean result) {

                handleKeywordResponse((SportLibraryBean) result);
            }

            public void handleKeywordResponse(SportLibraryBean result) {
                super.onSuccess(result);
                SportLibraryBean teachInfo = result;
                Log.i("Programmeresult", teachInfo.getData().toString());
                if (teachInfo.getCode() == 200) {
                    List<SportLibraryBean.DataBean.ResultBean> teachInfos = teachInfo.getData().getResult();
                    for (final SportLibraryBean.DataBean.ResultBean resultBean : teachInfos) {
                        // type is this method's argument. onCreateView passes only "5", so every
                        // result is checked against sportId.
                        if ("5".equals(type)) {
                            c = new SportItemBean();
                            if (sportId == resultBean.getId()) {
                                // Each match posts its own update to the handler's queue with no
                                // delay, so the text and the stored values change after this
                                // callback returns; if several results share the id, the last
                                // posted one wins.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        sportNameText.setText(resultBean.getLabel());
                                        SPUtil.put(x.app(), "Isvideo", resultBean.getIsvideo());
                                        SPUtil.put(x.app(), "sportname", resultBean.getLabel());
                                    }
                                }, 0);

                            }
                        }
                    }


                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                super.onError(ex, isOnCallback);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        }, T.getIMEI());


    }

    /**
     * Tints the status bar with the header background color from resources; called once, when the
     * view is first inflated.
     */
    private void setStatusBarColor() {
        StatusBarUtils.setColor(getActivity(),
                getResources().getColor(R.color.header_bg));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity;
    }

    /**
     * Parses a notice reply. With code 200 it reads entry 0 of the result list, so that list must
     * hold at least one entry. An islook of 0 shows the popup's marker and any other value hides
     * it, while code 500 passes the server message to T.toast.
     */
    private void handleNotice(String s) {
        Gson gson = new Gson();
        NoticeJsonInfo noti = gson.fromJson(s, NoticeJsonInfo.class);
        if (noti.getCode() == 200) {
            if (((NoticeInfo) noti.getNoticeDataInfo().getResult().get(0)).getIslook() == 0) {
                popMenu.setViewshow(View.VISIBLE);
            } else {
                popMenu.setViewshow(View.GONE);
            }
        } else if (noti.getCode() == 500) {
            T.toast(noti.getMessage());
        }

    }

    // 检查是否绑定单车设备
    public void checkPairedBicycle() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        String pairedDevicesName = SPUtil.getString(x.app(), "pairedDevicesName");
        boolean isPaired = false;
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                if (deviceName.equals(pairedDevicesName)) {
                    isPaired = true;
                    break;
                }
            }
            if (isPaired) {
                return;
            }
            Intent intent = new Intent(getActivity(), SportBicycleActivity.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent(getActivity(), SportBicycleActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Guards against double registration, since onStart can run many times. onDestroy unregisters
     * only when this flag is set and then clears it.
     */
    private boolean receiverRegistered = false;
    private BluetoothStateReceiver bluetoothReceiver = new BluetoothStateReceiver();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bf_tv:
                // Switches the panel to the dance view: sharing on, the routine selector, step
                // count and dance score shown, and the bike score hidden.
                shareLayout.setEnabled(true);
                selectSportLayout.setVisibility(View.VISIBLE);
                stepCountText.setVisibility(View.VISIBLE);
                perfectScoreText.setVisibility(View.VISIBLE);
                bikePerfectScoreText.setVisibility(View.GONE);

                break;
            case R.id.tv_fragmenthome_walk_accumulated:
                // The popup drops down anchored under the step count view that was tapped.
                popMenu.showAsDropDown(v);
                break;
            case R.id.rl_sportName:
                // The view is disabled for 1000 ms so that a second tap in that window cannot
                // start ProgrammeActivity twice; the same pattern guards clockLayout and
                // shareLayout.
                sportNameLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sportNameLayout.setEnabled(true);
                    }
                }, 1000);
                Intent intentTeache = new Intent(context,
                        ProgrammeActivity.class);
                context.startActivity(intentTeache);
                break;
            case R.id.bt_start_sport:

                // The start button is locked for 2000 ms and re-enabled through the shared
                // handler, covering the time the branches below need to start their activity.
                startSportLayout.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSportLayout.setEnabled(true);
                    }
                }, 2000);

                MainActivity activity = (MainActivity) getActivity();

                // A handshake is sent only when the host already holds a connected peripheral; a
                // missing or disconnected one is dealt with later, in startSportByBracelet.
                if (activity.getPeripheral() != null && activity.getPeripheral().isConnected()) {
                    activity.sendHandshake();
                }
                // Re-read at tap time rather than trusting the field, because a login may have
                // happened since the last resume.
                token = SPUtil.getString(getActivity(), "token");
                Log.i("token", "" + token);
                if (token != null && !"".equals(token)) {
                    // A routine counts as video when sportId is 16 or the stored "Isvideo" is
                    // non-zero. Example: logged in, sportId 18, Isvideo 0, three cached actions
                    // with all files present leads to startSportByBracelet, while the same case
                    // with one file missing opens ProgrammeActivity.
                    if (SPUtil.getInt(x.app(), "sportId") == 16 || SPUtil.getInt(x.app(), "Isvideo") != 0) {
                        if (sportListDbInfos != null && sportListDbInfos.size() != 0) {
                            if (allSportFilesExist()) {
                                Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                                intent.putExtra("sportId", SPUtil.getInt(x.app(), "sportId"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), ProgrammeActivity.class);
                                getActivity().startActivity(intent);
                            }
                        } else {
                            Intent intent1 = new Intent(getActivity(), ProgrammeActivity.class);
                            // When no action is cached, ProgrammeActivity receives the fixed extra
                            // id 19 on this path only; the other ProgrammeActivity launches pass
                            // no id.
                            intent1.putExtra("id", 19);
                            getActivity().startActivity(intent1);
                        }
                    } else {
                        if (sportListDbInfos != null && sportListDbInfos.size() != 0) {
                            if (allSportFilesExist()) {
                                startSportByBracelet(activity);
                            } else {
                                Intent intent = new Intent(getActivity(), ProgrammeActivity.class);
                                getActivity().startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), ProgrammeActivity.class);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // Without a login, a non-video routine with any cached action goes straight to
                    // the wristband flow without checking files. A video routine needs every file
                    // present, and an empty cache opens SportListActivity with the current
                    // sportId.
                    if (sportListDbInfos != null && sportListDbInfos.size() != 0) {
                        if (SPUtil.getInt(x.app(), "sportId") != 16 && SPUtil.getInt(x.app(), "Isvideo") == 0) {
                            startSportByBracelet(activity);
                        } else if (allSportFilesExist()) {
                            startSportByBracelet(activity);
                        } else {
                            Intent programmeIntent = new Intent(getActivity(), ProgrammeActivity.class);
                            getActivity().startActivity(programmeIntent);
                        }
                    } else {
                        Intent selectIntent = new Intent(getActivity(), SportListActivity.class);

                        selectIntent.putExtra("id", SPUtil.getInt(x.app(), "sportId"));
                        getActivity().startActivity(selectIntent);
                    }
                }

                break;

            case R.id.clock_rl:
                // Uses the token field as last refreshed by onResume or the start button; it does
                // not re-read the token at tap time.
                if (token != null && !token.equals("")) {

                    startActivity(new Intent(getActivity(), GetSportListActivity.class));
                } else {
                    clockLayout.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clockLayout.setEnabled(true);
                        }
                    }, 1000);
                    showLoginDialog();
                }

                break;
            case R.id.ll_share:
                // A logged-in user gets the fixed promotional share, which also awards points.
                // Without a login, the score-based share dialog is used.
                if (token != null && !token.equals("")) {
                    shareLayout.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareLayout.setEnabled(true);
                        }
                    }, 1000);
                    showSimpleShare();
                } else {
                    showShareDialog();
                }

                break;

            default:
                break;
        }

    }

    /**
     * With no peripheral or a disconnected one, it opens StartSportActivity with request code 0.
     * With a connected one, it opens the wristband screen with sportId as the request code,
     * passing the stored address when there is one. Both outcomes of the stored
     * "isHaveBluetoothAddress" check build the same intent.
     */
    private void startSportByBracelet(MainActivity activity) {
        if (activity.getPeripheral() == null) {
            Intent intent = new Intent(getActivity(), StartSportActivity.class);
            startActivityForResult(intent, 0);
            isClean = false;
        } else if (!activity.getPeripheral().isConnected()) {
            Intent intent = new Intent(getActivity(), StartSportActivity.class);
            startActivityForResult(intent, 0);
            isClean = false;
        } else {
            String bluetoothAddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
            if (bluetoothAddress == null
                    || bluetoothAddress.length() <= 0 || bluetoothAddress.equals("")) {
                Intent intent = new Intent(getActivity(), BlueToothBraceletActivity.class);
                intent.putExtra("isHaveBluetoothAddress", false);
                startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));

            } else {
                if (SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false)) {
                    Intent intent = new Intent(getActivity(), BlueToothBraceletActivity.class);
                    intent.putExtra("isHaveBluetoothAddress", true);
                    intent.putExtra("BraceletBluetoothAddress", bluetoothAddress);
                    startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));

                } else {
                    Intent intent = new Intent(getActivity(), BlueToothBraceletActivity.class);
                    intent.putExtra("isHaveBluetoothAddress", true);
                    intent.putExtra("BraceletBluetoothAddress", bluetoothAddress);
                    startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));

                }
            }

        }
    }

    /**
     * Takes the first 10 characters of the stored "registertime" with '-' removed, parses both
     * that and today as yyyyMMdd, and divides the millisecond gap by 86,400,000, which still fits
     * in an int. The stored value must have at least 10 characters or substring throws, and a gap
     * of 36 hours gives 1.
     */
    private void computeRegisterDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String toaday = format.format(new Date());
        String registerTime = SPUtil.getString(x.app(), "registertime");
        String formatRegisterdate = registerTime.substring(0, 10).replace("-", "");
        Date d1 = null;
        Date d2 = null;
        SimpleDateFormat data = new SimpleDateFormat("yyyyMMdd");
        try {
            d1 = data.parse(formatRegisterdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            d2 = data.parse(toaday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(d1);
        cal2.setTime(d2);
        long time1 = cal2.getTimeInMillis();
        long time2 = cal1.getTimeInMillis();
        dayCount = (int) ((time1 - time2) / (1000 * 3600 * 24));
        Log.i("dayCount", "" + dayCount);
    }

    /**
     * Every request code is handled the same way. Whatever screen returns, the name and id are
     * re-read from storage, because those screens may have changed them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sportName = SPUtil.getString(x.app(), "sportname");
        sportId = SPUtil.getInt(x.app(), "sportId");
        sportNameText.setText(sportName);

    }

    /**
     * For each cached action it takes the text after the last '/' of the gif path and checks for
     * that file under the external storage directory's "squaredance" folder. For example,
     * "a/b/c.gif" is checked as "squaredance/c.gif", and a path with no '/' uses the whole string.
     * It stops at the first missing file and returns true for an empty list.
     */
    private boolean allSportFilesExist() {

        boolean isSportFileExist = true;
        // The loop counter named x hides the xUtils x class inside this loop body.
        for (int x = 0; x < sportListDbInfos.size(); x++) {
            String sportGifPath = sportListDbInfos.get(x).getGif();
            String gifName = sportGifPath.substring(sportGifPath.lastIndexOf("/") + 1);
            // 判断动作文件是否存在
            String videoFilePath = Environment.getExternalStorageDirectory() + "/squaredance/" + gifName;
            File createDir = new File(videoFilePath);
            if (!createDir.exists()) {
                isSportFileExist = false;
                break;
            } else {
                isSportFileExist = true;
            }
        }
        return isSportFileExist;
    }


    /**
     * Works in milliseconds truncated to int. It subtracts the stored "endTime" from now, converts
     * the result to whole minutes, adds 1 and splits it into groups of 1000 formatted as three
     * digits. Example: a gap of 125,000 ms gives 2 minutes, so 3, shown as "003" and "000". A
     * stored 0 or a negative gap shows "000" twice.
     */
    private void updateCountdown() {

        int endTime = SPUtil.getInt(x.app(), "endTime");
        Log.i("endTime", "" + endTime);
        long d = new Date(System.currentTimeMillis()).getTime();

        int l = new Long(d).intValue();

        Log.i("endTime", "" + l);
        int endTime1 = l - endTime;

        int time = endTime1 / 60000;

        int m5 = time + 1;
        int m1 = m5 % 1000;
        int m2 = (m5 / 1000) % 1000;
        int m3 = (m5 % 1000000000) / 1000000;
        DecimalFormat format = new DecimalFormat("000");
        String mt1 = format.format(m1);
        String mt2 = format.format(m2);
        String mt3 = format.format(m3);
        if (0 == endTime || endTime1 < 0) {

            minutesText.setText("000");
            secondsText.setText("000");
        } else {

            minutesText.setText(mt1);
            secondsText.setText(mt2);

        }
    }


    private PopWinMenu popMenu;

    /**
     * A cancelable dialog. The positive button opens LoginActivity, and the negative button has an
     * empty listener, so it only closes the dialog.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请登陆");
        builder.setMessage("登录才可使用本功能哦~");
        builder.setCancelable(true);
        builder.setPositiveButton("马上去登陆GO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
        builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Holds the innum value from the last integral reply that had code 200.
     */
    private int innum = 0;

    /**
     * Handles the three popup items. The alarm item locks the main clockLayout for one second, not
     * the popup item. The notice item asks for a login when there is no token, and in that case it
     * leaves the popup open behind the dialog.
     */
    class PopMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_pop_clock:
                    clockLayout.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clockLayout.setEnabled(true);
                        }
                    }, 1000);
                    Intent intentClock = new Intent(context,
                            AlarmListActivity.class);
                    context.startActivity(intentClock);
                    popMenu.dismiss();
                    break;
                case R.id.layout_pop_notice:
                    if (token == null || "".equals(token)) {
                        showLoginDialog();
                    } else {
                        Intent intentNotice = new Intent(getActivity(), NoticeActivity.class);
                        context.startActivity(intentNotice);
                        popMenu.dismiss();
                    }

                    break;
                case R.id.layout_pop_experience:
                    openExpPage();
                    popMenu.dismiss();
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Passes the total points from the last parsed reply, or 0 when scoreInfo is still null
     * because no successful integral reply has been seen.
     */
    private void openExpPage() {
        if (scoreInfo == null) {
            Intent intentExp = new Intent(getActivity(), ExpActivity.class);
            intentExp.putExtra("exp", 0);
            startActivity(intentExp);

        } else {
            Intent intentExp = new Intent(getActivity(), ExpActivity.class);
            intentExp.putExtra("exp", scoreInfo.getIntegraltotal());
            startActivity(intentExp);
        }

    }

    /**
     * The image is taken from the cache directory's "shareimg/share80.png", copied from assets on
     * first use; if the copy fails, the path stays null. The text depends on the score: 85 gives
     * the score sentence and 79 gives the generic string. The callback then overrides the share
     * type, text, title and image for four platform names.
     */
    private void showShareDialog() {

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        String p = null;
        File dir = FileUtil.getCacheDir();
        String parentPath = dir.getAbsolutePath() + File.separator + "shareimg";
        String path = parentPath + File.separator + "share80.png";
        File f6 = new File(path);
        if (f6.exists()) {
            p = f6.getAbsolutePath();
        } else {
            boolean ok = FileUtil.copyFileFromAssets(getActivity(),
                    parentPath, "share80.png");
            if (ok) {
                p = f6.getAbsolutePath();
            }
        }
        oks.setImagePath(p);

        oks.setTitle("8H广场舞");
        oks.setImageUrl("http://share.example/icon.png");
        oks.setTitleUrl("http://share.example/gcwdown.html");
        int perfect = perfectScore;
        if (perfect >= 80) {
            oks.setText("本次广场舞" + sportName + "我的综合得分为" + perfect + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
            oks.setComment("本次广场舞" + sportName + "我的综合得分为" + perfect + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
        } else {
            oks.setText(getResources().getString(R.string.sharetext));
            oks.setComment(getResources().getString(R.string.sharetext));
        }

        oks.setUrl("http://share.example/gcwdown.html");
        oks.setSite(getString(R.string.app_name)); // 分享此内容的网站名称
        oks.setSiteUrl("http://share.example/gcwdown.html"); // 分享此内容的网站地址
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, ShareParams params) {
                // Platform names are compared with separate ifs, not else-if, so each name is
                // tested on every call; the names are distinct, so at most one block applies.
                if ("Wechat".equals(platform.getName())) {
                    params.setShareType(4);

                    int perfect = perfectScore;
                    if (perfect >= 80) {
                        params.setText("本次广场舞" + sportName + "我的综合得分为" + perfect + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                    } else {
                        params.setText(getActivity().getResources().getString(R.string.sharetext));
                    }
                    params.setTitle("8H广场舞");
                    params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon));

                }
                //微信朋友圈
                if ("WechatMoments".equals(platform.getName())) {
                    params.setShareType(4);

                    int perfect = perfectScore;
                    if (perfect >= 80) {
                        params.setTitle("本次广场舞" + sportName + "我的综合得分为" + perfect + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                        params.setText(getActivity().getResources().getString(R.string.sharetext));
                    } else {
                        params.setTitle(getActivity().getResources().getString(R.string.sharetext));
                        params.setText(getActivity().getResources().getString(R.string.sharetext));
                    }

                    params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon));


                }
                //微信收藏
                if ("WechatFavorite".equals(platform.getName())) {
                    params.setShareType(4);

                    int perfect = perfectScore;
                    if (perfect >= 80) {
                        params.setText("本次广场舞" + sportName + "我的综合得分为" + perfect + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                    } else {
                        params.setText(getActivity().getResources().getString(R.string.sharetext));
                    }
                    params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                    params.setTitle(getActivity().getResources().getString(R.string.sharetext));

                }
                // This platform gets share type, text and title only; no image data is set here,
                // unlike the three blocks above.
                if ("SinaWeibo".equals(platform.getName())) {

                    params.setShareType(4);
                    int perfect = perfectScore;
                    if (perfect >= 80) {
                        params.setText("本次广场舞" + sportName + "我的综合得分为" + perfect + "，小伙伴们快来“8H广场舞”和我在舞林一决高下吧！");
                    } else {
                        params.setText(getActivity().getResources().getString(R.string.sharetext));
                    }

                    params.setTitle("8H广场舞");


                }
            }
        });

        oks.show(getActivity());


    }

    /**
     * Shares fixed promotional text with the same cached image preparation as showShareDialog.
     * After show returns, a logged-in user is credited through InsertUserIntegralUtil and the
     * cached points reply is removed, so the next loadIntegral goes to the network.
     */
    private void showSimpleShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("8H广场舞");
        String p = null;
        File dir = FileUtil.getCacheDir();
        String parentPath = dir.getAbsolutePath() + File.separator + "shareimg";
        String path = parentPath + File.separator + "share80.png";
        File f6 = new File(path);
        if (f6.exists()) {
            p = f6.getAbsolutePath();
        } else {
            boolean ok = FileUtil.copyFileFromAssets(getActivity(),
                    parentPath, "share80.png");
            if (ok) {
                p = f6.getAbsolutePath();
            }
        }

        oks.setImagePath(p);
        oks.setImageUrl("http://share.example/icon.png");
        oks.setTitleUrl("http://share.example/gcwdown.html");
        oks.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");

        oks.setComment("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
        oks.setUrl("http://share.example/gcwdown.html");
        oks.setSite(getString(R.string.app_name)); // 分享此内容的网站名称
        oks.setSiteUrl("http://share.example/gcwdown.html"); // 分享此内容的网站地址
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, ShareParams params) {
                if ("Wechat".equals(platform.getName())) {
                    params.setShareType(4);
                    params.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
                    params.setTitle("8H广场舞");
                    params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));

                }
                //微信朋友圈
                if ("WechatMoments".equals(platform.getName())) {
                    params.setShareType(4);

                    params.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");


                    params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
                    params.setTitle("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");


                }
                //微信收藏
                if ("WechatFavorite".equals(platform.getName())) {
                    params.setShareType(4);

                    params.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");

                    params.setComment("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");
                    params.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));
                    params.setTitle("8H广场舞");

                }
                if ("SinaWeibo".equals(platform.getName())) {

                    params.setShareType(4);
                    params.setText("我们记录您的每一次运动，评价您的每一个动作；下载“8H广场舞”，响应国家号召，开启您的趣味健身之旅！ ");

                    params.setTitle("8H广场舞");


                }
            }
        });
        oks.show(getActivity());

        // The credit runs as soon as the share UI is opened; it does not wait for the share to
        // complete.
        if (token != null && !token.equals("")) {
            InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);

            cache.remove("/getuserintegral");

        }

    }

    /**
     * BaseFragment's loading hook is left empty here; this fragment loads its data in onCreateView
     * and onResume.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Holds the action list from the most recent successful GetMovementlist reply.
     */
    private List<SportInfo> sportInfos = new ArrayList<>();

    private boolean hasLoaded = false;
    /**
     * Handles fetchSportList's reply. With code 200 it replaces the full-list rows tagged with the
     * current sportId, rebuilds the current-list table only when sportListDbInfos is null, reloads
     * that list and then opens either ProgrammeActivity or StartSportActivity.
     */
    private CommonCallback<String> sportListCallback = new CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }

        public void handleResponse(String result) {
            Log.i("infos", result);
            Gson gson = new Gson();
            SportJsonInfo sportJsonInfo = gson.fromJson(result, SportJsonInfo.class);
            if (sportJsonInfo.getCode() == 200) {
                sportInfos = sportJsonInfo.getSportDataInfo().getSportresult();

                try {
                    // Deletes only rows whose keyPlace equals this sportId, so cached lists for
                    // other routines stay. The new rows get the same tag, so that a later reply
                    // replaces them.
                    dbManager.delete(AllSportListDBInfo.class,
                            WhereBuilder.b("keyPlace", "=", sportId));
                    for (SportInfo sportInfo : sportInfos) {
                        AllSportListDBInfo asdbinfo = new AllSportListDBInfo();

                        asdbinfo.setId(sportInfo.getId());
                        asdbinfo.setName(sportInfo.getName());
                        asdbinfo.setGif(sportInfo.getGif());
                        asdbinfo.setInterval(sportInfo.getInterval());
                        asdbinfo.setNum(sportInfo.getNum());
                        asdbinfo.setPlace(sportInfo.getPlace());
                        asdbinfo.setPng(sportInfo.getPng());
                        asdbinfo.setProfiles(sportInfo.getProfiles());
                        asdbinfo.setType(sportInfo.getType());
                        asdbinfo.setBt_text(sportInfo.getBt_text());
                        asdbinfo.setKeyPlace("" + sportId);
                        asdbinfo.setIsvideo(sportInfo.getIsvideo());
                        dbManager.save(asdbinfo);
                    }

                    try {
                        // When the field already holds a list, even an empty one, the callback
                        // returns here, so neither the table rebuild nor the navigation below
                        // runs.
                        if (sportListDbInfos != null) {
                            return;
                        }

                        List<SportListDBInfo> sportListDbinfo = new ArrayList<SportListDBInfo>();
                        // The converted copy is used only to test for emptiness and for logging;
                        // the save loop below builds its own rows from sportInfos.
                        toSportListDbInfo(sportInfos, sportListDbinfo);
                        Log.i("getSportListDbinfo", "" + sportListDbinfo.toString());
                        if (!sportListDbinfo.isEmpty()) {
                            // All current-list rows are removed before re-saving, so the table
                            // ends up holding exactly the actions from this reply.
                            dbManager.delete(SportListDBInfo.class);
                            for (SportInfo sportInfo : sportInfos) {
                                SportListDBInfo sportListDBInfo = new SportListDBInfo();
                                sportListDBInfo.setId(sportInfo.getId());
                                sportListDBInfo.setName(sportInfo.getName());
                                sportListDBInfo.setGif(sportInfo.getGif());
                                sportListDBInfo.setInterval(sportInfo.getInterval());
                                sportListDBInfo.setNum(sportInfo.getNum());
                                sportListDBInfo.setPlace(sportInfo.getPlace());
                                sportListDBInfo.setPng(sportInfo.getPng());
                                sportListDBInfo.setProfiles(sportInfo.getProfiles());
                                sportListDBInfo.setType(sportInfo.getType());
                                sportListDBInfo.setType(sportInfo.getIsvideo());
                                dbManager.save(sportListDBInfo);
                            }
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                        // A database failure here returns before the list reload and navigation,
                        // so no screen is opened.
                        return;
                    }
                    try {
                        sportListDbInfos = dbManager.selector(SportListDBInfo.class).findAll();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (!allSportFilesExist()) {
                        Intent intentProgramme = new Intent(getActivity(), ProgrammeActivity.class);
                        context.startActivity(intentProgramme);
                    } else {
                        // Needed because allSportFilesExist returns true for an empty list;
                        // without this check an empty reply would start a session with no actions.
                        if (!sportListDbInfos.isEmpty()) {
                            Intent startSportIntent = new Intent(getActivity(), StartSportActivity.class);
                            startActivityForResult(startSportIntent, sportId);
                            isClean = false;
                        }

                    }


                } catch (DbException e) {
                    e.printStackTrace();

                }


            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The loading dialog is closed in onError, onCancelled and onFinished, so it closes
            // however the request ends.
            loadingDialog.close();
        }

        @Override
        public void onCancelled(CancelledException cex) {
            loadingDialog.close();
        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }
    };

    /**
     * Posts the current sportId as "id". The reply goes to sportListCallback, which uses the same
     * sportId field as its keyPlace tag, so changing sportId before the reply arrives tags the
     * rows with the new id.
     */
    private void fetchSportList() {
        String url = "/GetMovementlist";
        Map<String, Object> mapOrder = new HashMap<String, Object>();
        mapOrder.put("id", sportId);
        XUtil.md5Post(url, mapOrder, sportListCallback, T.getIMEI());
    }


    /**
     * Appends one converted row per SportInfo to the list passed in and returns that same list, so
     * a caller can pass an empty list and read either the argument or the result.
     */
    private List<SportListDBInfo> toSportListDbInfo(List<SportInfo> sportInfos,
                                                    List<SportListDBInfo> sportListDBInfos) throws DbException {

        for (SportInfo sportInfo : sportInfos) {
            SportListDBInfo sportListDBInfo = new SportListDBInfo();
            sportListDBInfo.setId(sportInfo.getId());
            sportListDBInfo.setName(sportInfo.getName());
            sportListDBInfo.setGif(sportInfo.getGif());
            sportListDBInfo.setInterval(sportInfo.getInterval());
            sportListDBInfo.setNum(sportInfo.getNum());
            sportListDBInfo.setPlace(sportInfo.getPlace());
            sportListDBInfo.setPng(sportInfo.getPng());
            sportListDBInfo.setProfiles(sportInfo.getProfiles());
            sportListDBInfo.setType(sportInfo.getType());
            sportListDBInfo.setIsvideo(sportInfo.getIsvideo());
            sportListDBInfos.add(sportListDBInfo);
        }
        return sportListDBInfos;

    }

    private ActivityInfo activityInfo;
    /**
     * The data object is stored before the code is checked. With code 200, non-null data opens
     * InfoActivity with activityAid 0 and null data passes a fixed message to T.toast; any other
     * code passes the server's message.
     */
    private CommonCallback<String> activityCallback = new CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }

        public void handleResponse(String result) {
            Gson gson = new Gson();
            ActivityJson activityJson = gson.fromJson(result, ActivityJson.class);
            activityInfo = activityJson.getData();
            if (activityJson.getCode() == 200) {
                if (activityInfo != null) {
                    Intent intent = new Intent(context, InfoActivity.class);
                    intent.putExtra("activityAid", 0);
                    context.startActivity(intent);
                } else {
                    T.toast("您当前没有参加的活动");
                }

            } else {
                T.toast(activityJson.getMessage());
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

    };
    /**
     * Null until the first integral reply with code 200 is parsed; openExpPage falls back to 0
     * points while it is null.
     */
    private ScoreInfo scoreInfo;

    /**
     * Every network reply, successful or not, is cached for 60 seconds by integralCallback, so
     * loadIntegral skips the network within that window.
     */
    private void handleIntegralResult(String s) {

        Gson gson = new Gson();
        ScoreJson result = gson.fromJson(s, ScoreJson.class);
        Log.i("scoreResult", s);
        // Only code 200 updates scoreInfo and innum. Codes 5000 and 5001 pass the server message
        // to T.toast, and other codes leave the state unchanged. A cached reply goes through the
        // same path each time loadIntegral finds it.
        if (result.getCode() == 200) {
            scoreInfo = result.getData();
            innum = scoreInfo.getInnum();
            int eightHcoins = 0;
            List<ScroeDetailInfo> resultScroeDetailInfos = result.getData().getResult();
            for (int i = 0; i < resultScroeDetailInfos.size(); i++) {
                ScroeDetailInfo scroeDetailInfo = resultScroeDetailInfos.get(i);
                if (scroeDetailInfo.getJf() != 0) {
                    eightHcoins += 1;
                }
            }
            List<ScroeDetailInfo> resultScroeDetailInfos1 = result.getData().getResult();
            for (int i = 0; i < resultScroeDetailInfos1.size(); i++) {
                ScroeDetailInfo scroeDetailInfo = resultScroeDetailInfos1.get(i);
                if (scroeDetailInfo.getType() == 2) {

                }
            }
        } else if (result.getCode() == 5000 || result.getCode() == 5001) {
            T.toast(result.getMessage());

        }

    }

    private CommonCallback<String> integralCallback = new CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }

        public void handleResponse(String result) {
            // The key is the same string loadIntegral looks up and showSimpleShare removes; the
            // three must stay in step.
            cache.put("/getuserintegral", result, 1 * 60);
            handleIntegralResult(result);
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }
    };

    private CommonCallback<String> noticeCallback = new CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }

        public void handleResponse(String result) {
            // Notice replies are kept for 60 * 60, ten times the points reply's period, before
            // being handed to handleNotice.
            cache.put("/getnoticelist", result, 60 * 60);
            handleNotice(result);
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }
    };
    private CommonCallback<String> signCallback = new CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleResponse(result);
        }

        public void handleResponse(String result) {
            Calendar c = Calendar.getInstance();
            // DAY_OF_MONTH is the same field as the DATE used in onResume, so this value matches
            // todayKey for the same day.
            int today = c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH);
            RegisterRequestJson regJson = new Gson().fromJson(result, RegisterRequestJson.class);
            Log.i("loginresult", result);
            // Codes 200 and 1013 both count as signed in. Both store today's key and reload
            // points, although loadIntegral will still use a cached reply that is within its cache
            // period.
            if (regJson.getCode() == 200 || regJson.getCode() == 1013) {
                SPUtil.put(x.app(), "signDate", today);
                loadIntegral();

            } else {
                T.toast(regJson.getMessage());
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(CancelledException cex) {

        }
    };

    @Override
    public void onStart() {
        // Registration happens before super.onStart and only once per fragment instance, for six
        // Bluetooth actions, of which only the adapter state change is acted on.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            getActivity().registerReceiver(bluetoothReceiver, filter);
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Scanning is cancelled first; the receiver is then unregistered only if onStart
        // registered it, and the flag is reset.
        BluetoothUtil.cancelScan();
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(bluetoothReceiver);
        }
        super.onDestroy();
    }

    public void setStepCount(String s) {
        // Adds a fixed prefix, unlike the bare number onCreateView shows, so the label format
        // depends on which of the two wrote it last.
        stepCountText.setText("今日步数" + s);
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 设备绑定状态发生改变
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra gives 0, which matches neither STATE_OFF nor STATE_ON, so it
                // falls to the default branch. When Bluetooth turns off, the stored
                // "IsbluetoothConnect" becomes false, so showDisconnectedStatus always shows the
                // not-connected text; the wristband also gets a connect call if one is known.
                int i = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (i) {
                    case BluetoothAdapter.STATE_OFF:
                        T.toast("手机蓝牙已关闭");
                        SPUtil.put(x.app(), "IsbluetoothConnect", false);
                        if (bracelet != null) {
                            bracelet.connect(getActivity());
                        }
                        showDisconnectedStatus();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        T.toast("蓝牙已打开");
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
