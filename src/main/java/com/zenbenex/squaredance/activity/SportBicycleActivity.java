/*
 * Hosts the bike workout screens as fragments in one container, switching among the Bluetooth
 * search, workout and video fragments by showing and hiding them by tag. At creation it adds the
 * search fragment, fetches the Bluetooth adapter and, on Android 6.0 and later, requests coarse
 * location permission for device scanning. Public getters and setters expose the chat service and
 * the sportMode, sportPaused, videoMode and closeDialogShown flags, and those flags decide what
 * the back key does. Results from the close-workout activity either finish this activity or are
 * forwarded to the workout or video fragment.
 */
package com.zenbenex.squaredance.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.adapter.SportBicycleAdapter;
import com.zenbenex.squaredance.fragment.BikeSportFragment;
import com.zenbenex.squaredance.fragment.BikeVideoFragment;
import com.zenbenex.squaredance.fragment.SearchBlueToothFragment;
import com.zenbenex.squaredance.inteface.OnFragmentResultListener;
import com.zenbenex.squaredance.ui.CloseSportBikeActivity;
import com.zenbenex.squaredance.utils.BackHandlerHelper;
import com.zenbenex.squaredance.utils.BluetoothChatService;
import com.zenbenex.squaredance.utils.BluetoothUtil;
import com.zenbenex.squaredance.utils.StatusBarUtils;
import com.zenbenex.squaredance.utils.T;

import java.util.ArrayList;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;

/**
 * 单车运动主要Activity
 *
 */
public class SportBicycleActivity extends FragmentActivity {

    private SportBicycleAdapter bikeAdapter;
    /**
     * 存放fragment的容器
     */
    private FrameLayout containerLayout;


    private BluetoothAdapter bluetoothAdapter;
    private BluetoothChatService bluetoothChatService ;
    public ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * True while a workout runs; together with sportPaused and videoMode it selects the back-key
     * branch in onKeyDown.
     */
    private boolean sportMode = false;
    private boolean sportPaused = false;
    private boolean videoMode = false;    //true为观看着视频；false为运动中
    /**
     * When set outside a workout, the back key opens the close confirmation instead of finishing.
     */
    private boolean closeDialogShown = false;

    public BluetoothChatService getBluetoothChatService() {
        return bluetoothChatService;
    }

    public void setBluetoothChatService(BluetoothChatService bluetoothChatService) {
        this.bluetoothChatService = bluetoothChatService;
    }

    public boolean isSportMode() {
        return sportMode;
    }

    public void setSportMode(boolean sportMode) {
        this.sportMode = sportMode;
    }

    public boolean isSportPaused() {
        return sportPaused;
    }

    public void setSportPaused(boolean sportPaused) {
        this.sportPaused = sportPaused;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public static final String TAG_BIKE_SPORT_FRAGMENT = "bikeSportFragment";
    public static final String TAG_SEARCH_BLUETOOTH_FRAGMENT = "searchBlueToothFragment";
    public static final String TAG_BIKE_VIDEO_FRAGMENT ="bikeVideoFragment";

    /**
     * Request code for CloseSportBikeActivity. A result code of RESULT_FINISH from any returning
     * activity finishes this one.
     */
    public static final int REQUEST_CLOSE_SPORT_BIKE = 0x60;
    public static final int RESULT_FINISH = 0x61;
    public static final int REQUEST_CODE_RESERVED = 0x63;
    public SportBicycleAdapter sportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bicycle_sport);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.header_bg));
        FragmentManager fragmentManager = getSupportFragmentManager();
        containerLayout = (FrameLayout) findViewById(R.id.framelayout_fragment_container);
        SearchBlueToothFragment searchBlueToothFragment = new SearchBlueToothFragment();
        BikeSportFragment bikeSportFragment = new BikeSportFragment();
        bluetoothAdapter = BluetoothUtil.getInstance();  //获取蓝牙管理器
        // Only the search fragment is added here. The literal equals
        // TAG_SEARCH_BLUETOOTH_FRAGMENT, which showFragment, hideFragment and onResumeFragments
        // use to find it.
        addFragment(searchBlueToothFragment, "searchBlueToothFragment");
        // 在API23以上 检查当前app是否拥有了权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 缺少权限
            if (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSION);
                // Checked right after the request is issued. It is true when the user denied the
                // permission before without choosing not to be asked again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(SportBicycleActivity.this,
                        ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(SportBicycleActivity.this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Must match the literal 0x55 checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 0x55;


    private void addFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment added under TAG_BIKE_SPORT_FRAGMENT starts hidden until showFragment reveals
        // it.
        transaction.add(R.id.framelayout_fragment_container, fragment, tag);
        //运动页面添加后先隐藏
        if (tag == TAG_BIKE_SPORT_FRAGMENT)
            transaction.hide(fragment);
        transaction.commit();
    }

    private void openBluetoothAndScan() {
        // Scans only when openBluetooth reports success.
        if (BluetoothUtil.openBluetooth(SportBicycleActivity.this)) {
            //扫描设备
            BluetoothUtil.scan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the location request; empty permission or result arrays are ignored.
        if (requestCode == 0x55 && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //获得了权限
            } else {
                // After a denial, a false rationale flag means the user chose not to be asked
                // again, so only the hint to enable the permission manually is shown.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_COARSE_LOCATION)) {
                    //如果用户点不再提醒，可以告诉用户应该去应用管理那里开启权限
                    T.toast("用来扫描附件蓝牙设备的权限，请手动开启！");
                }
            }
        }
    }

    public boolean isCloseDialogShown() {
        return closeDialogShown;
    }

    public void setCloseDialogShown(boolean isShown) {
        closeDialogShown = isShown;
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key state machine. A running, unpaused workout either leaves the video back to the
        // workout or pauses and opens the close confirmation. A paused workout submits its data.
        // Outside a workout, the confirmation opens if closeDialogShown is set, otherwise the
        // activity finishes. The back key always returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //点击返回键
            if (sportMode) {  //sportMode=true  运动中，弹出运动暂停
                if (!sportPaused) {  //点击返回键，运动暂停
                    //在运动中点击返回键，首先判断是否是观看视频
                    if (isVideoMode()) {    //是观看视频
                        // videoMode being true implies the video fragment was added under its tag.
                        BikeVideoFragment videoFragment = (BikeVideoFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIKE_VIDEO_FRAGMENT);
                        videoFragment.exitToBikeSport();
                    } else {  //不是观看视频
                        BikeSportFragment bikeSportFragment = (BikeSportFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIKE_SPORT_FRAGMENT);
                        // The workout is paused before the confirmation activity opens, so it
                        // stays stopped while that activity is in front.
                        bikeSportFragment.pauseSport();
                        startActivityForResult(new Intent(SportBicycleActivity.this, CloseSportBikeActivity.class), REQUEST_CLOSE_SPORT_BIKE);
                    }
                    return false;
                } else {  //运动已暂停
                    BikeSportFragment bikeSportFragment = (BikeSportFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIKE_SPORT_FRAGMENT);
                    bikeSportFragment.submitData();
                }
            } else {   //sportMode != true
                if (closeDialogShown) {
                    startActivityForResult(new Intent(SportBicycleActivity.this, CloseSportBikeActivity.class), REQUEST_CLOSE_SPORT_BIKE);
                    return false;
                }
                finish();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_FINISH closes this activity, but the result is still forwarded below.
        switch (resultCode) {
            case RESULT_FINISH:
                finish();
                break;
        }
        // The workout fragment takes precedence; the video fragment gets the result only when the
        // workout fragment is absent or does not implement OnFragmentResultListener.
        Fragment resultFragment = getSupportFragmentManager().findFragmentByTag(TAG_BIKE_SPORT_FRAGMENT);
        Fragment resultVideoFragment = getSupportFragmentManager().findFragmentByTag(TAG_BIKE_VIDEO_FRAGMENT);
        if (resultFragment instanceof OnFragmentResultListener) {
            OnFragmentResultListener listener = (OnFragmentResultListener) resultFragment;
            listener.OnFragmentResult(requestCode, resultCode, data);
        }else if (resultVideoFragment instanceof OnFragmentResultListener){
            OnFragmentResultListener listener = (OnFragmentResultListener) resultVideoFragment;
            listener.OnFragmentResult(requestCode, resultCode, data);
        }

    }

    /**
     * Each tag shows its fragment and hides the one it replaces; the video fragment replaces the
     * workout fragment. An unknown tag builds a transaction that is never committed.
     */
    public void showFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        BikeSportFragment bikeSportFragment = (BikeSportFragment) fm.findFragmentByTag(TAG_BIKE_SPORT_FRAGMENT);
        SearchBlueToothFragment searchFragment = (SearchBlueToothFragment) fm.findFragmentByTag(TAG_SEARCH_BLUETOOTH_FRAGMENT);
        BikeVideoFragment bikeVideoFragment = (BikeVideoFragment) fm.findFragmentByTag(TAG_BIKE_VIDEO_FRAGMENT);
        if (tag.equals(TAG_BIKE_SPORT_FRAGMENT)) {
            transaction.show(bikeSportFragment).hide(searchFragment).commit();
        } else if (tag.equals(TAG_SEARCH_BLUETOOTH_FRAGMENT)) {
            transaction.show(searchFragment).hide(bikeSportFragment).commit();
        }else if (tag.equals(TAG_BIKE_VIDEO_FRAGMENT)){
            transaction.show(bikeVideoFragment).hide(bikeSportFragment).commit();
        }
    }

    /**
     * Hides only the named fragment; the other fragments keep their visibility.
     */
    public void hideFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (tag.equals(TAG_BIKE_SPORT_FRAGMENT)) {
            BikeSportFragment bikeSportFragment = (BikeSportFragment) fm.findFragmentByTag(TAG_BIKE_SPORT_FRAGMENT);
            transaction.hide(bikeSportFragment).commit();
        } else if (tag.equals(TAG_SEARCH_BLUETOOTH_FRAGMENT)) {
            SearchBlueToothFragment searchFragment = (SearchBlueToothFragment) fm.findFragmentByTag(TAG_SEARCH_BLUETOOTH_FRAGMENT);
            transaction.hide(searchFragment).commit();
        }else if (tag.equals(TAG_BIKE_VIDEO_FRAGMENT)){
            BikeVideoFragment videoFragment = (BikeVideoFragment) fm.findFragmentByTag(TAG_BIKE_VIDEO_FRAGMENT);
            transaction.hide(videoFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Runs each time fragments resume, so once the workout fragment exists it is shown again
        // and the search fragment is hidden.
        BikeSportFragment bikeSportFragment = (BikeSportFragment) fragmentManager.findFragmentByTag(TAG_BIKE_SPORT_FRAGMENT);
        SearchBlueToothFragment searchBlueToothFragment = (SearchBlueToothFragment) fragmentManager.findFragmentByTag(TAG_SEARCH_BLUETOOTH_FRAGMENT);
        if (bikeSportFragment != null && searchBlueToothFragment != null) {
            showFragment(TAG_BIKE_SPORT_FRAGMENT);
        }
    }

    @Override
    public void onBackPressed() {
        // BackHandlerHelper gets the first chance at the press; the default behaviour runs only
        // when it reports the press as unhandled.
        if(!BackHandlerHelper.handleBackPress(this)){
            super.onBackPressed();
        }
    }
}
