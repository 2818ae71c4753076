/*
 * Two methods, each taking an int link type alongside either the connection status or the packet.
 */
package com.caldarel.uav.connection;

import io.dronefleet.mavlink.MavlinkMessage;

/**
 * 链路向数据总线上报连接状态和收到的 Mavlink 包
 */
public interface UavCallback {
    void notifyConnectionStatus(int type, boolean connected);

    void dispatchMessage(int type, MavlinkMessage packet);
}
