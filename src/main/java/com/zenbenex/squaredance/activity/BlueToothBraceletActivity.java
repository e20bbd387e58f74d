/*
 * Hosts the bracelet screens and the link to a bonded bracelet. onCreate reads the launch extras
 * and adds one fragment to a single container: the sport fragment when the caller reports a saved
 * address, the search fragment otherwise. On Android 6.0 and later it requests coarse location. It
 * then looks for a bonded device whose address matches the saved "BluetoothAddress" preference and
 * asks Peripheral to connect with this activity as the CallbackContext. Fragments register
 * Handlers by tag so the activity can pass string messages to them, and volume keys become muted
 * or audible notices for the sport fragment.
 */
package com.zenbenex.squaredance.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.fragment.BraceletSportFragment;
import com.zenbenex.squaredance.fragment.SearchBraceletFragment;
import com.zenbenex.squaredance.utils.BackHandlerHelper;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.x;

/*
 * FragmentActivity 里面管理这fragment的切换
 */
public class BlueToothBraceletActivity extends FragmentActivity implements CallbackContext {

    /**
     * Request code sent with the location permission request so the result can be matched to it.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0x55;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created from the matched bonded device; it stays null when no saved address matches, and
     * then no connection is attempted.
     */
    private Peripheral peripheral;
    /**
     * Set only when a bonded device's address equals the saved "BluetoothAddress" preference.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * Assigned only in the search branch of onCreate; addFragment places fragments by container
     * id, not through this field.
     */
    private FrameLayout braceletContainer;
    //是否有手环蓝牙地址
    private boolean hasBluetoothAddress;
    //获取到Activity传过来的蓝牙Address
    private String braceletAddress;

    //是否连接蓝牙设备
    private boolean bluetoothConnected;

    //获取到Activity传过来的蓝牙Address
    private String pairedDevicesAddress;
    //获取到Activity传过来的蓝牙Name
    private String pairedDevicesName;

    public String getPairedDevicesAddress() {
        return pairedDevicesAddress;
    }

    public void setPairedDevicesAddress(String pairedDevicesAddress) {
        this.pairedDevicesAddress = pairedDevicesAddress;
    }

    public String getPairedDevicesName() {
        return pairedDevicesName;
    }

    public void setPairedDevicesName(String pairedDevicesName) {
        this.pairedDevicesName = pairedDevicesName;
    }

    public boolean isBluetoothConnected() {
        return bluetoothConnected;
    }

    public void setBluetoothConnected(boolean bluetoothConnected) {
        this.bluetoothConnected = bluetoothConnected;
    }

    /**
     * Each tag is used both as the transaction tag in addFragment and to look the fragment up
     * again, so a recreated activity finds the existing fragment instead of adding a second one.
     */
    public static final String SEARCH_BRACELET_FRAGMENT_TAG = "searchBraceletFragment";
    public static final String SPORT_BRACELET_FRAGMENT_TAG = "BraceletSportFragment";

    //判断两个Fragment是不是激活状态
    private boolean searchActive = false;
    /**
     * These flags change only through the public setters below; nothing in this class writes them
     * after they are initialised.
     */
    private boolean sportActive = false;
    private boolean searchHidden = false;

    /**
     * Handlers registered by fragments, keyed by tag; LinkedHashMap keeps them in registration
     * order.
     */
    Map<String, Handler> handlerMap = new LinkedHashMap<String, Handler>();

    /**
     * Handles no messages itself; connection callbacks post Runnables through it so their toasts
     * run on the thread that created the activity.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    public AudioManager audioManager;

    /**
     * The volume is read before the key takes effect, so each branch predicts the level after one
     * step. With a maximum of 15: current 0 and VOLUME_UP gives min(1,15)=1, so the sport fragment
     * hears audible; current 1 and VOLUME_DOWN gives max(0,0)=0, so it hears muted; current 5 and
     * VOLUME_DOWN gives 4, which is audible.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //获取STREAM_MUSIC的音量
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Null when only the search fragment was added, and then the notices are skipped.
        BraceletSportFragment fragment = (BraceletSportFragment) getSupportFragmentManager()
                .findFragmentByTag(SPORT_BRACELET_FRAGMENT_TAG);
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.i("mAudioManagercurrent+++",current+"");
                if (Math.min(current + 1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) > 0) {
                    if (fragment != null) {
                        fragment.onVolumeAudible();
                    }
                } else {
                    if (fragment != null) {
                        fragment.onVolumeMuted();
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.i("mAudioManagercurrent---",current+"");
                if (Math.max(current - 1, 0) == 0) {
                    if (fragment != null) {
                        fragment.onVolumeMuted();
                    }
                } else {
                    if (fragment != null) {
                        fragment.onVolumeAudible();
                    }
                }
                break;
        }
        // Calling super keeps the default handling, so the system still changes the volume itself.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bracelet_sport);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.header_bg));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Intent intent = getIntent();
        // "isHaveBluetoothAddress" chooses the fragment to show, and "IsbluetoothConnect" gates
        // the paired name and address, which stay null when it is false.
        hasBluetoothAddress = intent.getBooleanExtra("isHaveBluetoothAddress", false);
        if (hasBluetoothAddress) {
            braceletAddress = intent.getStringExtra("BraceletBluetoothAddress");
        }
        //获取到上个界面传过来的蓝牙连接状态
        bluetoothConnected = intent.getBooleanExtra("IsbluetoothConnect", false);
        if (bluetoothConnected) {
            pairedDevicesAddress = intent.getStringExtra("pairedDevicesAddress");
            pairedDevicesName = intent.getStringExtra("pairedDevicesName");
        }
        if (hasBluetoothAddress) {
            //新建一个Bundle 存入address
            Bundle bundle2 = new Bundle();
            // The sport fragment is given the address from the "BraceletBluetoothAddress"
            // preference, not the extra read into braceletAddress above.
            bundle2.putString("BraceletBluetoothAddress", SPUtil.getString(x.app(), "BraceletBluetoothAddress"));
            bundle2.putBoolean("isHaveBluetoothAddress", true);
            FragmentManager fm = getSupportFragmentManager();
            // Skipped when a fragment with this tag already exists, for example after the activity
            // is recreated, so no duplicate is stacked in the container.
            if (fm.findFragmentByTag(SPORT_BRACELET_FRAGMENT_TAG) == null) {
                BraceletSportFragment sportFragment = new BraceletSportFragment();
                sportFragment.setArguments(bundle2);
                bluetoothAdapter = BluetoothUtil.getInstance();
                this.addFragment(sportFragment, SPORT_BRACELET_FRAGMENT_TAG);
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(SEARCH_BRACELET_FRAGMENT_TAG) == null) {
                //开始创建fragment
                braceletContainer = (FrameLayout) findViewById(R.id.framelayout_bracelet_container);
                SearchBraceletFragment searchBraceletFragment = new SearchBraceletFragment();
                bluetoothAdapter = BluetoothUtil.getInstance();
                //控制Fragment的叠加
                this.addFragment(searchBraceletFragment, SEARCH_BRACELET_FRAGMENT_TAG);
            }
        }
        //判断手机是否申请定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission request is asynchronous; the rationale check right after it only
            // decides whether to show a short toast and does not wait for the user's answer.
            if (ContextCompat.checkSelfPermission(this,
                    "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                        REQUEST_LOCATION_PERMISSION);
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.ACCESS_COARSE_LOCATION")) {
                    Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // 用蓝牙模块开始连接手环
        String address = SPUtil.getString(x.app(), "BluetoothAddress");
        // A null preference skips the lookup and leaves bluetoothDevice null, so no connection
        // starts.
        if (address != null) {
            //已保存过,获取匹配的蓝牙设备
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            int size = bondedDevices.size();
            if (size > 0) {
                for (BluetoothDevice bondedDevice : bondedDevices) {
                    if (bondedDevice.getAddress().equals(address)) {
                        bluetoothDevice = bondedDevice;
                    }
                }
            }
        }

        //连接手环设备
        if (bluetoothDevice != null) {
            if (peripheral == null) {
                peripheral = Peripheral.getInstance(bluetoothDevice, false);
            }

            // connect receives this activity as its CallbackContext, and the callback methods
            // below are what it calls.
            if (!peripheral.isConnected()) {
                peripheral.connect(this);
            }
        }
    }

    /**
     * 添加Fragment到容器中，并隐藏另一个Fragment
     */
    public void addFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Adding the sport fragment hides an existing search fragment and the reverse; the add and
        // the hide share one transaction, so they take effect together when the commit runs later.
        transaction.add(R.id.framelayout_bracelet_container, fragment, tag);
        //控制Fragment的显示情况
        if (tag == SPORT_BRACELET_FRAGMENT_TAG) {
            SearchBraceletFragment searchFragment = (SearchBraceletFragment) fm.findFragmentByTag(SEARCH_BRACELET_FRAGMENT_TAG);
            if (searchFragment != null) {
                transaction.hide(searchFragment);
            }
        } else if (tag == SEARCH_BRACELET_FRAGMENT_TAG) {
            BraceletSportFragment sportFragment = (BraceletSportFragment) fm.findFragmentByTag(SPORT_BRACELET_FRAGMENT_TAG);
            if (sportFragment != null) {
                transaction.hide(sportFragment);
            }
        }
        transaction.commit();
    }

    //存入Fragment里面的Handler
    public void setHandler(String Tag_Handler, Handler btHandler) {
        System.out.println("setHandler :" + Tag_Handler);
        // Only the first Handler registered under a tag is kept; later calls with the same tag are
        // ignored, and nothing here removes entries.
        if (!handlerMap.containsKey(Tag_Handler)) {
            handlerMap.put(Tag_Handler, btHandler);
        }
    }

    /**
     * Builds a message with what=3 whose Bundle maps the tag itself to the text, so tag "A" with
     * message "x" carries {"A": "x"}; when no Handler is registered under the tag, the message is
     * dropped.
     */
    public void sendBundleMessage(String tag, String message) {
        Handler Summary_Handler = handlerMap.get(tag);
        Message mmMessage = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(tag, message);
        mmMessage.setData(bundle);
        mmMessage.what = 3;
        if (Summary_Handler != null) {
            Summary_Handler.sendMessage(mmMessage);
        }
        System.out.println("clearList");
    }

    public boolean isSportActive() {
        return sportActive;
    }

    public void setSportActive(boolean sportActive) {
        this.sportActive = sportActive;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    public boolean isSearchHidden() {
        return searchHidden;
    }

    public void setSearchHidden(boolean searchHidden) {
        this.searchHidden = searchHidden;
    }

    @Override
    public void onBackPressed() {
        //拦截到返回键的分发处理
        if (!BackHandlerHelper.handleBackPress(this)) {
            // BackHandlerHelper gets the back key first; the default back action runs only when it
            // reports the press as unhandled.
            super.onBackPressed();
        }
    }

    @Override
    public void updateRssi(String device, int rssi) {

    }

    @Override
    public void onConnectedCallBack(String address) {
        // Posted through mainHandler so the toast runs on the activity's thread, whatever thread
        // reports the connection.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                T.toast("连接成功");
            }
        });
    }

    @Override
    public void onDisConnectedCallBack(String address) {
        // Stores the disconnect in the "IsbluetoothConnect" preference before the toast; the
        // bluetoothConnected field is left unchanged.
        SPUtil.put(x.app(), "IsbluetoothConnect", false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                T.toast("连接失败");
            }
        });
    }

    @Override
    public void onNotify(String address, int sportType, byte[] value) {

    }

    @Override
    public void dyk(String address, byte[] data) {

    }

    @Override
    public void sendHistory(String address, int data_buf_type, List<byte[]> dataList) {

    }

    @Override
    public void onDeviceMessage(String address, byte[] ret) {

    }

    @Override
    public void onSendImageAndFontsResult(int type, int sendFileState, int sendFonts) {

    }
}
