/*
 * Asks to turn on Bluetooth and then checks whether a bonded device matches the name stored under
 * "pairedDevicesName". With no match it opens SearchBlueToothActivity and finishes. If Bluetooth
 * is already on, the check runs at once. Otherwise the adapter is switched on directly and polled
 * every 200 ms until it reports enabled, or, when that cannot start, the system enable dialog is
 * shown and onActivityResult runs the check after the user accepts. onDestroy removes the pending
 * poll.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.ui.LoadingDialog;
import com.zenbenex.squaredance.utils.SPUtil;

import java.util.Set;

import org.xutils.x;

public class OpenBlueToochActivity extends Activity implements View.OnClickListener{

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    //请求打开蓝牙
    private final static int REQUEST_ENABLE_BT=2;
    private TextView sureColse;
    private TextView close;


    /**
     * Bound to the main looper so the polling runnable runs on the UI thread and can start
     * activities.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    private LoadingDialog loadDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_bluetooth);
        bluetoothManager= (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        sureColse= (TextView) findViewById(R.id.tv_open_sbluetooth_sure);
        close= (TextView) findViewById(R.id.tv_open_sbluetooth_close);
        close.setOnClickListener(this);
        sureColse.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check runs only when the result is OK and it answers this request. A declined dialog
        // leaves this screen open.
        if (resultCode==RESULT_OK){
            if (requestCode==REQUEST_ENABLE_BT){
                launchSearchIfUnpaired();
            }
        }
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_open_sbluetooth_close:
                finish();
                break;
            case R.id.tv_open_sbluetooth_sure:

                // Confirm either turns Bluetooth on first or, when it is already on, goes straight
                // to the pairing check.
                if(!bluetoothAdapter.isEnabled()){
                    // enable() returns true once turning on has begun, so the bonded devices are
                    // read once the adapter is on. When it returns false, the system dialog asks
                    // the user instead.
                    if(bluetoothAdapter.enable()){
                        handler.post(launchWhenEnabled);
                    }else {
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),REQUEST_ENABLE_BT);
                    }

                }else{
                    //已开启蓝牙
                    launchSearchIfUnpaired();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Re-posts itself every 200 ms until the adapter reports enabled, then runs the pairing check
     * once. Example: if the adapter is on after about 600 ms, it checks roughly three times before
     * running the pairing check.
     */
    private final Runnable launchWhenEnabled = new Runnable() {
        @Override
        public void run() {
            if (bluetoothAdapter.isEnabled()) {
                launchSearchIfUnpaired();
            } else {
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removed before super so that a queued poll cannot start activities after the screen is
        // destroyed.
        handler.removeCallbacks(launchWhenEnabled);
        super.onDestroy();
    }

    /**
     * 未配对时进入蓝牙搜索界面
     */
    public void launchSearchIfUnpaired(){
        //如已配对就直接返回
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // Bonded devices with a null name are skipped. A name match returns and leaves this screen
        // open. No match, or no bonded devices at all, opens the search screen and finishes this
        // one.
        String pairedBlueName = SPUtil.getString(x.app(), "pairedDevicesName");
        if (bondedDevices.size()>0){
            boolean isPaird=false;
            for (BluetoothDevice bondedDevice : bondedDevices) {
                if (bondedDevice.getName() != null && bondedDevice.getName().equals(pairedBlueName)){
                    isPaird=true;
                    break;
                }
            }
            if (isPaird){
                //已经配对
                return;
            }else{
                //没有配对则进入扫描界面
                startActivity(new Intent(this,SearchBlueToothActivity.class));
                finish();
            }
        }else{
            //没有配对则进入扫描界面
            startActivity(new Intent(this,SearchBlueToothActivity.class));
            finish();
        }
    }
}
