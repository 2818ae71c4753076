/*
 * Turns text messages from the connection event bus into handler messages for the screen, but only
 * those that begin with a numeric state code. The constructor registers the instance under
 * listener key 3. Every received message then goes through the static showText, which callers can
 * also use directly with their own handler.
 */
package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import io.dronefleet.mavlink.MavlinkMessage;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.callback.VideoDialogView;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.ui.map.bean.SydBlueState;

public class AuxiliaryController implements MessageListener {

    private final Handler handler;

    public AuxiliaryController(Activity activity, VideoDialogView auxiliaryCallback, Handler mHandler) {
        handler = mHandler;
        // Registration happens in the constructor, so the listener is live once the object exists.
        // Only the handler argument is kept; the activity and callback arguments are not stored.
        ConnectionEventBus.getInstance().registerMessageListener(3, this);
    }

    @Override
    public void onReceiveMessage(String messageStr, MavlinkMessage bluetoothPacket, SydBluetoothMessageBean messageData) {
        showText(messageStr, handler);
    }

    /**
     * 文本消息 "<code> <value>"：流量、转速、电压、设备状态交给 handler 的 0–3（在 handler 的线程，即界面线程），
     * 其它文本（GPS、收发计数等）不处理
     */
    public static void showText(String messageStr, Handler handler) {
        // The pattern needs an optional minus sign, digits, one space and at least one more
        // character, as in "7 12.5"; anything else, and null, is dropped. A code too large for an
        // int still matches, and Integer.valueOf then throws NumberFormatException.
        if (messageStr == null || !messageStr.matches("-?\\d+ .+")) {
            return;
        }
        String[] strs = messageStr.split(" ");
        switch (SydBlueState.valueOf(Integer.valueOf(strs[0]))) {
            case FlAW:
                // Only the first space-separated token after the code is sent, so "5 30 L"
                // delivers "30".
                Message.obtain(handler, 0, strs[1]).sendToTarget();
                break;
            case SPEED:
                // 转速取整条消息，handler 自己读编码和两个值
                Message.obtain(handler, 1, messageStr).sendToTarget();
                break;
            case VOLTAGE:
                Message.obtain(handler, 2, strs[1]).sendToTarget();
                break;
            case STATE:
                Message.obtain(handler, 3, strs[1]).sendToTarget();
                break;
        }
    }
}
