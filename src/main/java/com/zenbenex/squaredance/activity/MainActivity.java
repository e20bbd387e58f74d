/*
 * Runs the app's three-tab home screen and ties a Bluetooth bracelet to a phone step-counting
 * service. onCreate fetches a server clock offset, checks the stored token expiry, resets session
 * values by comparing the stored exit date and time slot with now, binds StepService and removes
 * bonds of paired devices named with "B2". Each onResume loads the activity list from cache or
 * network and connects the saved bracelet; after connecting, a handshake is sent, and a reply with
 * code 0 marks the bracelet ready, starts measuring and syncs the time once. Step frames from the
 * bracelet and step-service callbacks both feed HomeFragment, and public static flags share
 * connection state with other classes.
 */
package com.zenbenex.squaredance.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.bean.ActivityListInfo;
import com.zenbenex.squaredance.bean.ActivityListJson;
import com.zenbenex.squaredance.bean.ServerTimeJson;
import com.zenbenex.squaredance.ble.central.CallbackContext;
import com.zenbenex.squaredance.ble.central.L;
import com.zenbenex.squaredance.ble.central.Peripheral;
import com.zenbenex.squaredance.fragment.HomeFragment;
import com.zenbenex.squaredance.fragment.MeFragment;
import com.zenbenex.squaredance.fragment.PointFragment;
import com.zenbenex.squaredance.step.UpdateUiCallBack;
import com.zenbenex.squaredance.step.service.StepService;
import com.zenbenex.squaredance.utils.SharedPreferencesUtils;
import com.zenbenex.squaredance.userresult.UserInfo;
import com.zenbenex.squaredance.userresult.UserJsonInfo;
import com.zenbenex.squaredance.utils.ACache;
import com.zenbenex.squaredance.utils.AlarmSetClock;
import com.zenbenex.squaredance.utils.CleanCache;
import com.zenbenex.squaredance.utils.SPUtil;
import com.zenbenex.squaredance.utils.T;
import com.zenbenex.squaredance.utils.Utils;
import com.zenbenex.squaredance.utils.XUtil;
import com.zenbenex.squaredance.wxapi.WXPayManager;
import com.zenbenex.squaredance.wxapi.WXRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

/**
 * Peripheral reports connection changes and device frames through the CallbackContext methods
 * here; those that touch views or fragments post their work to uiHandler.
 */
public class MainActivity extends FragmentActivity implements CallbackContext {
  private RadioGroup bottomTabGroup;
  public static IWXAPI wxApi;
  private TextView pointBadge;
  /**
   * Built with the no-argument constructor while the activity is constructed, so it runs posted
   * work on that thread's looper; it mostly serves post and postDelayed, and message 0 does
   * nothing.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:

          break;
      }
    }
  };
  public static final int RETRY_COUNT = 15;
  /**
   * Compared with the low four bits of byte 1 of a device frame; a match, together with at least
   * 16 bytes, marks a step report.
   */
  public static final byte STEP_REPORT_TYPE = 0b00000110;
  /**
   * Value 0x21: a frame whose first byte equals this is a status reply, and its byte 4 is the code
   * looked up in errorMessages.
   */
  public static final int FRAME_HEADER = 0b00100001;
  /**
   * Set true when the tab at index 1 is selected; the activity-list callback reads it.
   */
  public static boolean pointTabSelected = false;
  /**
   * While true, onDisConnectedCallBack skips its automatic reconnect.
   */
  public static boolean reconnectBlocked = false;
  /**
   * Set true by onConnectedCallBack, by connectBluetoothDevice when the peripheral is already
   * connected, and by adapter STATE_ON; set false by adapter STATE_OFF.
   */
  public static boolean bluetoothConnected = false;
  /**
   * True only after the bracelet answers the handshake with code 0; cleared on every disconnect
   * callback.
   */
  public static boolean braceletReady = false;
  /**
   * Seventeen messages indexed by the status code in byte 4 of a reply frame, so codes 0 to 16 are
   * covered; index 0 is login success and index 9 is "not logged in", which triggers a handshake
   * retry.
   */
  public static final String errorMessages[] = {
    "登录成功",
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
    "指令内部返回，不走标准返回模式",
  };
  /**
   * Holds the raw activity-list JSON under the key "/getactivitylist" so loadActivityList can skip
   * the network while the entry is valid.
   */
  private ACache cache;
  private String token;
  /**
   * Keeps the time sync to one write per activity instance even when the bracelet logs in again
   * after a reconnect.
   */
  private boolean timeSynced = false;
  /**
   * Reloaded from preferences on every connectBluetoothDevice call, so a value changed elsewhere
   * takes effect on the next resume.
   */
  public boolean hasBluetoothAddress = false;
  /**
   * Null until stepServiceConnection.onServiceConnected receives the binder.
   */
  private StepService stepService;
  private Peripheral peripheral;
  /**
   * Keeps onStart from registering the receiver twice and tells onDestroy whether it must
   * unregister.
   */
  private boolean receiverRegistered = false;
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothDevice bluetoothDevice;
  private BluetoothStateReceiver bluetoothReceiver = new BluetoothStateReceiver();
  /**
   * Holds the last bindService result; several callbacks reset it to false, and
   * onDisConnectedCallBack binds again only when it is false.
   */
  private boolean serviceBound = false;
  private SharedPreferencesUtils preferences;

  public Peripheral getPeripheral() {
    return peripheral;
  }

  public void setPeripheral(Peripheral peripheral) {
    this.peripheral = peripheral;
  }

  /**
   * Order must match the radio buttons in main_bottom_rg: 0 HomeFragment, 1 PointFragment, 2
   * MeFragment. The casts in the callbacks depend on this order.
   */
  public ArrayList<Fragment> fragments = new ArrayList<>();
  private long lastBackPressTime = 0;
  private UserInfo userInfo;
  private ImageView imageView;

  /**
   * The back key goes to exitApp instead of the superclass, so the double-press rule decides
   * whether the app quits; other keys keep default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      return super.onKeyDown(keyCode, event);
    } else {
      exitApp();
      return false;
    }
  }

  /**
   * The first press, or any press more than 2000 ms after the previous one, only shows a toast and
   * records the time. For example, presses at 0 ms and 1500 ms quit, but a second press at 2500 ms
   * shows the toast again.
   */
  public void exitApp() {
    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
      Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
      lastBackPressTime = System.currentTimeMillis();
    } else {
      // Calendar.MONTH is zero-based, so the fifth day of the third month is stored as "2/5";
      // onCreate builds its date string the same way, so the two compare equal on the same day.
      Calendar calendar = Calendar.getInstance();
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DATE);
      String stopAppDate = (month) + "/" + day;
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      // Time slots: hours 8 to 11 give 1, hours 12 to 17 give 2, and every other hour, night and
      // early morning included, gives 0. For example, 14:30 gives 2.
      int sign = 0;
      if (hour >= 8 && hour < 12) {
        sign = 1;
      } else if (hour >= 12 && hour < 18) {
        sign = 2;
      } else {
        sign = 0;
      }
      Log.i("date", stopAppDate);
      Log.i("sign", sign + "");
      SPUtil.put(x.app(), "stopAppDate", stopAppDate);
      SPUtil.put(x.app(), "stopAppSign", sign);

      long endTimeL = new Date(System.currentTimeMillis()).getTime();
      int endTime = new Long(endTimeL).intValue();

      SPUtil.put(x.app(), "endTime", endTime);
      finish();
      // Ending the process after finish resets the static flags such as braceletReady to their
      // declared values on the next launch.
      System.exit(0);
    }
  }

  /**
   * Message 1 comes from the contacts ContentObserver and clears the cached phone book.
   */
  private Handler contactsHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          // 通讯录变化后的回调
          CleanCache.cleanPhoneBook();
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    cache = ACache.get(this);
    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    WXPayManager.init(getApplicationContext());

    requestServerTime();

    // Contacts and call-phone permissions are requested together with request code 666;
    // registerContactsObserver runs only from onRequestPermissionsResult, after this request is
    // answered.
    int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}, 666);
    }
    bottomTabGroup = (RadioGroup) findViewById(R.id.main_bottom_rg);
    //初始化页面
    fragments.add(new HomeFragment());
    fragments.add(new PointFragment());
    fragments.add(new MeFragment());
    //设置签到未签到
    pointBadge = (TextView) findViewById(R.id.tv_main_point);
    MobclickAgent.openActivityDurationTrack(true);
    AlarmSetClock.setAlarms(getApplicationContext());
    // The date string and slot are built exactly as exitApp builds them, so they can be compared
    // with the values saved at the last exit.
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DATE);
    Boolean isClean = false;
    String todyDate = (month) + "/" + day;
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int sign = 0;
    if (hour >= 8 && hour < 12) {
      sign = 1;
    } else if (hour >= 12 && hour < 18) {
      sign = 2;
    } else {
      sign = 0;
    }
    String stopAppDate = SPUtil.getString(x.app(), "stopAppDate");
    int stopAppSign = 0;
    stopAppSign = SPUtil.getInt(x.app(), "stopAppSign");
    // A null exit date skips every reset. The same day and slot sets isClean false. The same day
    // with a different slot clears the sport mode, totalTime and currentPage. A different day
    // clears totalTime, newcurrentPage and total_jd. For example, an exit in slot 1 followed by a
    // launch at 14:00 the same day gives slot 2, so values are cleared.
    if (stopAppDate == null) {

    } else {
      if (stopAppDate.equals(todyDate)) {
        if (sign == stopAppSign) {
          isClean = false;
          SPUtil.put(x.app(), "isClean", isClean);

        } else {
          StartSportActivity.modeRunning = 0;
          StartSportActivity.modeStarted = 1;
          SPUtil.put(x.app(), "totalTime", "");
          SPUtil.put(x.app(), "currentPage", 0);
          isClean = true;
          SPUtil.put(x.app(), "isClean", isClean);
        }
      } else {
        SPUtil.put(x.app(), "totalTime", "");
        SPUtil.put(x.app(), "newcurrentPage", 0);
        isClean = true;
        SPUtil.put(x.app(), "isClean", isClean);
        SPUtil.put(x.app(), "total_jd", 0);
      }
    }

    // May start LoginActivity, but onCreate keeps running and still builds the tabs and Bluetooth
    // state.
    checkTokenExpiry();
    SPUtil.put(this, "keyFirstRun", false);
    // Stays false until a login reply with code 0 or a step frame arrives.
    SPUtil.put(x.app(), "IsbluetoothConnect", false);
    // The listener is attached before the first button is checked, so that check fires it and
    // shows HomeFragment.
    bottomTabGroup.setOnCheckedChangeListener(tabCheckListener);
    ((RadioButton) bottomTabGroup.getChildAt(0)).setChecked(true);
    token = (String) SPUtil.getString(this, "token");

    //获取默认的蓝牙适配器
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    initStepPreferences();

    // A device with no Bluetooth adapter gets an empty set, so the bond-removal loop is skipped.
    Set<BluetoothDevice> pairedDevices = bluetoothAdapter == null
        ? Collections.<BluetoothDevice>emptySet() : bluetoothAdapter.getBondedDevices();
    for (BluetoothDevice device : pairedDevices) {
      Log.i("bounddevicename:", device.getName() + " : " + device.getAddress());
      // indexOf("B2") == 0 means the name starts with "B2". removeAllB2Bonds then walks the bonded
      // devices again with its own reflective call, which logs failures instead of printing stack
      // traces.
      if (device.getName() != null && device.getName().indexOf("B2") == 0) {   //取消已配对的B2手环
        try {
          removeBondReflect(device.getClass(), device);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }
    removeAllB2Bonds();
  }

  /**
   * The last "/" segment of path is the target file name, and the rest is the directory to list.
   * Each entry that does not end in "mp4", or that ends with the target name, causes asset name to
   * be copied over path again. For example, a directory holding "a.txt" and "v.mp4" with path
   * ending in "v.mp4" copies twice.
   */
  private void copyAssetToFile(String path, String name) throws IOException {
    OutputStream os = null;
    InputStream is = null;
    byte[] buffer = new byte[1024];
    String[] arr = path.split("/");
    int n = arr.length;
    String fileName = arr[n - 1];
    String srcPath = path.replace("/" + fileName, "");
    File file = new File(srcPath);
    File[] files = file.listFiles();
    for (int i = 0; i < files.length; i++) {
      File f = files[i];
      String s = f.getName();
      if (!s.endsWith("mp4") || s.endsWith(fileName)) {
        os = new FileOutputStream(path);
        is = getAssets().open(name);
        // Copies 1024-byte chunks until read returns a non-positive count, which is -1 at end of
        // stream.
        int readSize = is.read(buffer);
        while (readSize > 0) {
          os.write(buffer, 0, readSize);
          readSize = is.read(buffer);
        }
        os.flush();
        is.close();
        os.close();
      }
    }
  }

  /**
   * Calls the hidden BluetoothDevice.removeBond method by reflection and unboxes its Boolean
   * result; a missing method or a failed invoke throws to the caller, which onCreate catches.
   */
  public boolean removeBondReflect(Class btClass, BluetoothDevice btDevice)
    throws Exception {
    Method removeBondMethod = btClass.getMethod("removeBond");
    Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
    return returnValue.booleanValue();
  }

  /**
   * With a stored address, a Peripheral is built for that device and this activity is registered
   * for its callbacks. An unconnected peripheral is asked to connect, which leads to
   * onConnectedCallBack; an already connected one gets the handshake at once. With no address and
   * no earlier peripheral, nothing happens.
   */
  private void connectBluetoothDevice() {
    hasBluetoothAddress = SPUtil.getBoolean(x.app(), "isHaveBluetoothAddress", false);

    if (hasBluetoothAddress) {
      String address = SPUtil.getString(x.app(), "BraceletBluetoothAddress");

      // Because && binds tighter than ||, the condition holds exactly when the address is not
      // empty.
      if (!address.isEmpty() || !address.equals("") && address.length() > 0) {

        bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);

        setPeripheral(Peripheral.getInstance(bluetoothDevice, false));

        peripheral.setOnCallbackListent(this);

      }
    }
    if (peripheral != null) {
      if (!peripheral.isConnected()) {
        peripheral.connect(this);
      } else {
        MainActivity.bluetoothConnected = true;
        sendHandshake();
      }

    }


  }

  /**
   * The sign-in badge changes 300 ms later on uiHandler, so callers on any thread can use it.
   */
  public void hidePointBadge() {
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        pointBadge.setVisibility(View.INVISIBLE);
      }
    }, 300);
  }

  public void showPointBadge() {
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        pointBadge.setVisibility(View.VISIBLE);
      }
    }, 300);
  }

  /**
   * Stores server time minus device time in milliseconds as "ServerTime"; for example, a server 5
   * s ahead stores 5000. A non-200 code leaves the old value, and errors are ignored.
   */
  private CommonCallback<String> serverTimeCallback = new CommonCallback<String>() {
    @Override
    public void onSuccess(String result) {
      handleServerTime(result);
    }

    private void handleServerTime(String result) {
      Gson gson = new Gson();
      ServerTimeJson serverTimeJson = gson.fromJson(result, ServerTimeJson.class);
      long diff = 0;
      if (serverTimeJson.getCode() == 200) {
        Date timeGT = serverTimeJson.getData().getTime();
        Date nowDate = new Date(System.currentTimeMillis());

        diff = timeGT.getTime() - nowDate.getTime();
        //保存到本地时间的差值
        SPUtil.put(x.app(), "ServerTime", diff);
        Log.i("gettime", "" + diff);
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
  };

  private void requestServerTime() {
    XUtil.md5Post("/gettime", new HashMap<>(), serverTimeCallback, T.getIMEI());
  }

  /**
   * 读取缓存里的token过期时间，快到期时清空token并跳转登录
   */
  private void checkTokenExpiry() {

    try {
      // The stored timeout must have at least 19 characters. The character at index 10, the
      // date-time separator, is replaced by a space everywhere in the string so "yyyy-MM-dd
      // HH:mm:ss" can parse it; parse reads from the start and ignores trailing text.
      String tokenOut = SPUtil.getString(x.app(), "tokenOut");
      if (tokenOut == null || "".equals(tokenOut)) {

      } else {
        String str1 = tokenOut.substring(0, 19);
        String substring = str1.subSequence(10, 11).toString();
        tokenOut = tokenOut.replace(substring, " ");
        Log.i("date1", tokenOut);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDateWithServerDiff = new Date(System.currentTimeMillis());
        Log.i("date2", "" + nowDateWithServerDiff.getTime());
        Date tokenOutDate = sdf.parse(tokenOut);
        Log.i("date1", "" + tokenOutDate.getTime());
        Log.i("tokenOut", "" + (tokenOutDate.getTime() - nowDateWithServerDiff.getTime()) / 24 / 3600 / 1000);
        // Whole days left are the millisecond gap divided by 86400000 and truncated toward zero,
        // measured against the device clock without the server offset. For example, 2.9 days gives
        // 2 and forces a new login, 3.5 days gives 3 and does not, and a passed expiry gives a
        // negative value that also forces login.
        if ((tokenOutDate.getTime() - nowDateWithServerDiff.getTime()) / 24 / 3600 / 1000 <= 2) {
          //过期后清空登陆缓存
          SPUtil.put(x.app(), "token", "");

          Intent intent = new Intent(MainActivity.this, LoginActivity.class);
          startActivity(intent);

          T.toast("登录已过期，请重新登录");
        }

      }

    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * The dialog cannot be dismissed by back or by tapping outside; only its two buttons close it,
   * and only the positive one opens LoginActivity.
   */
  private void showReloginDialog() {
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
    builder.setTitle("请登陆");
    builder.setMessage("登陆已过时，请重新登陆~");
    builder.setCancelable(false);
    //添加按钮
    builder.setPositiveButton("马上去登陆GO", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(x.app(), LoginActivity.class);
        startActivity(intent);
      }
    });
    builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    //创建对话框
    android.app.AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Finishes at once without the double-press rule and without ending the process, after writing
   * "0" to totalTime.
   */
  @Override
  public void onBackPressed() {
    SPUtil.put(x.app(), "totalTime", "0");
    finish();
  }

  /**
   * Every return to the foreground reloads the activity list and tries to connect or re-handshake
   * the bracelet.
   */
  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    loadActivityList();
    connectBluetoothDevice();

  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Disconnects only a connected peripheral; serviceBound is reset without a call on the service.
   */
  @Override
  protected void onDestroy() {
    if (receiverRegistered) {
      receiverRegistered = false;
      unregisterReceiver(bluetoothReceiver);
    }
    if (peripheral != null && peripheral.isConnected()) {
      peripheral.disconnect();
    }
    if (serviceBound) {
      serviceBound = false;
    }
    super.onDestroy();
  }

  private CommonCallback<String> userInfoCallback = new CommonCallback<String>() {
    @Override
    public void onSuccess(final String result) {
      handleUserInfo(result);
    }

    // On code 200 the token, its timeout (read later by checkTokenExpiry) and the registration
    // time are saved; any other code clears the saved token.
    private void handleUserInfo(String result) {
      Gson gson = new Gson();
      UserJsonInfo jsonResult = gson.fromJson(result, UserJsonInfo.class);
      userInfo = jsonResult.getUserInfo();
      if (jsonResult.getCode() == 200) {
        String token = userInfo.getToken();
        String tokenOut = userInfo.getTimeout();
        String userId = "" + userInfo.getId();
        String registertime = userInfo.getRegistertime();
        SPUtil.put(x.app(), "registertime", registertime);
        SPUtil.put(x.app(), "tokenOut", tokenOut);
        SPUtil.put(x.app(), "token", token);
      } else {
        SPUtil.put(x.app(), "token", "");
      }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
  };

  /**
   * Maps the checked button to its position in the group and shows the fragment at that index. Tab
   * 1 also marks the sign-in tab as visited in memory and in preferences, hides the badge and
   * sends the SENDBROADCAST intent.
   */
  private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      int i = group.indexOfChild(group.findViewById(checkedId));
      Fragment fragment = fragments.get(i);
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.main_fragment_container, fragment);
      transaction.commit();
      if (i == 1) {     //签到点击
        //点击签到的时候,就取消掉小红点,更新签到UI
        Intent intent = new Intent("com.squaredance.broadcastreceiverregister.SENDBROADCAST");
        pointTabSelected = true;
        SPUtil.put(x.app(), "pointONclick", true);
        hidePointBadge();
        sendBroadcast(intent);
      }
    }
  };

  /**
   * disconnectedByUser is private and nothing in this class resets it, so automatic reconnect
   * stays off for the rest of this activity instance.
   */
  public void disconnectPeripheral() {

    if (peripheral != null) {
      peripheral.disconnect();
      disconnectedByUser = true;

    }
  }

  private CommonCallback<String> activityListCallback = new CommonCallback<String>() {
    @Override
    public void onSuccess(String result) {
      handleActivityListResult(result);
    }

    // On code 200 the raw JSON is cached for DEFAULT_CACHE_TIME before handleActivityList decides
    // the badge; other codes leave the cache untouched.
    private void handleActivityListResult(String result) {
      Gson gson = new Gson();
      ActivityListJson activityListJson = gson.fromJson(result, ActivityListJson.class);
      if (activityListJson.getCode() == 200) {
        //加入缓存
        cache.put("/getactivitylist", result, DEFAULT_CACHE_TIME);
        List<ActivityListInfo> waitlist = activityListJson.getData().getWaitlist();
        int maxaid = 0;
        for (int i = 0; i < waitlist.size(); i++) {
          if (waitlist.get(i).getAid() > maxaid) {
            maxaid = waitlist.get(i).getAid();
          }
        }
        if (pointTabSelected) {
          maxaid = 0;

        }

        if (SPUtil.getInt(x.app(), "maxaid", 0) < maxaid) {
          maxaid = 0;

        }
        handleActivityList(result);
      }

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
      Log.i("infoActivity", "onError");
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {
      Log.i("infoActivity", "onFinished");
    }
  };

  private boolean disconnectedByUser = false;
  /**
   * Value 1, the same as Context.BIND_AUTO_CREATE, so binding creates the service if needed.
   */
  private static final int BIND_FLAG = 1;
  private static final int DEFAULT_CACHE_TIME = 60 * 60;
  private static final int REQUEST_SUCCESS = 200;

  /**
   * A non-blank cached copy is used without any network call; otherwise the list is requested, and
   * the callback both caches it and updates the badge.
   */
  public void loadActivityList() {
    String cacheActivityList = cache.getAsString("/getactivitylist");
    if (cacheActivityList != null && !cacheActivityList.isEmpty() && !cacheActivityList.trim().equals("")) {
      handleActivityList(cacheActivityList);
    } else {
      HashMap<String, Object> params = new HashMap<>();

      XUtil.md5Post("/getactivitylist", params, activityListCallback, T.getIMEI());
    }
  }

  /**
   * Finds the largest aid in the wait list. On code 200 the badge shows when the stored "maxaid"
   * is smaller and the tab was not visited, or when the list is longer than the stored
   * "pointsize"; for example, stored 10 against a list maximum of 12 shows it. Other codes store
   * the list size and hide the badge, and a null wait list shows a network error.
   */
  private void handleActivityList(String result) {
    Log.i("infoActivity", result);
    Gson gson = new Gson();
    ActivityListJson activityListJson = gson.fromJson(result, ActivityListJson.class);
    int maxaid = 0;
    List<ActivityListInfo> list;
    if (activityListJson.getData().getWaitlist() != null) {
      list = activityListJson.getData().getWaitlist();
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i).getAid() > maxaid) {
          maxaid = list.get(i).getAid();
        }
      }
      if (activityListJson.getCode() == REQUEST_SUCCESS) {
        if (SPUtil.getInt(x.app(), "maxaid", 0) < maxaid && !SPUtil.getBoolean(x.app(), "pointONclick")) {
          showPointBadge();
        } else if (list.size() > SPUtil.getInt(x.app(), "pointsize")) {
          showPointBadge();
        }
      } else {
        SPUtil.put(x.app(), "pointsize", (int) list.size());
        hidePointBadge();
      }
      Log.i("ConfigConstant.MAXAID", SPUtil.getInt(x.app(), "maxaid", 0) + "");
    } else {
      T.toast("网络连接失败");
    }
  }

  /**
   * A one-byte payload of 1 under command 0x31 starts measuring; sendStopCommand sends 0 under the
   * same command.
   */
  private void sendStartCommand() {    //打开测量
    byte[] bytes = new byte[1];
    bytes[0] = 1;
    peripheral.write(bytes.length, 0x31, bytes);
  }

  private void sendStopCommand() {    //关闭测量
    byte[] bytes = new byte[1];
    bytes[0] = 0;
    peripheral.write(bytes.length, 0x31, bytes);
  }

  @Override
  public void updateRssi(String s, int i) {
  }

  /**
   * Marks the link as up, then waits 1000 ms before the handshake; the reply is handled in
   * onDeviceMessage.
   */
  @Override
  public void onConnectedCallBack(String s) {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {

        MainActivity.bluetoothConnected = true;
        HomeFragment fragment = (HomeFragment) fragments.get(0);
        if (fragment != null) {
          fragment.showDisconnectedStatus();
        }
        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            sendHandshake();
          }
        }, 1000);
      }
    });
  }

  /**
   * Reconnects unless the user disconnected or reconnect is blocked. It then shows the phone's
   * step count and binds the step service; the second bind runs only when bindStepService got
   * false from bindService.
   */
  @Override
  public void onDisConnectedCallBack(String s) {
    MainActivity.braceletReady = false;
    SPUtil.put(x.app(), "IsbluetoothConnect", false);
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        if (peripheral != null && !disconnectedByUser && !reconnectBlocked) {
          peripheral.connect(MainActivity.this);
        }

        HomeFragment fragment = (HomeFragment) fragments.get(0);
        if (fragment != null) {
          fragment.showDisconnectedStatus();
          int phoneSteps = SPUtil.getInt(x.app(), "PhoneSteps", 0);
          fragment.setStepCount("" + phoneSteps);
          if (stepService != null) {
            stepService.UpdateMainNotification(phoneSteps);
          }
          bindStepService();    //开启手机计步
        }
        MeFragment fragment1 = (MeFragment) fragments.get(2);
        if (fragment1 != null) {
          fragment1.refreshBraceletState();
        }
        if (!serviceBound) {
          Intent stepServiceIntent = new Intent(MainActivity.this, StepService.class);
          serviceBound = bindService(stepServiceIntent, stepServiceConnection, BIND_FLAG);

          startService(stepServiceIntent);

        }
      }
    });

  }


  @Override
  public void onNotify(String s, int i, byte[] bytes) {
    L.i("main", "onNotify");
  }

  @Override
  public void dyk(String s, byte[] bytes) {
    L.i("main", "dyk");
  }

  @Override
  public void sendHistory(String s, int i, List<byte[]> list) {
  }

  @Override
  public void onDeviceMessage(String s, final byte[] data) {
    // Frames shorter than 2 bytes are dropped, and reply frames also need 5 bytes so that byte 4
    // exists.
    if (data == null || data.length < 2) {
      return;
    }
    if (FRAME_HEADER == data[0]) {
      if (data.length < 5) {
        return;
      }
      byte errorCode = data[4];
      // errorCode is a signed byte, so values from 0x80 up are negative and map to an empty
      // message like codes past 16.
      String errorMessage = (errorCode >= 0 && errorCode < errorMessages.length) ? errorMessages[errorCode] : "";
      L.i("蓝牙错误", "0x" + Integer.toHexString(data[1]) + " " + "错误指令: 0x" + Integer.toHexString(errorCode) + ":" + errorMessage);
      if (errorCode == 0) {    //登录成功
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            MainActivity.braceletReady = true;
            MeFragment fragment = (MeFragment) fragments.get(2);
            if (fragment != null) {
              fragment.refreshBraceletState();
            }
            HomeFragment fm = (HomeFragment) fragments.get(0);
            if (fm != null) {
              fm.showBraceletStatus();
              if (serviceBound) {
                serviceBound = false;
              }
              SPUtil.put(x.app(), "IsbluetoothConnect", true);
              //登录成功后才开始打开计步和同步时间
              sendStartCommand();

              // Codes other than 0 and 0x09 are only logged.
              if (!timeSynced) {
                sendTimeSync();
                timeSynced = true;
              }

            }
          }
        });
      } else if (errorCode == 0x09) {    //没有登录，先登录
        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            sendHandshake();
          }
        }, 1000);
      }
    } else if ((data[1] & 0x0f) == STEP_REPORT_TYPE && data.length >= 16) {
      SPUtil.put(x.app(), "IsbluetoothConnect", true);
      byte[] bytes = new byte[5];
      byte[] distanceArr = new byte[5];
      byte[] calorieArr = new byte[5];
      for (int i = 0; i < 4; i++) {
        bytes[i] = data[i + 4];
        distanceArr[i] = data[i + 8];
        calorieArr[i] = data[i + 12];
      }
      final int steps = Utils.bytesToInt2(bytes, 0);
      int distance = Utils.bytesToInt2(distanceArr, 0);
      int calories = Utils.bytesToInt2(calorieArr, 0);
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          HomeFragment fragment = (HomeFragment) fragments.get(0);
          if (fragment != null) {
            // The bracelet count is saved so stepServiceConnection can show it while the
            // peripheral is connected.
            SPUtil.put(x.app(), "BraceletBluetoothSteps", steps);
            int phoneSteps = SPUtil.getInt(x.app(), "PhoneSteps", 0);
            if (serviceBound) {
              serviceBound = false;
            }
            fragment.setStepCount("" + steps);
            stepService.UpdateMainNotification(steps);
          }
        }
      });
    }
  }

  @Override
  public void onSendImageAndFontsResult(int i, int i1, int i2) {
  }

  @Override
  protected void onStart() {
    // Registered in onStart and unregistered in onDestroy; of the actions in the filter, only
    // adapter state changes do anything.
    if (!receiverRegistered) {
      receiverRegistered = true;
      IntentFilter currentIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      currentIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
      currentIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      currentIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
      currentIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
      currentIntentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
      registerReceiver(bluetoothReceiver, currentIntentFilter);
    }
    super.onStart();
  }

  /**
   * Writes a 16-byte payload under command 0x24; it does nothing while no peripheral exists.
   */
  public void sendHandshake() {    //发送蓝牙密钥
    if (peripheral != null) {
      byte[] data = new byte[16];    // 手环登录密钥（占位）
      peripheral.write(data.length, 0x24, data);
    }

  }

  /**
   * Needs a non-null peripheral; it is called only after a successful login reply.
   */
  private void sendTimeSync() {    //同步时间
    byte[] timeContent = Utils.nowTimeToBytes();
    peripheral.write(timeContent.length, 0x01, timeContent);
  }

  /**
   * The plan step count is read with default "7000" before the step service is bound.
   */
  private void initStepPreferences() {
    preferences = new SharedPreferencesUtils(this);
    String planWalk_QTY;// 计划行走步数
    planWalk_QTY = (String) preferences.getParam("planWalk_QTY", "7000");
    bindStepService();
  }

  /**
   * Starting the service as well as binding lets it keep running after the binding ends.
   */
  private void bindStepService() {
    Intent stepServiceIntent = new Intent(MainActivity.this, StepService.class);
    serviceBound = bindService(stepServiceIntent, stepServiceConnection, BIND_FLAG);
    startService(stepServiceIntent);
  }

  ServiceConnection stepServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // On first bind, a connected bracelet's saved count is shown; otherwise the phone's count is
      // shown and saved.
      stepService = ((StepService.StepBinder) service).getService();
      String planWalk_QTY = (String) preferences.getParam("planWalk_QTY", "7000");// 计划行走步数
      HomeFragment stepFragment = (HomeFragment) fragments.get(0);

      if (stepFragment != null) {
        int braceletBluetoothSteps = SPUtil.getInt(x.app(), "BraceletBluetoothSteps");
        if (peripheral != null && peripheral.isConnected()) {
          stepFragment.setStepCount("" + braceletBluetoothSteps);
        } else {
          stepFragment.setStepCount("" + stepService.getStepCount());
          stepService.savePhonedata(stepService.getStepCount());
        }
      }
      // Every phone step update is saved, but the screen shows the bracelet's saved count while
      // the peripheral is connected.
      stepService.registerCallback(new UpdateUiCallBack() {
        @Override
        public void updateUi(int stepCount) {

          String planWalk_QTY = (String) preferences.getParam("planWalk_QTY", "7000");// 计划行走步数
          int braceletBluetoothSteps = SPUtil.getInt(x.app(), "BraceletBluetoothSteps", 0);
          HomeFragment stepFragment = (HomeFragment) fragments.get(0);
          if (stepFragment != null) {
            if (peripheral != null) {
              if (peripheral.isConnected()) {
                stepFragment.setStepCount("" + braceletBluetoothSteps);
                stepService.savePhonedata(stepCount);
              } else {
                stepFragment.setStepCount("" + stepCount);
                stepService.savePhonedata(stepCount);
              }
            } else {
              stepFragment.setStepCount("" + stepCount);
              stepService.savePhonedata(stepCount);
            }
          }
          Log.i("stepCount", stepCount + "");
        }
      });

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
  };

  private class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
      } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
      } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

      } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        // Turning Bluetooth on marks it connected and sends the handshake after 1000 ms. Turning
        // it off clears the flags, disconnects the peripheral and shows the phone's step count.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
        switch (state) {
          case BluetoothAdapter.STATE_ON:
            bluetoothConnected = true;
            uiHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                sendHandshake();
              }
            }, 1000);
            break;
          case BluetoothAdapter.STATE_OFF:
            MainActivity.bluetoothConnected = false;
            SPUtil.put(x.app(), "IsbluetoothConnect", false);

            uiHandler.post(new Runnable() {
              @Override
              public void run() {
                HomeFragment fragment = (HomeFragment) fragments.get(0);
                if (fragment != null) {
                  if (peripheral != null) {
                    peripheral.disconnect();
                  }
                  fragment.showDisconnectedStatus();
                  fragment.setStepCount("" + SPUtil.getInt(x.app(), "PhoneSteps", 0));
                }
              }
            });
            break;
          case BluetoothAdapter.STATE_TURNING_ON:
            break;
          case BluetoothAdapter.STATE_TURNING_OFF:
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Needs the adapter, so devices without Bluetooth skip it; every bonded device whose name starts
   * with "B2" is unbonded.
   */
  public void removeAllB2Bonds() {
    if (bluetoothAdapter != null) {
      Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
      for (BluetoothDevice device : pairedDevices) {
        if (device.getName() != null && device.getName().indexOf("B2") == 0) {   //取消已配对的B2手环
          removeBondOf(device);
        }
      }
    }
  }

  private void removeBondOf(BluetoothDevice device) {
    try {
      Method mr = device.getClass().getMethod("removeBond", (Class[]) null);
      mr.invoke(device, (Object[]) null);
    } catch (Exception e) {
      // Reflection failures are logged and not thrown; String.valueOf turns a null message into
      // "null".
      Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()));
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only the first result, for contacts, is checked; the call-phone result is ignored.
    if (requestCode == 666) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.e(getClass().getSimpleName(), "申请读取联系人权限成功");
        registerContactsObserver();
      } else {
        Log.e(getClass().getSimpleName(), "申请读取联系人权限失败");
      }
    }
  }

  private void registerContactsObserver() {
    // Watches raw contacts and their descendant URIs; callbacks run on contactsHandler's thread.
    getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true,
      new ContentObserver(contactsHandler) {
        @Override
        public void onChange(boolean selfChange) {
          super.onChange(selfChange);
          // Every change posts message 1, which clears the phone-book cache.
          contactsHandler.obtainMessage(1).sendToTarget();
        }

        @Override
        public boolean deliverSelfNotifications() {
          return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
          // The superclass method forwards to the one-argument onChange, which already posts
          // message 1, so a self change posts it twice and the cache is cleared twice.
          super.onChange(selfChange, uri);
          if (selfChange) {
            contactsHandler.obtainMessage(1).sendToTarget();
          }
        }
      });
  }

  public class WxPayCallback implements CommonCallback<String> {

    @Override
    public void onSuccess(String result) {
      handlePayResponse((String) result);
    }

    /**
     * Parses the order response into WXRequest and passes its data to WXPayManager.sendPayReq;
     * when data is null, the server message is shown as a toast first.
     */
    public void handlePayResponse(String result) {
      Log.i("WXarg", result);
      Gson gson = new Gson();
      WXRequest wxRequest = gson.fromJson(result, WXRequest.class);
      WXRequest.DataBean data = wxRequest.getData();
      if (data == null) {
        T.toast(wxRequest.getMessage());
      }
      WXPayManager.sendPayReq(data);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
  }

  public class PayClickListener implements View.OnClickListener {

    private String orderId;

    public PayClickListener(String orderId) {
      this.orderId = orderId;
    }

    @Override
    public void onClick(View v) {
      // Each tap requests order info for orderId with type 1 and hands the reply to a new
      // WxPayCallback.
      T.toast("pay");

      Map<String, Object> params = T.getMap();
      params.put("id", orderId);
      params.put("appid", "YOUR_WX_APP_ID");
      params.put("type", 1);

      XUtil.md5Post("/getorderinfo", params, new WxPayCallback(), T.getIMEI());
    }
  }
}
