/*
 * The flags are volatile, so a write from a link thread is seen at once by readers on other
 * threads. getState turns the flags into a single link number.
 */
package com.caldarel.uav.connection;

/**
 * 各链路的连接状态。UavCallbackImpl 在链路上报连接状态时置位。
 */
public class ConnectionState {
    public static volatile boolean usbConnected;
    public static volatile boolean bluetoothConnected;
    public static volatile boolean wifiConnected;
    public static volatile boolean mqttConnected;
    /**
     * 数据转发中：蓝牙收到的字节不再交给 MessageSender
     */
    public static volatile boolean dataForwarding;
    /**
     * 链路暂停：连上也不恢复视频小车的预览
     */
    public static volatile boolean suspended;

    /**
     * 当前使用的链路，优先级与 MessageSender 相同：0 USB，1 蓝牙，2 wifi，3 mqtt，4 无连接
     */
    public static int getState() {
        // The flags are checked in priority order. For example, with USB and wifi both connected
        // the result is 0, and with no link connected it is 4.
        if (usbConnected) {
            return 0;
        } else if (bluetoothConnected) {
            return 1;
        } else if (wifiConnected) {
            return 2;
        } else if (mqttConnected) {
            return 3;
        }
        return 4;
    }
}
