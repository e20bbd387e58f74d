package com.zenbenex.squaredance.ble.central;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.zenbenex.squaredance.ble.listener.ScanListener;

import java.util.List;

/**
 * BLE扫描：API 21起用 BluetoothLeScanner，更早用 startLeScan。
 * 结果和结束都在主线程交给 ScanListener(0=扫到设备，1=扫描结束)。
 */
public class BLEManager {
    private static final int SCAN_FOUND = 0;
    private static final int SCAN_FINISHED = 1;

    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanListener scanListener;
    /** ScanCallback(API 21+) 或 LeScanCallback，不在扫描时为 null */
    private Object scanCallback;

    /** 扫描时间到：停止并通知扫描结束 */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
            report(SCAN_FINISHED, null, 0, null, null);
        }
    };

    public BLEManager(Activity activity) {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * 扫描 seconds 秒，再次调用会重新开始
     */
    public void startScan(int seconds) {
        stopScan();
        if (adapter == null || !adapter.isEnabled()) {
            report(SCAN_FINISHED, null, 0, null, null);
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) {
                report(SCAN_FINISHED, null, 0, null, null);
                return;
            }
            ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (scanCallback != this) {
                        return;
                    }
                    ScanRecord record = result.getScanRecord();
                    List<ParcelUuid> uuids = record != null ? record.getServiceUuids() : null;
                    report(SCAN_FOUND, result.getDevice(), result.getRssi(),
                            record != null ? record.getBytes() : null,
                            uuids != null && !uuids.isEmpty() ? uuids.get(0).toString() : null);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    handler.removeCallbacks(timeout);
                    scanCallback = null;
                    report(SCAN_FINISHED, null, 0, null, null);
                }
            };
            scanCallback = callback;
            scanner.startScan(callback);
        } else {
            BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    report(SCAN_FOUND, device, rssi, scanRecord, null);
                }
            };
            scanCallback = callback;
            adapter.startLeScan(callback);
        }
        handler.postDelayed(timeout, seconds * 1000L);
    }

    /**
     * 停止扫描，不通知扫描结束
     */
    public void stopScan() {
        handler.removeCallbacks(timeout);
        if (scanCallback == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan((ScanCallback) scanCallback);
            }
        } else {
            adapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
        }
        scanCallback = null;
    }

    private void report(final int type, final BluetoothDevice device, final int rssi, final byte[] scanRecord, final String uuid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanListener != null) {
                    scanListener.onScanResult(type, device, rssi, scanRecord, uuid);
                }
            }
        });
    }
}
