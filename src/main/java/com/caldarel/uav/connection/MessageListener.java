/*
 * A single method whose three parameters cover the payload kinds, so one listener can serve every
 * link.
 */
package com.caldarel.uav.connection;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;

import io.dronefleet.mavlink.MavlinkMessage;

/**
 * 消息监听：每次只带文本、Mavlink 包或蓝牙协议包中的一种
 */
public interface MessageListener {
    void onReceiveMessage(String mqttMessage, MavlinkMessage packet, SydBluetoothMessageBean bluetoothMessageBean);
}
