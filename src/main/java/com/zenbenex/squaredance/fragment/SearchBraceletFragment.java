/*
 * Scans for nearby Bluetooth devices whose advertised name starts with "B2", lists them, and
 * connects to the one the user taps, then completes a handshake and a time sync. onResume unbonds
 * any paired B2 devices and starts a scan through BLEManager, whose listener fills `devices` and
 * switches between the found and finding layouts. onItemClick stops the scan, connects a
 * Peripheral and registers this fragment as its CallbackContext; onConnectedCallBack sends the
 * handshake and onDeviceMessage acts on the bracelet's 0x21 replies. Every view update from
 * callbacks is posted to the main-looper handler, whose pending tasks are all cleared on success
 * and in onDestroy.
 */
package com.zenbenex.squaredance.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.activity.BlueToothBraceletActivity;
import com.zenbenex.squaredance.adapter.SearchBraceletAdapter;
import com.zenbenex.squaredance.ble.central.BLEManager;
import com.zenbenex.squaredance.ble.central.BluetoothDeviceBean;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.L;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.ble.listener.ScanListener;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xutils.x;

/**
 * 手环搜索页面显示
 */
public class SearchBraceletFragment extends Fragment implements
        DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, CallbackContext {

    //当前选中的设备
    public static BluetoothDevice selectedDevice;
    public static final String DEVICES = "Devices";


    /**
     * Compared against the first byte of each message in onDeviceMessage; that branch currently
     * takes no action.
     */
    private static final int MODE_TWO = 2;
    // 请求定位权限的编号
    private static final int REQUEST_LOCATION_PERMISSION = 0x37;
    /**
     * Assigned only in onItemClick, so sendHandshake and syncTime can be used only after a device
     * row has been tapped.
     */
    private Peripheral peripheral;
    /**
     * Also compared against the first byte of a device message, in a branch with no action.
     */
    private static final int MODE_EIGHTY_FIVE = 85;

    private BluetoothAdapter bluetoothAdapter;
    private BLEManager bleManager;
    private ListView deviceList;
    /**
     * 搜索正在加载中的dialog
     */
    private LoadingDialog searchingDialog;
    /**
     * 连接正在加载中的dialog
     */
    private LoadingDialog connectingDialog;
    /**
     * 显示 返回 ,scan(查找按钮)
     */
    private RelativeLayout backLayout;
    private TextView scanButton;
    /**
     * Row index of the last tapped device, or -1 before any tap.
     */
    private int selectedPosition = -1;

    private FragmentManager fragmentManager;
    private SearchBraceletAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared by startSearch and indexed by row
     * position in onItemClick, so rows and entries must stay in the same order.
     */
    private ArrayList<BluetoothDeviceBean> devices = new ArrayList<BluetoothDeviceBean>();
    private boolean flagM = false;

    private ImageView statusImage;
    private RelativeLayout findingLayout;
    private RelativeLayout foundLayout;
    private TextView findingTitle;
    private TextView findingInstruction;
    /**
     * Set true by startSearch and by each scan result, and false when the scan ends or stopSearch
     * runs; stopSearch calls bleManager.stopScan only while this is true.
     */
    private boolean scanning = false;
    //显示点击连接的手环信息(名字和地址)
    private RelativeLayout connectedDeviceLayout;
    //显示已连接
    private TextView connectedStatus;
    //显示连接手环的名称
    private TextView connectedDeviceName;

    /**
     * Host activity, cast in onCreate; initViews reads it, which relies on onCreate running before
     * onCreateView.
     */
    private BlueToothBraceletActivity braceletActivity;
    /**
     * Name and address of the bracelet the activity already reports as connected; both stay null
     * when it reports no connection at fragment creation.
     */
    private String bindName;
    private String bindAddress;

    /**
     * Bound to the main looper so runnables posted from scan and BLE callbacks touch views on the
     * UI thread; it also holds the dialog and connection timeouts.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment hides the device list too, and showing it restores the list.
        if (hidden) {
            deviceList.setVisibility(View.GONE);
        } else {
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the host activity to portrait while this fragment exists.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bleManager = new BLEManager(getActivity());
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        braceletActivity = (BlueToothBraceletActivity) getActivity();
        //获取已连接手环的名字和蓝牙地址
        if (braceletActivity.isBluetoothConnected()){
            bindName = braceletActivity.getPairedDevicesName();
            bindAddress = braceletActivity.getPairedDevicesAddress();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound first because the adapter and listeners below need deviceList.
        View contentView = inflater.inflate(R.layout.fragment_search_bracelet, container, false);
        initViews(contentView);
        adapter = new SearchBraceletAdapter(getActivity(), devices);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(this);
        // On API 23 and later, BLE scan results need a location permission at runtime; the answer
        // arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
                // Shows the literal method name as a toast when the system says a rationale should
                // be given.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(getActivity(), "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * 开启日志并设置扫描结果的回调
         */
        L.isDebug = true;
        // callbackType 0 is treated as one scan result; any other value is treated as the end of
        // the scan.
        bleManager.setScanListener(new ScanListener() {
            @Override
            public void onScanResult(int callbackType, BluetoothDevice result, int rssi, byte[] scanRecord, String devicesUUID) {
                if(callbackType ==0 ){
                    scanning = true;
                    // Devices reporting no name are logged but neither listed nor allowed to close
                    // the searching dialog.
                    if (result.getName() != null) {
                        dismissSearchingDialog();
                        // indexOf(...) == 0 is a prefix test: "B2-Band" matches, while "XB2" and
                        // "b2" do not.
                        if (result.getName().indexOf("B2") == 0) {
                                 // A B2 device that is already bonded is unbonded as soon as it is
                                 // seen, so a pairing left over from an earlier session is
                                 // removed.
                                 if(result.getBondState() == BluetoothDevice.BOND_BONDED){
                                     try {
                                         removeBond(result.getClass(),result);
                                    } catch (Exception e) {
                                         e.printStackTrace();
                                   }
                             }
                         }
                        // A bean is built for every named device, but only B2 devices with a new
                        // address reach the list.
                        BluetoothDeviceBean bean = new BluetoothDeviceBean();
                        bean.setBluetoothDevice(result);
                        bean.setRssi(rssi);
                        bean.setConnected(false);
                        // 显示已找到设备后面文字提示
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so the layout swap runs on the UI thread, whatever thread
                                // delivers scan results.
                                foundLayout.setVisibility(View.VISIBLE);
                                findingLayout.setVisibility(View.GONE);
                            }
                        });
                        // The scanner reports the same device many times. Only the first report
                        // per address of a B2 bracelet is kept, so later RSSI values are not shown.
                        if (result.getName().indexOf("B2") == 0 && !containsDevice(result)) {
                            devices.add(bean);
                        }
                        // Called for every named result, including ones that were not added.
                        adapter.notifyDataSetChanged();
                    }
                    Log.i("bleDevice", "找到了device:" + result.getName() + " Rssi : " + rssi + "Address : "+result.getAddress() +
                            ",uuid:" + devicesUUID);
                }else{

                    //搜索结束
                    dismissSearchingDialog();
                    // End of scan; stopSearch will no longer call stopScan after this.
                    scanning =false;
                    // When at least one device was found, the posted runnable changes nothing,
                    // leaving the found layout as it is.
                    if(devices.size()>0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHidden()){

                                }
                            }
                        });
                    }else{
                        // No device was listed: show the empty-search image, the checklist of
                        // causes, and enable a retry button.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHidden()){
                                    // Only the image change depends on visibility; the text and
                                    // button updates run even while the fragment is hidden.
                                    statusImage.setBackgroundResource(R.drawable.blue_tooth_search_none);
                                }
                                foundLayout.setVisibility(View.GONE);
                                findingLayout.setVisibility(View.VISIBLE);
                                findingTitle.setText("未找到任何蓝牙设备");
                                findingInstruction.setText("●请确认蓝牙手环已开启\r\n●请确认蓝牙手环在手机附近\r\n●请确认手机蓝牙已开启\r\n");
                                scanButton.setEnabled(true);
                                scanButton.setText("重新搜索");
                                scanButton.setVisibility(View.VISIBLE);
                                T.toast("未搜索到设备，请重新搜索");
                            }
                        });

                    }
                }
            }
        });
        return contentView;
    }




    /**
     * 判断列表中是否已有相同地址的设备
     * @param device 扫描到的设备
     */
    private boolean containsDevice(BluetoothDevice device) {
        // Linear search by address string, so the cost grows with the number of listed devices.
        Iterator<BluetoothDeviceBean> iterator = devices.iterator();
        while (iterator.hasNext()) {
            BluetoothDevice existDevice = iterator.next().getBluetoothDevice();
            if (existDevice.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关闭搜索加载框
     */
    public void dismissSearchingDialog() {
        // Called on every named scan result, so it closes the dialog only when one exists and is
        // showing.
        if (searchingDialog != null && searchingDialog.isShow) {
            searchingDialog.close();
        }
    }

    /**
     * 关闭连接加载框
     */
    public void dismissConnectingDialog(){
        // Safe to call repeatedly: it acts only while a connecting dialog is showing.
        if(connectingDialog != null && connectingDialog.isShow){
            connectingDialog.close();
        }
    }
    /**
     * 初始化控件
     * @param view 根布局
     */
    public void initViews(View view) {
        deviceList = view.findViewById(R.id.lv_search_bracelet);
        backLayout = view.findViewById(R.id.rl_searchbracele_back);
        scanButton =view.findViewById(R.id.tv_searchbracelet_scan);
        statusImage = view.findViewById(R.id.img_searchbracelet_searchstutas);
        foundLayout = view.findViewById(R.id.rl_searchbracelet_find);
        findingLayout = view.findViewById(R.id.rl_searchbracelet_finding);
        findingInstruction = view.findViewById(R.id.tv_searchbracelet_finding_instruction);
        findingTitle = view.findViewById(R.id.tv_searchbracelet_finding_title);
        connectedDeviceLayout = view.findViewById(R.id.rl_searchbracelet_connecddevice);
        connectedStatus = view.findViewById(R.id.tv_searchbracelet_connecddevice_status);
        connectedDeviceName = view.findViewById(R.id.tv_searchbracelet_connecddevice_name);
        // When already connected, the top panel shows the bound name, defaulting to "B2" when the
        // activity gave none, plus the address.
        if(braceletActivity.isBluetoothConnected()){
            if (bindName == null){
                bindName ="B2";
            }
            connectedDeviceLayout.setVisibility(View.VISIBLE);
            connectedStatus.setTextColor(ContextCompat.getColor(x.app(), R.color.activity_myhb_tv_blue));
            connectedDeviceName.setText(bindName+"\n"+"蓝牙地址"+bindAddress+"\n" );
            connectedStatus.setText("已连接");
        }else{
            connectedDeviceLayout.setVisibility(View.GONE);
        }

        scanButton.setOnClickListener(this);
        // Back closes the whole host activity, not just this fragment.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        // Visibility is read before super.onResume runs.
        boolean isHidden = isHidden();
        //进入查找页面时移除所有广场舞配对
        removeBondedBracelets();
        if(!isHidden){
            // Scanning starts automatically only when the fragment is visible.
            startSearch();
        }
        super.onResume();
    }

    /**
     * 开始搜索
     */
    private void startSearch(){
        // Order matters: the dialog is shown and the list is emptied before the scan starts, so
        // old rows never mix with new results.
        showSearchingDialog();
        if (devices != null) {
            devices.clear();
            adapter.notifyDataSetChanged();
        }
        scanButton.setText("搜索中……");
        //确保在查找的时候文字改变，在搜索提示用的
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanButton.setText("重新搜索");
            }
        },15000);
        bleManager.startScan(15);
        // Set after startScan so stopSearch knows a scan may be running.
        scanning = true;
    }

    /**
     * 弹出搜索加载框
     */
    private void showSearchingDialog(){
        // A new dialog is made only when none is showing; each call also schedules its own
        // dismissal after 7000 ms, whether or not a device is found.
        if(searchingDialog == null || !searchingDialog.isShow){
            searchingDialog  = new LoadingDialog(getActivity(),"正在搜索蓝牙设备……");
        }
        searchingDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSearchingDialog();
            }
        },7000);
    }

    /**
     * Guarded by `scanning`, so repeated calls, for example from onItemClick and onDestroy, call
     * stopScan once.
     */
    private void stopSearch() {
        if (scanning) {
            scanning = false;
            bleManager.stopScan();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The button stays disabled for 14000 ms; startSearch also sets the label back after
            // 15000 ms, so the label is set twice.
            case R.id.tv_searchbracelet_scan:
                scanButton.setEnabled(false);
                scanButton.setText("搜索中……");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanButton.setEnabled(true);
                        scanButton.setText("重新搜索");
                    }
                },14000);
               startSearch();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // `i` is the row position, used directly as an index into `devices`.
        selectedDevice = devices.get(i).getBluetoothDevice();
        selectedPosition = i;
        // Remembered so the success path in onDeviceMessage can mark this row as connected.
        connectedPosition = i;
        stopSearch();
        // The device is unbonded before connecting, matching the treatment of bonded B2 devices
        // during scanning.
        if(selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED){
            try {
                removeBond(selectedDevice.getClass(),selectedDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        peripheral = Peripheral.getInstance(selectedDevice,false);
        //连接设备
        peripheral.connect(getActivity());
        // This fragment receives the connection and message callbacks that drive the handshake.
        peripheral.setOnCallbackListent(this);
        connectingDialog = new LoadingDialog(getActivity(),"正在连接手环");
        connectingDialog.show();
        // Connection timeout of 15000 ms; it is cancelled only by removeCallbacksAndMessages in
        // the success path or in onDestroy.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissConnectingDialog();
                T.toast("未能连接手环，请重新连接");
            }
        },15000);
    }

    /**
     * 通过反射解除与设备的配对
     */
    public boolean removeBond(Class<?> btClass, BluetoothDevice btDevice)
            throws Exception {
        // removeBond is looked up by reflection on the device's class; any lookup or invoke error
        // is thrown to the caller, which here only prints it.
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * -1 until a row is tapped; while it stays -1 the success path skips marking rows.
     */
    private int connectedPosition = -1;
    /**
     * 解除所有名称以B2开头的已配对设备
     */
    public void removeBondedBracelets(){
        // The adapter may be null, in which case no pairings are removed.
        bluetoothAdapter = BluetoothUtil.getInstance();
        if(bluetoothAdapter !=null) {
            // This local set of bonded devices hides the field of the same name; it is not the
            // displayed list.
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                // Same prefix rule as scanning: only bonded devices whose name starts with "B2"
                // are unbonded.
                if (device.getName() != null && device.getName().indexOf("B2") == 0) {
                    removeBondQuietly(device);
                }
            }
        }
    }

    private void removeBondQuietly(BluetoothDevice device) {
        try {
            // Same reflective removeBond call as removeBond, but any error is logged instead of
            // thrown, so one failing device does not stop the loop.
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName() + "err", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The scan stops first, then all pending runnables are dropped so none touches views after
        // destruction.
        stopSearch();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog stops scanning and restores the retry label.
        stopSearch();
        scanButton.setText("重新搜索");
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both arrays are checked for length before indexing, as an interrupted request can return
        // them empty.
        if (requestCode == REQUEST_LOCATION_PERMISSION && permissions.length > 0 && grantResults.length > 0) {
            // 如果请求被拒绝，那么通常grantResults数组为空
            if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已授权
            } else {
                // 判断是否勾选禁止后不再询问
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                // A false rationale after a denial is treated as "do not ask again", so the user
                // is told to enable it by hand.
                if (showRequestPermission) {
                } else {
                    T.toast("用来扫描附件蓝牙设备的权限，请手动开启！");
                }
            }
        }
    }


    /**
     * 信号强度更新的回调，此处不处理
     */
    @Override
    public void updateRssi(String uuid, int rssi) {

    }

    @Override
    public void onConnectedCallBack(String address) {
        // A successful connection closes any searching dialog still showing.
        dismissSearchingDialog();

        //延迟一秒发送握手
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 1000 ms after the connection is reported; the handshake is sent again if
                // the bracelet answers 0x09.
                sendHandshake();
            }
        },1000);
    }

    /**
     * 与手环断开连接的回调
     */
    @Override
    public void onDisConnectedCallBack(String address) {
        // Stores the disconnected state so other screens reading this preference see it.
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
    }

    @Override
    public void onNotify(String s, int i, byte[] bytes) {

    }

    @Override
    public void dyk(String s, byte[] bytes) {

    }

    @Override
    public void sendHistory(String s, int i, List<byte[]> list) {

    }

    @Override
    public void onDeviceMessage(String s, byte[] data) {



        // Messages are dispatched on their first byte; only 0x21 replies lead to any action.
        if(MODE_TWO == data[0]){


        }else if(MODE_EIGHTY_FIVE == data[0]){

        }else if(0x21 ==data[0]){

                // For 0x21 the result code is byte 4, so such messages need at least five bytes;
                // code 0 means bound, 0x09 means not logged in, and 0x09 triggers a resend of the
                // handshake.
                final byte errorCode = data[4];
                // The code indexes ERROR_MESSAGES; for example 0x09 logs entry 9, the
                // not-logged-in message.
                L.i("蓝牙错误","0x"+ Integer.toHexString(data[1]) +" 错误指令: 0x" + Integer.toHexString(errorCode)+":"+ERROR_MESSAGES[errorCode]);
                // On success, all follow-up work is delayed by 1000 ms.
                if(errorCode ==0x00){//握手成功后的设置成功
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(errorCode ==0x00){
                                /**
                                 * 保存连接设备的地址
                                 */
                                SPUtil.put(x.app(),"BraceletBluetoothAddress",selectedDevice.getAddress());
                                // Saves the tapped device's address and a flag marking that an
                                // address is stored.
                                SPUtil.put(x.app(),"isHaveBluetoothAddress",true);
                                if (connectedPosition != -1){
                                    // Exactly one row, the tapped one, is marked connected; every
                                    // other row is cleared.
                                    for (int i=0; i<devices.size(); i++){
                                        if (connectedPosition == i){
                                            devices.get(i).setConnected(true);
                                        }else {
                                            devices.get(i).setConnected(false);
                                        }
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            SPUtil.put(x.app(),"IsbluetoothConnect",true);
                                            // Same "B2" fallback as initViews for a missing bound
                                            // name.
                                            if (bindName == null){
                                                bindName ="B2";
                                            }
                                            connectedDeviceName.setText(bindName+"\n"+"蓝牙地址"+bindAddress+"\n");
                                            connectedStatus.setTextColor(ContextCompat.getColor(x.app(),R.color.activity_myhb_tv_black));
                                            connectedStatus.setText("未连接");
                                        }
                                    });
                                    // Refreshes the rows after their connected flags change.
                                    adapter.notifyDataSetChanged();
                                }
                                // Final step: close both dialogs, store the connected flag, then
                                // send the time.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissSearchingDialog();
                                        dismissConnectingDialog();
                                        SPUtil.put(x.app(), "IsbluetoothConnect", true);
                                        syncTime();
                                               // Clearing the handler here cancels the 15000 ms
                                               // connection-failure toast and any pending dialog
                                               // dismissals.
                                               handler.removeCallbacksAndMessages(null);
                                    }
                                });

                            }
                        }
                    },1000);
                }else if(errorCode ==0x09){
                    //还没有登录，重新发送握手
                    sendHandshake();

                }

        }

    }



    private void syncTime() {
        //此处向蓝牙发送时间戳
        byte[] nowTimeToBytes = Utils.nowTimeToBytes();
        // Sends the bytes from Utils.nowTimeToBytes with command 0x01, using the array length as
        // the length argument.
        peripheral.write(nowTimeToBytes.length, 0x01, nowTimeToBytes);
    }


    @Override
    public void onSendImageAndFontsResult(int status, int i1, int i2) {

    }

    /**
     * 发送握手
     */
    public void sendHandshake(){
        // Fixed 16-byte handshake payload, sent unchanged on every attempt.
        byte[] bytes = new byte[]{
                (byte)1,
                (byte)35,
                (byte)69,
                (byte)103,
                (byte)-119,
                (byte)-85,
                (byte)-51,
                (byte)-17,
                (byte)-2,
                (byte)-36,
                (byte)-70,
                (byte)-104,
                (byte)118,
                (byte)84,
                (byte)50,
                (byte)16
        };
        // Written with command 0x24; the bracelet answers with a 0x21 message read by
        // onDeviceMessage.
        peripheral.write(bytes.length,0x24,bytes);
    }

    /**
     * 蓝牙错误的说明
     */
    public static final String ERROR_MESSAGES[] = {
            "绑定成功", // 错误编号 0x00
            "版本号不正确，此协议只接受1",
            "长度信息和命令要求不匹配",
            "类型信息和命令要求不匹配",
            "命令不存在",
            "序列号不正常",
            "设备已经被绑定",
            "绑定信息和设备内部不匹配，无法删除绑定", // 0x07
            "登录信息和设备内部不匹配，无法登录",
            "还没有登录，先登录先",
            "指令不支持，很多指令是设备发出去的，并不能接收，参考具体指令介绍",
            "指针移动失败，一般命令格式不对或者是指针已经移动到最末尾位置",
            "包数据不完整",
            "Data 不正确",
            "Param 不正确",
            "内存不够",
            "指令内部返回，不走标准返回模式" // 0x10
    };
}
