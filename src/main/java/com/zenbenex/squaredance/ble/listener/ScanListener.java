package com.zenbenex.squaredance.ble.listener;

import android.bluetooth.BluetoothDevice;

/**
 * BLEManager 的扫描回调(主线程)。callbackType 为0时表示扫到一个设备；
 * 其他值表示扫描结束，此时 device 为 null。uuid 为广播中的第一个服务UUID，没有则为 null。
 */
public interface ScanListener {
    void onScanResult(int callbackType, BluetoothDevice device, int rssi, byte[] scanRecord, String uuid);
}
