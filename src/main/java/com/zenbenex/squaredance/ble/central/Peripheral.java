package com.zenbenex.squaredance.ble.central;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.zenbenex.squaredance.utils.SaveFileUtils;
import com.zenbenex.squaredance.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 手环(B2)或健身单车的BLE连接，同一蓝牙地址共用一个实例。
 * 连接：connectGatt → 发现服务 → 打开通知(写CCC描述符) → onConnectedCallBack，之后才能写。
 * 写入按顺序排队，上一帧写完(onCharacteristicWrite)再写下一帧。
 *
 * 手环帧格式(多字节数值高位在前，每帧不超过20字节)：
 * 手机→手环 write(len, cmd, payload)：
 *   [0] cmd  [1] 0x10(高4位版本号1，低4位类型0=命令)  [2] len  [3] 序列号  [4..4+len) payload(不足补0)
 *   cmd 0x01 同步时间，payload = Utils.nowTimeToBytes()(年-2000,月,日,时,分,秒)
 *       0x21 绑定，payload = 本机蓝牙地址(不含冒号的ASCII)
 *       0x24 登录握手，payload = 16字节密钥
 *       0x31 计步测量，[1]开 / [0]关
 *       0x71 体感数据上传，[1]开 / [0]关
 *   序列号每帧加1，write_setData(n) 把下一帧的序列号设为n(连接建立时为0)。
 * 手环→手机(通知)：每帧先原样交给 onNotify(地址, 帧[0], 帧)，再按下面分发：
 *   状态回复 [0] 0x21 [1] 所回复的cmd [2] 1 [3] 序列号 [4] 状态码(0成功，9未登录…见MainActivity.errorMessages)
 *            → onDeviceMessage。握手0x24总有回复；其他命令成功时不回复，出错时才回复
 *            (调用方把状态0都当作登录成功)
 *   计步数据 [0] 0x31 [1] 0x16(类型6) [2] 12 [3] 序列号 [4..8)步数 [8..12)距离 [12..16)卡路里(各4字节)
 *            → onDeviceMessage
 *   体感数据 [0] 0x71 [1] 0x18(类型8) [2..20) 3组x,y,z，各2字节有符号数(共20字节，无长度和序列号)
 *            → dyk；initfile()之后同时记入数据文件
 *   历史数据 [0] 数据种类 [1] 0x17(类型7) [2] len [3] 后面还有几包 [4..4+len)数据；
 *            收到"还有0包"时整批 → sendHistory(地址, 数据种类, 各包数据)
 *   其他帧   → onDeviceMessage
 * 单车(getInstance(device, true))：透传串口服务 49535343-…(与BikeSportFragment中声明的一致)，
 *   writeBike 原样写 data(单车自己的 f0 a0/f0 a2 指令，len和cmd不发送)，收到的字节原样 → onDeviceMessage。
 */
public class Peripheral {
    private static final String TAG = "Peripheral";
    // 手环的串口服务：写特征和通知特征(手环没有UUID资料，取常用的串口透传服务)
    private static final UUID BRACELET_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID BRACELET_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID BRACELET_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    // 单车的透传串口服务
    private static final UUID BIKE_SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final UUID BIKE_WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    private static final UUID BIKE_NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int STATUS_REPLY = 0x21;
    private static final int TYPE_HISTORY = 7;
    private static final int TYPE_MOTION = 8;

    private static final Map<String, Peripheral> instances = new HashMap<>();

    private BluetoothDevice device;
    private final boolean bike;
    private CallbackContext callback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private boolean connected;
    private boolean writing;
    private int sequence;
    private final LinkedList<byte[]> queue = new LinkedList<>();
    private final List<byte[]> history = new ArrayList<>();
    private SaveFileUtils dataFile;

    private Peripheral(BluetoothDevice device, boolean bike) {
        this.device = device;
        this.bike = bike;
    }

    /**
     * bike 为 true 时按单车连接(只在第一次为该地址创建实例时生效)
     */
    public static synchronized Peripheral getInstance(BluetoothDevice device, boolean bike) {
        Peripheral peripheral = instances.get(device.getAddress());
        if (peripheral == null) {
            peripheral = new Peripheral(device, bike);
            instances.put(device.getAddress(), peripheral);
        } else if (!peripheral.connected) {
            peripheral.device = device;
        }
        return peripheral;
    }

    public void setOnCallbackListent(CallbackContext callback) {
        this.callback = callback;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * 连接设备，正在进行的旧连接会被关闭
     */
    public synchronized void connect(Context context) {
        if (gatt != null) {
            gatt.close();
        }
        connected = false;
        writing = false;
        queue.clear();
        if (Build.VERSION.SDK_INT >= 23) {
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
    }

    public synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * 发一帧手环命令，见顶部的帧格式
     */
    public void write(int len, int cmd, byte[] payload) {
        byte[] frame = new byte[4 + len];
        frame[0] = (byte) cmd;
        frame[1] = 0x10;
        frame[2] = (byte) len;
        synchronized (this) {
            frame[3] = (byte) sequence++;
        }
        System.arraycopy(payload, 0, frame, 4, Math.min(len, payload.length));
        send(frame);
    }

    /**
     * 给单车原样写 data，len和cmd不发送
     */
    public void writeBike(int len, int cmd, byte[] data) {
        send(data);
    }

    /**
     * 设置下一帧的序列号
     */
    public synchronized void write_setData(int sequence) {
        this.sequence = sequence;
    }

    /**
     * 新建体感数据文件，之后收到的体感数据逐条记入
     */
    public void initfile() {
        SaveFileUtils file = new SaveFileUtils();
        file.setConnected(true);
        file.initfile();
        dataFile = file;
    }

    /** 未连接时丢弃 */
    private synchronized void send(byte[] data) {
        if (!connected || data == null) {
            return;
        }
        queue.add(data);
        if (!writing) {
            writeNext();
        }
    }

    private synchronized void writeNext() {
        byte[] next = queue.poll();
        writing = next != null;
        if (next == null || gatt == null) {
            return;
        }
        writeCharacteristic.setValue(next);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            L.i(TAG, "写入失败");
            writing = false;
            queue.clear();
        }
    }

    private void dispatch(byte[] data) {
        CallbackContext cb = callback;
        if (cb == null || data == null || data.length == 0) {
            return;
        }
        String address = getAddress();
        if (bike) {
            cb.onDeviceMessage(address, data);
            return;
        }
        cb.onNotify(address, data[0] & 0xff, data);
        int type = data[0] != STATUS_REPLY && data.length >= 4 ? data[1] & 0x0f : -1;
        if (type == TYPE_MOTION) {
            cb.dyk(address, data);
            saveMotion(data);
        } else if (type == TYPE_HISTORY) {
            List<byte[]> batch = null;
            synchronized (history) {
                history.add(Arrays.copyOfRange(data, 4, Math.min(data.length, 4 + (data[2] & 0xff))));
                if (data[3] == 0) {
                    batch = new ArrayList<>(history);
                    history.clear();
                }
            }
            if (batch != null) {
                cb.sendHistory(address, data[0] & 0xff, batch);
            }
        } else {
            cb.onDeviceMessage(address, data);
        }
    }

    private void saveMotion(byte[] data) {
        SaveFileUtils file = dataFile;
        if (file == null || !file.getfile() || data.length < 20) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            int[] xyz = Utils.testtoint(Arrays.copyOfRange(data, 2 + i * 6, 8 + i * 6));
            file.saveDatatoFilefloat(new double[]{xyz[0], xyz[1], xyz[2]});
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean up = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            synchronized (Peripheral.this) {
                if (g != gatt || (!up && newState != BluetoothProfile.STATE_DISCONNECTED)) {    // 旧连接或中间状态
                    return;
                }
                if (!up) {
                    connected = false;
                    writing = false;
                    queue.clear();
                    gatt = null;
                }
            }
            if (up) {
                g.discoverServices();
                return;
            }
            g.close();
            L.i(TAG, "断开 " + getAddress() + " status " + status);
            if (callback != null) {
                callback.onDisConnectedCallBack(getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(bike ? BIKE_SERVICE : BRACELET_SERVICE);
            BluetoothGattCharacteristic notify = service == null ? null
                    : service.getCharacteristic(bike ? BIKE_NOTIFY : BRACELET_NOTIFY);
            BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(CCC_DESCRIPTOR);
            writeCharacteristic = service == null ? null
                    : service.getCharacteristic(bike ? BIKE_WRITE : BRACELET_WRITE);
            if (status != BluetoothGatt.GATT_SUCCESS || descriptor == null || writeCharacteristic == null) {
                L.i(TAG, "没有找到服务");
                g.disconnect();
                return;
            }
            g.setCharacteristicNotification(notify, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                g.disconnect();
                return;
            }
            synchronized (Peripheral.this) {
                connected = true;
                sequence = 0;
            }
            L.i(TAG, "已连接 " + getAddress());
            if (callback != null) {
                callback.onConnectedCallBack(getAddress());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            dispatch(characteristic.getValue());
        }
    };
}
