package com.zenbenex.squaredance.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 与健身单车的经典蓝牙串口(SPP/RFCOMM)连接：连接线程建立连接，已连接线程收发数据。
 * 发给Handler的消息：
 * 18 状态变化，arg1 = STATE_NONE / STATE_CONNECTING / STATE_CONNECTED
 * 34 已发出，obj = 发出的byte[]
 * 35 收到数据，obj = 收到的byte[]，arg1 = 长度
 * 17 连接失败或断开，obj = 提示文字
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_FAILED = 17;
    public static final int MESSAGE_STATE_CHANGE = 18;
    public static final int MESSAGE_WRITE = 34;
    public static final int MESSAGE_READ = 35;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * 连接单车，原有连接先断开
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        cancelThreads();
        if (state != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    /**
     * 未连接时不发送
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        thread.write(out);
    }

    private synchronized void connected(BluetoothSocket socket) throws IOException {
        if (connectThread != Thread.currentThread()) {    // 连接途中已被stop或重新connect
            close(socket);
            return;
        }
        connectThread = null;
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        setState(STATE_CONNECTED);
    }

    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /**
     * 连接失败或断开；只有当前的线程才改状态
     */
    private void failed(Thread source, String message) {
        handler.obtainMessage(MESSAGE_FAILED, message).sendToTarget();
        synchronized (this) {
            if (source == connectThread || source == connectedThread) {
                connectThread = null;
                connectedThread = null;
                setState(STATE_NONE);
            }
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            adapter.cancelDiscovery();
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                connected(socket);
            } catch (IOException e) {
                Log.e(TAG, "connect", e);
                close(socket);
                failed(this, "无法连接单车");
            }
        }

        void cancel() {
            close(socket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int length = in.read(buffer);
                    if (length < 0) {
                        throw new IOException("end of stream");
                    }
                    handler.obtainMessage(MESSAGE_READ, length, -1, Arrays.copyOf(buffer, length)).sendToTarget();
                }
            } catch (IOException e) {
                Log.e(TAG, "read", e);
                close(socket);
                failed(this, "单车连接已断开");
            }
        }

        void write(byte[] bytes) {
            try {
                out.write(bytes);
                out.flush();
                handler.obtainMessage(MESSAGE_WRITE, -1, -1, bytes).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write", e);
            }
        }

        void cancel() {
            interrupt();
            close(socket);
        }
    }
}
