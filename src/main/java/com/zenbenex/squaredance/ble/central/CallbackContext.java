package com.zenbenex.squaredance.ble.central;

import java.util.List;

/**
 * Peripheral 的回调，帧的含义见 Peripheral 顶部的说明。回调可能在蓝牙线程上到达。
 */
public interface CallbackContext {

    /** 信号强度 */
    void updateRssi(String address, int rssi);

    /** 连接建立并已打开通知，可以写命令了 */
    void onConnectedCallBack(String address);

    /** 连接断开或连接失败 */
    void onDisConnectedCallBack(String address);

    /** 手环发来的每一帧(原样)，commandCode 为帧的第0字节 */
    void onNotify(String address, int commandCode, byte[] data);

    /** 体感(加速度)数据帧 */
    void dyk(String address, byte[] data);

    /** 一批历史数据，type 为数据种类，每项为一包的数据部分 */
    void sendHistory(String address, int type, List<byte[]> data);

    /** 状态回复、计步数据等其他帧；单车为收到的原始字节 */
    void onDeviceMessage(String address, byte[] data);

    /** 图片和字库发送结果 */
    void onSendImageAndFontsResult(int type, int sendFileState, int sendFonts);
}
