package com.zenbenex.squaredance.ble.central;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索手环列表的一行：设备、信号强度、是否已连接
 */
public class BluetoothDeviceBean {
    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private boolean connected;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
