/*
 * Shows one dance set's moves and walks the user through downloading their videos, adding the set
 * as the current plan and starting it. The move list comes from the /GetMovementlist request when
 * a network is available; offline it comes from AllSportListDBInfo rows keyed by the set id. A
 * chosen plan is copied into SportListDBInfo rows and into preferences such as "sportId" and
 * "Isvideo". The text of actionButton and formalSportButton acts as the screen's state, and the
 * click handlers branch on that text, so a label change must be matched in every comparison.
 * Videos download one at a time through downloadCallback, which reports to the main-thread handler
 * by message, while the Bluetooth part reconnects a saved bracelet on resume and receives its
 * callbacks through CallbackContext.
 */
package com.zenbenex.squaredance.activity;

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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.XutilsApplication;
import com.zenbenex.squaredance.bean.SportInfo;
import com.zenbenex.squaredance.bean.SportJsonInfo;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.L;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.db.info.AllSportListDBInfo;
import com.zenbenex.squaredance.db.info.SportListDBInfo;
import com.zenbenex.squaredance.inteface.MyProgressCallBack;
import com.zenbenex.squaredance.ui.AnimDownloadProgressButton;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.XUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 运动列表页
 */
public class SportListActivity extends Activity implements CallbackContext {

    /**
     * Moves of the set being shown. The server response replaces it and loadSportsFromDb refills
     * it, and every download check reads it, so its order decides which video is fetched first.
     */
    private List<SportInfo> sportInfos = new ArrayList<SportInfo>();
    private TextView actionButton, formalSportButton, testSportButton;
    private View footerView;
    private String webViewUrl;
    private LoadingDialog loadingDialog;
    private TextView hintView;
    private RelativeLayout backLayout;
    private int pageIndex = 0;
    private DbManager dbManager;
    /**
     * Id of the plan already added, read from the "sportId" preference in onCreate; comparing it
     * with sportId tells whether this set is the current plan.
     */
    private int savedSportId;
    private TextView titleView;
    private ACache cache;
    /**
     * Taken from the "video" intent extra and unboxed in onCreate, so that extra must be present;
     * it is copied into saved rows and into the "Isvideo" preference when a plan is added.
     */
    private int isVideo;
    //当前（传入）的sportId
    private Integer sportId, selectedSportId;
    private ImageView headImage;
    /**
     * Rows of the current plan, loaded from SportListDBInfo in onCreate and handed to the sport
     * screens as a parcelable list; convertToDbInfos rebuilds it in memory when it is empty.
     */
    ArrayList<SportListDBInfo> sportDbInfos = new ArrayList<>();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    private boolean hasSavedBluetoothAddress = false;
    /**
     * Created without a Looper argument, so it runs on the thread that built the activity; the
     * download callback sends messages here so view changes happen on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // Progress keeps the download button visible and unclickable while it shows the
                // percentage held in downloadProgress.
                if (msg.what == MSG_DOWNLOAD_PROGRESS) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setState(1);
                    downloadButton.setProgressText("下载中", downloadProgress);
                    downloadButton.setClickable(false);
                }
                // downloadPending is only set by the delete confirmation. The first branch
                // therefore handles a re-download for an added plan and shows the move list again,
                // and the second follows a first download and offers to add the plan.
                if (msg.what == MSG_DOWNLOAD_DONE) {
                    downloadButton.setVisibility(View.GONE);
                    //如果是更新资源，就直接显示运动入口
                    if (downloadPending) {
                        SportInfo selectedSport = sportInfos.get(0);
                        loadSportsFromDb();
                        actionButton.setVisibility(View.GONE);
                        sportListLayout.setVisibility(View.VISIBLE);
                        actionButton.setEnabled(true);
                        downloadButton.setVisibility(View.GONE);
                        T.toast("已下载完毕");
                        //每次下载完成后，本地缓存文件，立刻删除
                        downloadPending = false;
                        String sd_root = Environment.getExternalStorageDirectory() + "/squaredance/";
                        // Files ending in mp4cache left directly in the squaredance folder are
                        // removed once every video is in place.
                        deleteMp4Caches(sd_root);
                    } else {
                        loadSportsFromDb();
                        actionButton.setText("添加计划");
                        actionButton.setEnabled(true);
                        T.toast("已下载完毕");
                        //每次下载完成后，立刻删除缓存文件
                        String sd_root = Environment.getExternalStorageDirectory() + "/squaredance/";
                        deleteMp4Caches(sd_root);
                        downloadPending = false;
                    }
                }
                // Failure re-enables the button under a label the click handler treats like the
                // initial download label, so the next tap restarts the chain.
                if (msg.what == MSG_DOWNLOAD_FAILED) {
                    actionButton.setText("继续下载");
                    actionButton.setEnabled(true);
                    T.toast("下载失败，请检查网络");
                }
            }
        }
    };
    /**
     * 1 when every move's video file exists, 2 when at least one is missing; recomputed before
     * each attempt to add a plan.
     */
    private int addCheckState = 1;

    private AnimDownloadProgressButton downloadButton;
    /**
     * Static, so it is shared by every instance of this activity; onLoading writes it and the
     * handler reads it when the progress message arrives.
     */
    private static int downloadProgress = 0;
    private static final int MSG_DOWNLOAD_PROGRESS = 1001;
    private static final int MSG_DOWNLOAD_DONE = 1005;
    private static final int MSG_DOWNLOAD_FAILED = 1004;

    /**
     * Chains the downloads. Each success starts the next missing video with this same callback, so
     * only one download runs at a time and the done message is sent once, after the last file
     * exists.
     */
    MyProgressCallBack downloadCallback = new MyProgressCallBack<File>() {

        @Override
        public void onSuccess(File file) {
            super.onSuccess(file);
            // 逐个下载：还有未下载的动作视频就接着下载，全部下完才通知完成
            for (SportInfo sportInfo : sportInfos) {
                if (!isSportDownloaded(sportInfo)) {
                    new XUtil().downloading(sportInfo.getGif(), this);
                    return;
                }
            }
            handler.obtainMessage(MSG_DOWNLOAD_DONE).sendToTarget();
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onLoading(long arg0, long arg1, boolean arg2) {
            super.onLoading(arg0, arg1, arg2);
            Log.i("arg0", arg0 + "");
            Log.i("arg1", arg1 + "");
            // The percentage is arg1 * 100 / arg0, computed in long before the cast; for arg0 =
            // 2000 and arg1 = 500 it gives 50000 / 2000 = 25.
            long num = arg1 * 100;
            int tempProgress = (int) (num / arg0);
            downloadProgress = tempProgress;
            //通知handler更新进度
            handler.obtainMessage(MSG_DOWNLOAD_PROGRESS).sendToTarget();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            super.onError(ex, isOnCallback);
            // There is no retry here; the handler relabels the button so the user can start the
            // chain again from the first entry.
            handler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
        }
    };

    /**
     * Handles the /GetMovementlist response. onFinished closes the loading dialog, and onError
     * falls back to the cached rows for this set.
     */
    private Callback.CommonCallback<String> sportListCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleSportListResult(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            loadingDialog.close();
            T.toast("加载失败，请检查网络");
            loadSportsFromDb();
            // The button was disabled before the request; it is only re-enabled when the cache
            // held moves to act on.
            if (!sportInfos.isEmpty()) {
                actionButton.setEnabled(true);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            loadingDialog.close();
        }

        @Override
        public void onFinished() {
            loadingDialog.close();
        }


        /**
         * 解析运动列表并刷新按钮状态
         */
        public void handleSportListResult(String result) {
            // parse JSON
            Log.i("infos", result);
            // Enables the button whatever the response code. Only a code of 200 replaces
            // sportInfos, so any other code leaves the previous list and labels in place.
            actionButton.setEnabled(true);
            Gson gson = new Gson();
            // Gson maps the body onto SportJsonInfo, and the moves are read from
            // getSportDataInfo().getSportresult().
            SportJsonInfo sportJsonInfo = gson.fromJson(result, SportJsonInfo.class);
            if (sportJsonInfo.getCode() == 200) {
                sportInfos = sportJsonInfo.getSportDataInfo().getSportresult();
                try {
                    // The fresh list is cached under this set's id before any UI work, so a later
                    // offline visit can rebuild it through loadSportsFromDb; a DbException here
                    // skips all the label updates below.
                    saveAllSportsToDb();
                    actionButton.setClickable(true);
                    // Uses the first move's png as the header image, so a 200 response is expected
                    // to carry at least one move.
                    Picasso.with(SportListActivity.this).load(sportInfos.get(0).getPng()).into(headImage);
                    if (isAllDownloaded(sportInfos)) {
                        //如果传过来的sportId和存储的sportId一致，说明已经添加计划
                        if (sportId == savedSportId && !sportDbInfos.isEmpty()) {
                            sportListLayout.setVisibility(View.VISIBLE);
                            formalSportButton.setText("更新视频");
                            actionButton.setText("开始运动");
                            actionButton.setEnabled(true);
                        }
                        //如果传过来的sportId 和 保存的sportId不一致，说明刚从未添加计划的列表，现在要添加
                        else {
                            //确定选择
                            formalSportButton.setText("确定选择");
                            actionButton.setText("添加计划");
                            actionButton.setEnabled(true);
                        }
                    } else {
                        // A missing video outranks the plan state, so the user must download
                        // before adding or starting.
                        actionButton.setText("全部下载");
                        actionButton.setEnabled(true);
                    }
                    try {
                        // Fills sportDbInfos only when nothing was loaded from the database; the
                        // rows are built in memory and not saved.
                        if (sportDbInfos.size() <= 0 || sportDbInfos.isEmpty()) {
                            convertToDbInfos(sportInfos, sportDbInfos);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * Called after the plan has already been written locally. The success path clears cached
     * responses so that screens reading them fetch fresh data.
     */
    private Callback.CommonCallback<String> addPlanCallback = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            handleAddPlanResult(result);
        }

        public void handleAddPlanResult(String r) {
            Log.i("result", r);
            T.toast("添加成功");
            // Drops the cached responses for these three request paths, so the next read of each
            // goes back to the server.
            cache.remove("/GetSportList");
            cache.remove("/getuseractivitylist");
            cache.remove("/getnoticelist");
            // The same id is stored under both "sportId" and "msid".
            SPUtil.put(x.app(), "sportId", sportId);
            SPUtil.put(x.app(), "sportname", sportName);
            SPUtil.put(x.app(), "msid", sportId);
            sportListLayout.setVisibility(View.VISIBLE);
            formalSportButton.setText("更新视频");
            actionButton.setText("开始运动");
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

    private String sportName;
    /**
     * Shown once the plan is added and every file exists; isSportDownloaded hides it whenever a
     * file is missing.
     */
    private LinearLayout sportListLayout;
    /**
     * Set only by the delete confirmation and cleared when a download chain completes.
     */
    private boolean downloadPending = false;

    /**
     * Reads the set id, name, link and video flag from the intent and loads the stored plan rows.
     * It then wires the buttons and either requests the list or, offline, reads it from the cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sprotlist);
        cache = ACache.get(this);
        dbManager = ((XutilsApplication) x.app()).getDbManager();
        titleView = (TextView) findViewById(R.id.tv_sportlist_head);
        // id, webViewUrl, SportName and video are read as serializable extras, and the casts
        // require exactly those types.
        sportId = (Integer) getIntent().getSerializableExtra("id");
        savedSportId = SPUtil.getInt(x.app(), "sportId");
        webViewUrl = (String) getIntent().getSerializableExtra("webViewUrl");
        sportName = (String) getIntent().getSerializableExtra("SportName");
        isVideo = (Integer) getIntent().getSerializableExtra("video");
        try {
            // findAll can return null for an empty table, hence the fallback to a new list; on
            // DbException the field keeps its initial empty list.
            sportDbInfos = (ArrayList<SportListDBInfo>) dbManager.selector(SportListDBInfo.class).findAll();
            if (sportDbInfos == null) {
                sportDbInfos = new ArrayList<>();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        titleView.setText(sportName);
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.show();
        // Closes the dialog after 4 seconds even if the request callbacks have not fired.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.close();
            }
        }, 4000);
        actionButton = (TextView) findViewById(R.id.bt_add_plan);
        sportListLayout = (LinearLayout) findViewById(R.id.linlayout_sportlist_sport);
        testSportButton = (TextView) findViewById(R.id.sportlist_testsport);
        formalSportButton = (TextView) findViewById(R.id.sportlist_formalsport);
        downloadButton = (AnimDownloadProgressButton) findViewById(R.id.iv_sport_List_downloadbtn);
        downloadButton.setVisibility(View.GONE);
        testSportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets other than id 16 whose stored "Isvideo" is 0 go through the bracelet flow;
                // every other set opens the video player in test mode.
                if (sportId != 16 && 0 == SPUtil.getInt(x.app(), "Isvideo")) {
                    Intent intent = new Intent(x.app(), BlueToothBraceletActivity.class);
                    intent.putExtra("test", "test");
                    try {
                        // Rereads the plan rows so the bracelet screen gets what the database
                        // holds now rather than the in-memory copy.
                        sportDbInfos = (ArrayList<SportListDBInfo>) dbManager.selector(SportListDBInfo.class).findAll();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    intent.putParcelableArrayListExtra("sportDbInfos", sportDbInfos);
                    startSportByBluetooth(intent);
                } else {
                    Intent intent = new Intent(x.app(), VideoViewActivity.class);
                    intent.putExtra("test", "test");
                    startActivity(intent);
                }
            }
        });

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // reconnectBluetooth later uses this default adapter to resolve the saved bracelet
        // address.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        formalSportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是更新文件
                if (formalSportButton.getText().equals("更新视频")) {
                    // Deleting needs confirmation first; the dialog flips the screen back to its
                    // download state.
                    showDeleteVideosConfirm();
                }
                //确定选择
                else {
                    // Same download check as addSportPlan: any missing file sets 2 and blocks the
                    // add.
                    addCheckState = 1;
                    for (int i = 0; i < sportInfos.size(); i++) {
                        if (!isSportDownloaded(sportInfos.get(i))) {
                            addCheckState = 2;
                        }
                    }
                    Log.i("keyValue", "" + addCheckState);
                    if (addCheckState == 1) {
                        try {
                            // Deletes every row of the previous plan before saving this set's
                            // moves, so only one plan is stored at a time.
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
                                // Unlike addSportPlan, each row's isvideo flag here comes from the
                                // intent rather than from the move.
                                sportListDBInfo.setIsvideo(isVideo);
                                SPUtil.put(x.app(), "Isvideo", isVideo);
                                dbManager.save(sportListDBInfo);
                            }
                            // The new plan starts from page 0.
                            SPUtil.put(x.app(), "currentPage", 0);
                            SPUtil.put(x.app(), "sportId", sportId);
                            SPUtil.put(x.app(), "sportname", sportName);

                            // With a stored, non-empty token the plan is also registered on the
                            // server, and the UI switches in addPlanCallback; without a token the
                            // switch happens here.
                            String s = SPUtil.getString(x.app(), "token");
                            if (s != null && !s.equals("")) {
                                Map<String, Object> paramMap = new HashMap<>();
                                paramMap.put("msid", "" + String.valueOf(sportId));
                                //发送添加请求
                                XUtil.md5Post("/InsertUserMovementStore", paramMap, addPlanCallback, T.getIMEI());
                            } else {
                                T.toast("添加成功");
                                actionButton.setText("开始运动");
                                actionButton.setEnabled(true);
                                sportListLayout.setVisibility(View.VISIBLE);
                                formalSportButton.setText("更新视频");
                            }
                            Intent intent = new Intent();
                            // Result code 100 is set for the activity that launched this screen.
                            setResult(100, intent);

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        T.toast("下载所有动作才能添加哦~");
                        actionButton.setText("全部下载");
                    }

                }
            }
        });
        initFooterView();
        setStatusBarColor();
        // The button stays disabled until the list response arrives.
        if (T.hasNetwork()) {
            actionButton.setEnabled(false);
            requestSportList();
        } else {
            loadSportsFromDb();
        }
        // Only sees moves already in sportInfos at this point, such as those loaded from the
        // database in the offline branch; any entry whose bt_text is the download label forces the
        // download state.
        for (int i = 0; i < sportInfos.size(); i++) {
            if (sportInfos.get(i).getBt_text().equals("立即下载")) {
                addCheckState = 2;
                actionButton.setText("全部下载");
            }
        }
        headImage = (ImageView) findViewById(R.id.imgview_sportlist_head);
        // 点头图看本套舞的介绍网页，点“动作说明”看当前计划的动作图解
        headImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SportListActivity.this, SportExplainWebActivity.class).putExtra("webViewUrl", webViewUrl));
            }
        });
        // The instructions page is opened without extras, unlike the header link, which passes
        // webViewUrl.
        findViewById(R.id.sportlist_instructions).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SportListActivity.this, SportInstructionsActivity.class));
            }
        });
    }

    /**
     * Rebuilds sportInfos from cached rows whose keyPlace equals the set id as text; for example,
     * id 7 matches keyPlace "7". When findAll returns null, the list stays empty and the labels
     * are left untouched.
     */
    private void loadSportsFromDb() {
        sportInfos.clear();
        try {
            List<AllSportListDBInfo> allSportListDBInfos = dbManager.findAll(AllSportListDBInfo.class);
            SportInfo sportInfo;
            if (allSportListDBInfos != null) {
                for (AllSportListDBInfo a : allSportListDBInfos) {
                    if (a.getKeyPlace().equals(sportId.toString())) {
                        sportInfo = new SportInfo(a.getId(),
                                a.getName(), a.getType(), a.getInterval(),
                                a.getNum(), a.getPng(),
                                a.getGif(), a.getPlace(), a.getProfiles(),
                                a.getBt_text(), a.getIsvideo());
                        sportInfos.add(sportInfo);
                    }
                }

                try {
                    if (sportDbInfos.size() <= 0 || sportDbInfos.isEmpty()) {
                        convertToDbInfos(sportInfos, sportDbInfos);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }


                // The start state is set only for the current plan with every file present;
                // otherwise the labels stay as other code set them.
                if (sportId == savedSportId && isAllDownloaded(sportInfos)) {
                    sportListLayout.setVisibility(View.VISIBLE);
                    formalSportButton.setText("更新视频");
                    actionButton.setText("开始运动");
                    actionButton.setEnabled(true);
                }
                // Posted to the handler so that Picasso loads after the current pass; nothing
                // loads when no rows matched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!sportInfos.isEmpty()) {
                            Picasso.with(SportListActivity.this).load(sportInfos.get(0).getPng()).into(headImage);
                        }
                    }
                });

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the set id as text, and sportListCallback handles the response.
     */
    private void requestSportList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", "" + sportId);
        XUtil.md5Post("/GetMovementlist", params, sportListCallback, T.getIMEI());
    }


    /**
     * Wires the back button and installs the action button's click handler, which branches on the
     * button's current text.
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_sportlist, null);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SportListActivity.this.finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            long clickTime = 0;
            private boolean isBusy = false;

            @Override
            public void onClick(View v) {
                // Start opens StartSportActivity for bracelet sets (id other than 16 with stored
                // Isvideo 0) or the video player otherwise, then closes this screen.
                if (actionButton.getText().equals("开始运动")) {
                    if (sportId != 16 && 0 == SPUtil.getInt(x.app(), "Isvideo")) {
                        Intent intent = new Intent(x.app(), StartSportActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(x.app(), VideoViewActivity.class);
                        startActivity(intent);
                    }

                    finish();
                } else if (actionButton.getText().equals("添加计划")) {
                    addSportPlan();
                } else if (actionButton.getText().equals("全部下载") || actionButton.getText().equals("继续下载")) {
                    // Disabled so that a second tap cannot start a parallel chain; the handler
                    // re-enables it on done or failure. Reading entry 0 needs a non-empty list.
                    actionButton.setEnabled(false);
                    T.toast("正在下载，请稍后……");
                    // The first entry's video is fetched here; downloadCallback fetches the
                    // missing ones after it, one by one, and sends the done message at the end.
                    String id = sportInfos.get(0).getGif();
                    new XUtil().downloading(id, downloadCallback);


                }

            }

            // Adds the set as the current plan only when every move's video file exists. It
            // replaces all SportListDBInfo rows with this set's moves, stores the plan
            // preferences, then registers the plan on the server when a token is saved.
            private void addSportPlan() {
                addCheckState = 1;
                for (int i = 0; i < sportInfos.size(); i++) {
                    if (!isSportDownloaded(sportInfos.get(i))) {
                        addCheckState = 2;
                    }

                }
                Log.i("keyValue", "" + addCheckState);
                if (addCheckState == 1) {

                    try {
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
                            sportListDBInfo.setIsvideo(sportInfo.getIsvideo());
                            // Isvideo is written on each pass and once more after the loop, each
                            // time with the intent's value.
                            SPUtil.put(x.app(), "Isvideo", isVideo);
                            dbManager.save(sportListDBInfo);
                        }

                        SPUtil.put(x.app(), "Isvideo", isVideo);
                        SPUtil.put(x.app(), "currentPage", 0);
                        SPUtil.put(x.app(), "sportId", sportId);
                        SPUtil.put(x.app(), "sportname", sportName);
                        String s = SPUtil.getString(x.app(), "token");
                        if (s != null && !s.equals("")) {
                            Map<String, Object> paramMap = new HashMap<>();
                            paramMap.put("msid", "" + String.valueOf(sportId));
                            XUtil.md5Post("/InsertUserMovementStore", paramMap, addPlanCallback, T.getIMEI());
                        } else {
                            T.toast("添加成功");
                            actionButton.setText("开始运动");
                            actionButton.setEnabled(true);
                            sportListLayout.setVisibility(View.VISIBLE);
                            formalSportButton.setText("更新视频");
                        }
                        Intent intent = new Intent();
                        setResult(100, intent);

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    T.toast("下载所有动作才能添加哦~");
                    actionButton.setText("全部下载");
                }
            }

        });
    }


    /**
     * Returns false for an empty list and stops at the first missing file; because
     * isSportDownloaded changes views for a missing file, this check also switches the screen to
     * its download state.
     */
    private boolean isAllDownloaded(List<SportInfo> sportInfos) {
        boolean isAllDownloaded = false;
        for (int i = 0; i < sportInfos.size(); i++) {
            if (isSportDownloaded(sportInfos.get(i))) {
                isAllDownloaded = true;
            } else {
                isAllDownloaded = false;
                return isAllDownloaded;
            }
        }
        return isAllDownloaded;

    }

    /**
     * Non-cancelable notice with a single button that only dismisses it.
     */
    private void showComingSoonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("此功能正在返回地球的途中~");
        builder.setCancelable(false);
        builder.setNegativeButton("朕知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Replaces this set's cached rows by deleting those whose keyPlace is the set id, then saving
     * one row per move tagged with that id and the intent's video flag. Rows of other sets are
     * left alone, so several sets can be cached side by side. DbException goes to the caller.
     */
    private void saveAllSportsToDb() throws DbException {
        dbManager.delete(AllSportListDBInfo.class, WhereBuilder.b("keyPlace", "=", sportId.toString()));
        for (SportInfo sportInfo : sportInfos) {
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
            allSportListDBInfo.setKeyPlace(sportId.toString());
            allSportListDBInfo.setIsvideo(isVideo);
            dbManager.save(allSportListDBInfo);
        }
    }

    private void setStatusBarColor() {
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
    }

    /**
     * Tries to reach the saved bracelet on every resume, before the page-start analytics event.
     */
    @Override
    public void onResume() {
        reconnectBluetooth();
        super.onResume();
        MobclickAgent.onPageStart("SportList");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SportList");
    }

    /**
     * 判断该动作的视频文件是否已下载，未下载时显示“全部下载”按钮
     */
    private boolean isSportDownloaded(SportInfo sportInfo) {
        boolean isDownloaded = false;
        // The local name is the part of the gif path after the last '/', so "sets/a12.mp4" maps to
        // squaredance/a12.mp4 on external storage; a path with no '/' is used whole, since -1 + 1
        // is 0.
        String id = sportInfo.getGif();
        String sportName = id.substring(id.lastIndexOf("/") + 1);
        String sd_root = Environment.getExternalStorageDirectory() + "/squaredance/" + sportName;
        File file = new File(sd_root);
        if (file.exists()) {
            isDownloaded = true;
        } else {
            // A missing file also hides the move list and shows the download label, so every check
            // has this view side effect.
            sportListLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("全部下载");
            isDownloaded = false;
        }
        return isDownloaded;
    }

    /**
     * Sets the list's height to the summed measured height of every item plus one divider between
     * each pair, so every row shows inside a scrolling parent. Example: 3 items of 120 px with a 2
     * px divider give 360 + 2 × 2 = 364.
     */
    public void fitListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            // A fresh item view is built for each index, with no recycled view passed in.
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // 将获取到的整个列表的高度存储

        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // 设置ListView的布局参数
        listView.setLayoutParams(params);
    }

    /**
     * Clears the target list and fills it with one SportListDBInfo per move, using the intent's
     * video flag. Nothing is written to the database, and the method returns the same list it was
     * given.
     */
    private List<SportListDBInfo> convertToDbInfos(List<SportInfo> sportInfos, List<SportListDBInfo> sportDbInfos) throws DbException {
        if (!sportDbInfos.isEmpty()) {
            sportDbInfos.clear();
        }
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
            sportListDBInfo.setIsvideo(isVideo);
            sportDbInfos.add(sportListDBInfo);
        }
        return sportDbInfos;
    }

    /**
     * Deletes files directly inside path whose names end in mp4cache; subfolders are not searched.
     */
    public void deleteMp4Caches(String path) {
        String filename = path.split("/")[path.split("/").length - 1];
        File dir = new File(path);
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.getName().endsWith("mp4cache")) {
                file.delete();
            }
        }
    }

    /**
     * 手环已连接时按是否保存了手环地址进入运动页，未连接时直接开始运动
     */
    private void startSportByBluetooth(Intent intent) {
        // When the stored connection flag is true, the bracelet screen is started for a result
        // with the stored plan id as request code. Otherwise StartSportActivity is started with
        // the stored plan rows and request code 0.
        boolean isBluetoothOpened = SPUtil.getBoolean(x.app(), "IsbluetoothConnect", false);
        if (isBluetoothOpened) {
            String address = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
            if (address == null || address.length() <= 0 || address.equals("")) {
                intent.putExtra("isHaveBluetoothAddress", false);
                //requestCode 即当前选择的运动ID
                startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));
            } else {
                boolean isBinded = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
                if (isBinded) {
                    intent.putExtra("isHaveBluetoothAddress", true);
                    intent.putExtra("BraceletBluetoothAddress", "BraceletBluetoothAddress");
                    startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));
                } else {
                    intent.putExtra("isHaveBluetoothAddress", true);
                    intent.putExtra("BraceletBluetoothAddress", "BraceletBluetoothAddress");
                    startActivityForResult(intent, SPUtil.getInt(x.app(), "sportId"));
                }
            }
        } else {
            Intent intentStartSport = new Intent(x.app(), StartSportActivity.class);
            intentStartSport.putExtra("test", "test");
            try {
                sportDbInfos = (ArrayList<SportListDBInfo>) dbManager.selector(SportListDBInfo.class).findAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
            intentStartSport.putParcelableArrayListExtra("sportDbInfos", sportDbInfos);
            startActivityForResult(intentStartSport, 0);
        }
    }

    @Override
    public void updateRssi(String address, int rssi) {
    }

    /**
     * Sets the shared MainActivity flag through the handler; the disconnect callback writes it
     * directly and also clears the stored connection flag.
     */
    @Override
    public void onConnectedCallBack(String address) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.bluetoothConnected = true;
            }
        });
    }

    @Override
    public void onDisConnectedCallBack(String address) {
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        MainActivity.bluetoothConnected = false;
    }

    @Override
    public void onNotify(String address, int charac, byte[] value) {

    }

    @Override
    public void dyk(String address, byte[] value) {

    }

    @Override
    public void sendHistory(String address, int datasize, List<byte[]> historyValue) {

    }

    /**
     * Only handles replies whose first byte is 0x21, the value of ERROR_RESPONSE_HEAD. Byte 4
     * holds the return code, which indexes errorMessages, so the reply must be at least 5 bytes
     * long and the code must be 0 to 16. Code 0 is the first entry and marks the bracelet
     * connected in preferences.
     */
    @Override
    public void onDeviceMessage(String address, byte[] value) {
        if (0x21 == value[0]) {
            byte k = value[4];
            L.i("蓝牙错误", "0x" + Integer.toHexString(value[1])
                    + " 错误指令: 0x" + Integer.toHexString(k) + ":" + errorMessages[k]);

            if (k == 0) {
                SPUtil.put(x.app(), "IsbluetoothConnect", true);
            }
        }
    }

    @Override
    public void onSendImageAndFontsResult(int i, int i1, int i2) {

    }

    /*
     * 返回码对应的消息
     * */
    public static final String[] errorMessages = {"登录成功",
            "版本号不正确，此协议只接受1",
            "长度信息和命令要求不匹配",
            "类型信息和命令要求不匹配",
            "命令不存在",
            "序列号不正常",
            "设备已经被绑定",
            "绑定信息和设备内部不匹配，无法删除绑定",
            "登录信息和设备内部不匹配，无法登录",
            "还没有登录，先登录先",
            "指令不支持，很多指令是设备发出去的，并不能接收，参考具体指令介绍",
            "指针移动失败，一般命令格式不对或者是指针已经移动到最末尾位置",
            "包数据不完整",
            "Data 不正确",
            "Param 不正确",
            "内存不够",
            "指令内部返回，不走标准返回模式"};
    /**
     * Same value as the literal that onDeviceMessage compares with the first reply byte.
     */
    public static final int ERROR_RESPONSE_HEAD = 0x21;

    /**
     * Registered in onStart and unregistered in onDestroy; receiverRegistered prevents a second
     * registration when onStart runs again.
     */
    private BluetoothStateReceiver bluetoothStateReceiver = new BluetoothStateReceiver();
    private boolean receiverRegistered = false;

    /**
     * The filter also lists discovery, bonding, scan mode and pairing actions, but only adapter
     * state changes are acted on here.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 蓝牙设备的状态改变
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                    // Adapter on sets the shared flag and sends the bracelet command after 1000
                    // ms; sendBraceletCommand does nothing while peripheral is null.
                    case BluetoothAdapter.STATE_ON:
                        MainActivity.bluetoothConnected = true;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                sendBraceletCommand();
                            }
                        }, 1000);

                        break;
                    // Adapter off clears both the stored and the shared connection flags.
                    case BluetoothAdapter.STATE_OFF:
                        SPUtil.put(x.app(), "IsbluetoothConnect", false);
                        MainActivity.bluetoothConnected = false;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * When the "isHaveBluetoothAddress" preference is set and an address is saved, builds a
     * Peripheral for that address and registers this activity for its callbacks. It then connects
     * if needed, or marks the flag and sends the command at once if already connected. A
     * peripheral from an earlier resume is reused when no address is saved.
     */
    private void reconnectBluetooth() {
        hasSavedBluetoothAddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);
        if (hasSavedBluetoothAddress) {
            String bluetoothAddress = SPUtil.getString(x.app(), "BraceletBluetoothAddress");
            if (bluetoothAddress.isEmpty() || bluetoothAddress.equals("") || bluetoothAddress.length() <= 0) {
            } else {
                // getRemoteDevice needs a valid address string; the checks above skip this step
                // when the saved address is empty.
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothAddress);
                peripheral = Peripheral.getInstance(bluetoothDevice, false);
                peripheral.setOnCallbackListent(this);
            }
        }
        if (peripheral != null) {
            if (!peripheral.isConnected()) {
                peripheral.connect(this);
            } else {
                MainActivity.bluetoothConnected = true;
                sendBraceletCommand();
            }
        }
    }

    /**
     * Set only by reconnectBluetooth; sendBraceletCommand and onDestroy check it for null first.
     */
    public Peripheral peripheral;

    /**
     * Writes a 16-byte payload with command 0x24 through peripheral.write, passing the length
     * first.
     */
    public void sendBraceletCommand() {
        if (peripheral != null) {
            // 手环登录密钥
            byte[] requestBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            peripheral.write(requestBytes.length, 0x24, requestBytes);
        }
    }

    /**
     * Registers the receiver before the superclass start, once per activity instance.
     */
    @Override
    protected void onStart() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            intent.addAction(BluetoothDevice.ACTION_FOUND);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            this.registerReceiver(bluetoothStateReceiver, intent);
        }
        super.onStart();
    }

    /**
     * Unregisters the receiver only if onStart registered it and disconnects the bracelet if it is
     * connected, both before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (receiverRegistered) {
            receiverRegistered = false;
            this.unregisterReceiver(bluetoothStateReceiver);
        }
        if (peripheral != null && peripheral.isConnected()) {
            peripheral.disconnect();
        }
        super.onDestroy();
    }

    /**
     * On confirm, deletes the video file of each move that has one and puts the screen back into
     * its download state with downloadPending set, so the next completed chain takes the
     * re-download branch in the handler. Cancel does nothing.
     */
    private void showDeleteVideosConfirm() {
        //显示一个对话框，提示删除当前计划的视频
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("将删除本套工间操的视频");
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                for (int j = 0; j < sportInfos.size(); j++) {
                    String id = sportInfos.get(j).getGif();
                    String sportName = id.substring(id.lastIndexOf("/") + 1);
                    String sd_root = Environment.getExternalStorageDirectory() + "/squaredance/" + sportName;

                    File file = new File(sd_root);
                    // Only existing files change the state; if none existed, the labels are left
                    // as they were.
                    if (file.exists()) {
                        file.delete();
                        addCheckState = 2;
                        sportListLayout.setVisibility(View.GONE);
                        actionButton.setText("全部下载");
                        actionButton.setVisibility(View.VISIBLE);
                        downloadPending = true;
                    }
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }
}
