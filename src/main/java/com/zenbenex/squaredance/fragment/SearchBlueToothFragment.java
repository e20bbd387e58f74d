/*
 * Searches for nearby Bluetooth devices, lists them, and hands the chosen one to a
 * BikeSportFragment. Results come from two sources: a BLEManager scan whose listener posts UI
 * updates through the main-looper handler, and classic discovery broadcasts caught by an inner
 * receiver. Both feed the same devices list, which backs the ListView and is indexed directly by
 * the click position. The handler also receives connection messages from BluetoothChatService. The
 * receiverRegistered flag pairs each registerReceiver with at most one unregisterReceiver across
 * resume, hide, back, item selection and destroy.
 */
package com.zenbenex.squaredance.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.app.FragmentTransaction;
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
import com.zenbenex.squaredance.activity.SportBicycleActivity;
import com.zenbenex.squaredance.adapter.SearchBluetoothAdapter;
import com.zenbenex.squaredance.ble.central.BLEManager;
import com.zenbenex.squaredance.ble.listener.ScanListener;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.BluetoothChatService;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own scan-button click listener, list-item listener and dialog-cancel listener, so
 * all three callbacks below must stay on this instance.
 */
public class SearchBlueToothFragment extends Fragment implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private BluetoothAdapter bluetoothAdapter;

    private ListView deviceListView;
    private SearchBluetoothAdapter deviceAdapter;

    private TextView scanButton;

    private RelativeLayout emptyStateLayout;
    private RelativeLayout listLayout;
    private ImageView searchStatusImage;
    private TextView findingTitleText;
    private TextView findingInstructionText;

    private RelativeLayout backLayout;

    /**
     * Guards registration so the receiver is registered once and unregistered only while
     * registered; unregisterReceiver on a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    private BluetoothEventReceiver receiver = new BluetoothEventReceiver();

    private LoadingDialog loadingDialog;

    private BluetoothChatService chatService;

    private FragmentManager fragmentManager;

    /**
     * Static, so every instance shares it; written by onItemClick and by bond-state broadcasts,
     * and read when the handshake reply builds the bundle for BikeSportFragment.
     */
    public static BluetoothDevice selectedDevice;
    public static final String DEVICES_KEY = "Devices";

    /**
     * -1 means nothing picked yet; the pairing-request branch of the receiver checks both -1 and
     * the list size before indexing.
     */
    private int selectedIndex = -1; // 当前选中的蓝牙设备

    /**
     * Order matters: ListView positions map one-to-one onto this list, and bonded devices from
     * discovery broadcasts are inserted at index 0 while others are appended.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    private BLEManager bleManager;

    /**
     * Echoed back by the permission result callback to tell this request apart from others.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 0x37;

    /**
     * Compared against msg.arg1 in the connection-state message and against chatService.getState()
     * before writing.
     */
    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_LISTEN = 1; // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3; // now connected to a remote device

    /**
     * Set whenever data arrives; the next failure message is then swallowed once and the flag
     * cleared, so that failure does not replace the screen with the error layout.
     */
    private boolean ignoreConnectFailure;
    private String pendingAddress="";

    /**
     * Message obj is turned into text with String.valueOf, so a null obj would toast the text
     * "null".
     */
    private static final int MSG_SHOW_TOAST = 0x55;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 当hiden==true时，表示看不见，==false时表示看见
        if (hidden) {
            // The whole teardown sits behind the chatService check, and chatService is only set in
            // onCreateView, so hiding before the view exists changes nothing.
            if (chatService != null) {
                BluetoothUtil.cancelScan();
                chatService.stop();
                // Passing null removes every pending callback and message, including a delayed
                // fragment switch already scheduled by a selection or handshake.
                handler.removeCallbacksAndMessages(null);
                deviceListView.setEnabled(false);
                deviceListView.setVisibility(View.GONE);
            }
        } else if (!hidden) {
            deviceListView.setEnabled(true);
            deviceListView.setVisibility(View.VISIBLE);
            // Uses the same filter as onResume; the flag keeps a show after a resume from
            // registering the receiver twice.
            if (!receiverRegistered) {
                receiverRegistered = true;
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                getActivity().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Writes only while the service reports STATE_CONNECTED; an empty string while connected is
     * dropped silently, and any other state shows a reconnect toast instead.
     */
    private void sendHexCommand(String string) {
        if (chatService.getState() == STATE_CONNECTED) {
            if (string.length() > 0) {
                byte[] send = BluetoothUtil.hexStringToBytes(string);
                chatService.write(send);
            }
        } else {
            T.toast("蓝牙连接异常,请重新连接蓝牙设备");
        }
    }

    /**
     * Bound to the main looper, so runnables posted from scan callbacks and messages from the chat
     * service touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    String toastMessage = String.valueOf(msg.obj);
                    T.toast(toastMessage);
                    break;

                // Only STATE_CONNECTED acts; the other states are logged.
                case 18: // 连接状态变化
                    switch (msg.arg1) {
                        case STATE_NONE:
                            Log.i("STATE_NONE", "未初始化");
                            break;
                        case STATE_LISTEN:
                            Log.i("STATE_LISTEN", "正在监听...");
                            break;
                        case STATE_CONNECTING:
                            Log.i("SSTATE_CONNECTING", "正在连接...");
                            break;
                        case STATE_CONNECTED:
                            Log.i("SSTATE_CONNECTING", "已连接蓝牙设备...");
                            // 如果已连接,发送一个开始指令
                            sendHexCommand("f0 a0 0 0 90");
                            break;
                        default:
                            break;
                    }
                    break;

                // The written bytes are logged as hex.
                case 34: // 数据已发送
                    if (msg.obj != null) {
                        byte[] writeBuf = (byte[]) msg.obj;
                        // construct a string from the buffer
                        String writeMessage = BluetoothUtil.bytesToHexString(writeBuf);
                        Log.i("bluetoothsendMsg", writeMessage + "  " + "发送成功!");
                    }
                    break;

                // The reply is rendered as hex text by BluetoothUtil and cut into chunks of
                // DIVIDE_LENGTH characters. Only a reply whose first two chunks equal "f0" and
                // "b0" leads on to the sport screen.
                case 35: // 收到数据
                    if (msg.obj != null) {
                        byte[] readBuf = (byte[]) msg.obj;
                        // Set before the content check, so even a reply that fails the check
                        // suppresses the next failure screen.
                        ignoreConnectFailure = true;
                        // construct a string from the valid bytes in the buffer
                        List<String> divLines = BluetoothUtil.getDivLines(BluetoothUtil.bytesToHexString(readBuf), DIVIDE_LENGTH);
                        if (divLines.get(0).equals("f0") && divLines.get(1).equals("b0")) {
                            // Scanning, the chat service and the receiver are shut down before the
                            // switch so no further callbacks reach this fragment's views.
                            BluetoothUtil.cancelScan();
                            chatService.stop();
                            if (receiverRegistered) {
                                receiverRegistered = false;
                                getActivity().unregisterReceiver(receiver);
                            }
                            listLayout.setVisibility(View.VISIBLE);
                            // Must run before postDelayed below, otherwise it would cancel the
                            // runnable that performs the switch.
                            handler.removeCallbacksAndMessages(null);
                            Bundle args = new Bundle();
                            args.putParcelable(DEVICES_KEY, selectedDevice);
                            final SportBicycleActivity activity = (SportBicycleActivity) getActivity();
                            final Bundle finalArgs = args;
                            BikeSportFragment bikeSportFragment = new BikeSportFragment();
                            bikeSportFragment.setArguments(args);
                            final FragmentManager m = getActivity().getSupportFragmentManager();

                            // After 2000 ms the runnable marks the activity's close dialog as
                            // shown, hides this fragment by tag, adds a BikeSportFragment carrying
                            // the device in its arguments, and closes the loading dialog.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SportBicycleActivity activity= (SportBicycleActivity) getActivity();
                                    if(activity!=null)
                                        activity.setCloseDialogShown(true);
                                    BikeSportFragment bikeSportFragment = new BikeSportFragment();
                                    bikeSportFragment.setArguments(finalArgs);
                                    FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                                    activity.hideFragment("searchBlueToothFragment");
                                    t.add(R.id.framelayout_fragment_container, bikeSportFragment, "bikeSportFragment").commit();
                                    loadingDialog.close();
                                }
                            }, 2000);
                        } else {
                            // A reply that does not open with the expected pair only closes the
                            // dialog and reports failure; the connection and receiver are left as
                            // they are.
                            loadingDialog.close();
                            T.toast("蓝牙连接失败");
                        }
                    }
                    break;

                // Acts only when the message carries an object. If a reply arrived earlier, the
                // flag is consumed and nothing is shown; otherwise the failure layout is shown and
                // the chat service stopped.
                case 17: // 连接失败
                    if (msg.obj != null) {
                        loadingDialog.close();
                        String failureMessage = String.valueOf(msg.obj);
                        if(ignoreConnectFailure){
                            ignoreConnectFailure=false;
                        }else {
                            Log.i("connfailed",failureMessage);
                            searchStatusImage.setBackgroundResource(R.drawable.blue_tooth_search_none);
                            emptyStateLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            findingTitleText.setText("未能与指定的蓝牙设备连接");
                            findingInstructionText.setText("●该蓝牙设备可能已被他人连接\r\n●如果多次连接失败，请手动重启一下\r\n "+
                                    "手机蓝牙再连接健身单车\r\n");
                            scanButton.setText("重新搜索");
                            scanButton.setVisibility(View.VISIBLE);
                            chatService.stop();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Chunk width used to split the hex reply.
     */
    private static final int DIVIDE_LENGTH = 2;
    private SportBicycleActivity sportActivity = (SportBicycleActivity) getActivity();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView attaches its scan listener.
        bleManager = new BLEManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_searchbluetooth, container, false);
        this.bindViews(view);
        deviceAdapter = new SearchBluetoothAdapter(getActivity(), devices);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
        // 6.0 起为运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //检测并请求权限
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
                // more => 权限申请说明
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(getActivity(), "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Constructed with the handler, so it is ready before onResume starts scanning.
        this.chatService = new BluetoothChatService(getActivity(), handler);
        this.bluetoothAdapter = this.obtainBluetoothAdapter();
        // The listener keeps the devices list and the visible list in step while a BLE scan runs.
        bleManager.setScanListener(new ScanListener() {
            @Override
            public void onScanResult(int type, final BluetoothDevice device, int rssi, byte[] rawData, String uuid) {

                // type 为 0 时表示找到设备,其余表示扫描结束
                if (type == 0) {
                    scanning = true;
                    // Unnamed devices and names containing "B2" are skipped. contains() relies on
                    // BluetoothDevice equality by address, so repeated reports of one device add
                    // it once.
                    if (device != null && device.getName() != null && device.getName().indexOf("B2") == -1) {
                        if (!devices.contains(device)) {
                            devices.add(device);
                        }
                        // The list is mutated directly, but the views are updated through the
                        // main-looper handler whatever thread reports the result.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deviceListView.setVisibility(View.VISIBLE);
                                searchStatusImage.setBackgroundResource(R.drawable.blue_tooth_search);
                                emptyStateLayout.setVisibility(View.GONE);
                                listLayout.setVisibility(View.VISIBLE);
                                scanButton.setVisibility(View.VISIBLE);
                                // 调用适配器刷新数据
                                deviceAdapter.refreshData(devices);
                            }
                        });
                    }
                    // Sits outside the name filter, so it runs for every found-device result.
                    Log.i("bleDevice", "找到了device:" + device.getName() + " Rssi : " + rssi + "Address : " + device.getAddress() + ",uuid:" + uuid);
                } else {
                    // The scan has ended: the toast and empty-state layout are shown only while
                    // the fragment is visible.
                    scanning = false;
                    if (devices.size() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHidden()) {
                                    scanButton.setText("继续搜索");
                                    T.toast("搜索完成");
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //fragment不可见的时候,不显示搜索不到设备的提示
                                if (!isHidden() && devices.size() == 0) {
                                    searchStatusImage.setBackgroundResource(R.drawable.blue_tooth_search_none);
                                    emptyStateLayout.setVisibility(View.VISIBLE);
                                    listLayout.setVisibility(View.GONE);
                                    findingTitleText.setText("未找到任何蓝牙设备");
                                    findingInstructionText.setText("●请确认健身单车电源已开启\r\n●请确认健身单车在手机附近\r\n●请确认手机蓝牙已开启\r\n");
                                    scanButton.setText("重新搜索");
                                    scanButton.setVisibility(View.VISIBLE);
                                }
                                scanButton.setText("继续搜索");
                                if (!isHidden()) {
                                    T.toast("未搜索到设备，请重新搜索");
                                }
                            }
                        });
                    }
                }
            }
        });
        return view;
    }

    /**
     * From API 18 the adapter comes from the BluetoothManager system service, otherwise from the
     * static default; either way it is cached in the field and returned.
     */
    private BluetoothAdapter obtainBluetoothAdapter() {
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return this.bluetoothAdapter;
    }

    /**
     * Looks up every view the other methods use, so it must run before any scan or broadcast
     * touches them.
     */
    public void bindViews(View view) {
        this.deviceListView = (ListView) view.findViewById(R.id.lv_search_bluetooth);
        this.emptyStateLayout = (RelativeLayout) view.findViewById(R.id.rl_searchblurtooth_finding);
        this.listLayout = (RelativeLayout) view.findViewById(R.id.rl_searchblurtooth_find);
        this.searchStatusImage = (ImageView) view.findViewById(R.id.img_searchbluetooth_searchstutas);
        this.backLayout = (RelativeLayout) view.findViewById(R.id.rl_serachbuletooth_back);

        this.scanButton = (TextView) view.findViewById(R.id.tv_search_bluetooth_scan);
        this.findingTitleText = (TextView) view.findViewById(R.id.tv_searchblurtooth_finding_title);
        this.findingInstructionText = (TextView) view.findViewById(R.id.tv_searchblurtooth_finding_instruction);

        this.scanButton.setOnClickListener(this);
        // Back stops discovery, releases the receiver if held, and finishes the hosting activity
        // without stopping the chat service.
        this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothUtil.cancelScan();
                if (receiverRegistered) {
                    receiverRegistered = false;
                    getActivity().unregisterReceiver(receiver);
                }
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume registers the receiver if needed and starts a scan, which empties the
        // current list.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            getActivity().registerReceiver(receiver, filter);
        }
        startScan();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the scan button is routed here; the back layout has its own listener.
        switch (v.getId()) {
            case R.id.tv_search_bluetooth_scan:
                startScan();
                break;
            default:
                break;
        }
    }

    /**
     * True while the BLE listener is reporting devices; lets a selection stop the BLE scan only
     * when one is running.
     */
    private boolean scanning = false;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes devices directly, so the adapter must always be refreshed with this
        // same list.
        selectedDevice = devices.get(position);

        if (selectedDevice.getName() == null || selectedDevice.getName().trim().equals("")) {
            T.toast("请选择单车");
            return;
        }
        //是否为健身单车
        if (selectedDevice.getName().toString().indexOf("8H") == 0) {
            T.toast("请选择单车");
        } else {
            this.selectedIndex = position;
            if (selectedDevice != null) {

                BluetoothUtil.cancelScan();
                // Discovery is cancelled on both sides of the BLE stop, and the BLE scan is
                // stopped only while the flag says one is running.
                if (scanning) {
                    bleManager.stopScan();
                    scanning = false;
                }
                BluetoothUtil.cancelScan();
                chatService.stop();
                if (receiverRegistered) {
                    receiverRegistered = false;
                    getActivity().unregisterReceiver(receiver);
                }
                listLayout.setVisibility(View.VISIBLE);
                // Clears earlier pending work before the delayed switch is posted, so only this
                // switch remains queued.
                handler.removeCallbacksAndMessages(null);
                final Bundle args = new Bundle();
                args.putParcelable(DEVICES_KEY, selectedDevice);
                final SportBicycleActivity activity = (SportBicycleActivity) getActivity();
                BikeSportFragment bikeSportFragment = new BikeSportFragment();
                bikeSportFragment.setArguments(args);
                final FragmentManager m = getActivity().getSupportFragmentManager();

                // After 500 ms the activity is fetched again; if the fragment has detached the
                // switch is skipped, otherwise the search fragment is hidden and a
                // BikeSportFragment with the device bundle is added.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SportBicycleActivity activity= (SportBicycleActivity) getActivity();
                        if(activity==null)
                            return;
                        activity.setCloseDialogShown(true);
                        BikeSportFragment bikeSportFragment = new BikeSportFragment();
                        bikeSportFragment.setArguments(args);
                        FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
                        activity.hideFragment("searchBlueToothFragment");
                        t.add(R.id.framelayout_fragment_container, bikeSportFragment, "bikeSportFragment").commit();
                    }
                }, 500);

            }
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
        // Cleanup mirrors the other exits; the receiver is unregistered only if the flag says it
        // is held.
        BluetoothUtil.cancelScan();
        chatService.stop();
        if (receiverRegistered) {
            receiverRegistered = false;
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Does nothing unless BluetoothUtil.openBluetooth returns true. Otherwise it empties the list,
     * refreshes the adapter, starts the BLE scan with 15, and shows the searching layout with the
     * button hidden until results or the scan's end bring it back.
     */
    private void startScan() {

        if (BluetoothUtil.openBluetooth(getActivity())) {
            if (devices != null) {
                devices.clear();
                deviceAdapter.refreshData(devices);
            }
            deviceAdapter.refreshData(devices);
            bleManager.startScan(15);
            findingTitleText.setText("正在搜索健身单车蓝牙设备……");
            findingInstructionText.setText("请确认健身单车蓝牙已开启，并在手机附近");
            searchStatusImage.setBackgroundResource(R.drawable.blue_tooth_search);
            emptyStateLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            scanButton.setText("正在搜索...");
            scanButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a dialog using this listener is cancelled; stops discovery and offers a new
     * search.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        BluetoothUtil.cancelScan();
        scanButton.setText("重新搜索");
    }

    /**
     * Falls back to BluetoothUtil's adapter when none is cached, then appends every bonded device
     * without checking for ones already listed.
     */
    public void addBondedDevices() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothUtil.getInstance();
        }
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            devices.addAll(bondedDevices);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // requestCode即所传入的 REQUEST_CODE
        switch (requestCode) {
            // A denial toasts only when the system will not show a rationale, which follows a
            // denial with "don't ask again".
            case REQUEST_CODE_LOCATION_PERMISSION:
                if (!permissions[0].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        T.toast("用来扫描附件蓝牙设备的权限，请手动开启！");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles classic discovery and pairing broadcasts, writing into the same devices list and
     * views as the BLE listener.
     */
    private class BluetoothEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Skips devices already listed, whichever source added them.
                if (devices.contains(device)) {
                    return;
                }
                // Unbonded devices are appended; bonded ones go to index 0 so they head the list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    devices.add(device);
                    deviceListView.setVisibility(View.VISIBLE);
                    searchStatusImage.setBackgroundResource(R.drawable.blue_tooth_search);
                    emptyStateLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                    // 调用适配器刷新数据
                    deviceAdapter.refreshData(devices);
                } else {
                    devices.add(0, device);
                    emptyStateLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                    deviceAdapter.refreshData(devices);
                    deviceListView.setVisibility(View.VISIBLE);
                    emptyStateLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The empty-state layout appears only if neither source found anything; the button
                // label is then set to continue in every case.
                if (devices.size() == 0) {
                    searchStatusImage.setBackgroundResource(R.drawable.blue_tooth_search_none);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    findingTitleText.setText("未找到任何蓝牙设备");
                    findingInstructionText.setText("●请确认健身单车电源已开启\r\n●请确认健身单车在手机附近\r\n●请确认手机蓝牙已开启\r\n");
                    scanButton.setText("重新搜索");
                    scanButton.setVisibility(View.VISIBLE);
                }
                scanButton.setText("继续搜索");
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // Toasts only with a valid earlier selection from this list.
                if (selectedIndex != -1 && selectedIndex < devices.size())
                    T.toast(devices.get(selectedIndex) + "  配对成功");
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Overwrites the shared static selection with the device whose bond state changed.
                selectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                switch (selectedDevice.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(selectedDevice.getName(), "正在配对......");
                        T.toast(selectedDevice.getName() + "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(selectedDevice.getName(), "完成配对");
                        T.toast(selectedDevice.getName() + "配对成功");
                        // Reaching the bonded state drops all pending handler work, including a
                        // delayed fragment switch, before BluetoothUtil.scan is called.
                        handler.removeCallbacksAndMessages(null);
                        BluetoothUtil.scan();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d(selectedDevice.getName(), "取消配对");
                        break;
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only state value 12 starts a new scan; other adapter states are ignored.
                switch (state) {
                    case 12:
                        startScan();
                        break;
                }
            }
        }
    }
}
