/*
 * Receives link callbacks from the connection layer and from MQTT, records each link's connected
 * flag in ConnectionState, then forwards everything to the ConnectionEventBus singleton. The flag
 * is set before the bus is told, so bus listeners that read ConnectionState already see the new
 * value.
 */
package com.caldarel.uav.state;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.UavCallback;

import io.dronefleet.mavlink.MavlinkMessage;

import app.mqtt.MqttManager;

/**
 * 链路回调：记下链路的连接状态，再交给数据总线；mqtt 的连接状态和收到的文本也从这里交给总线
 */
public class UavCallbackImpl implements UavCallback, MqttManager.ManagerListener {
    @Override
    public void notifyConnectionStatus(int type, boolean connected) {
        switch (type) {
            case 0:
                ConnectionState.usbConnected = connected;
                break;
            case 1:
                ConnectionState.bluetoothConnected = connected;
                break;
            case 2:
                ConnectionState.wifiConnected = connected;
                break;
            case 3:
                ConnectionState.mqttConnected = connected;
                break;
            // An unknown type changes no flag but is still forwarded to the bus below.
            default:
                break;
        }
        ConnectionEventBus.getInstance().notifyConnectionStatus(type, connected);
    }

    @Override
    public void dispatchMessage(int type, MavlinkMessage packet) {
        ConnectionEventBus.getInstance().dispatchMessage(type, packet);
    }

    @Override
    public void onStatus(int status) {
        // 0 连上，1 连接失败，2 连接断开
        notifyConnectionStatus(3, status == 0);
    }

    @Override
    public void onMessage(String topic, String message, int qos) {
        // Topic and qos are dropped; every MQTT text goes to the bus as type 0.
        ConnectionEventBus.getInstance().dispatchText(0, message);
    }
}
