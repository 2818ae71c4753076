/*
 * Single-method callback taking a link type number and whether that link is connected.
 */
package com.caldarel.uav.connection;

/**
 * 连接状态监听。type：0 USB，1 蓝牙，2 wifi，3 mqtt，4 无连接
 */
public interface ConnectionListener {
    void onConnectionStatus(int type, boolean connectionStatus);
}
