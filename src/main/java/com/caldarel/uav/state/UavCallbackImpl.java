package com.caldarel.uav.state;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.UavCallback;

import io.dronefleet.mavlink.MavlinkMessage;

/**
 * 链路回调：记下链路的连接状态，再交给数据总线
 */
public class UavCallbackImpl implements UavCallback {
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
            default:
                break;
        }
        ConnectionEventBus.getInstance().notifyConnectionStatus(type, connected);
    }

    @Override
    public void dispatchMessage(int type, MavlinkMessage packet) {
        ConnectionEventBus.getInstance().dispatchMessage(type, packet);
    }
}
