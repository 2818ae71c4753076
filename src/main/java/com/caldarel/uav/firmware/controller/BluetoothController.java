/*
 * Sends device switch, task and heartbeat commands over the Bluetooth client, choosing between two
 * wire formats on each call. When BlueToothData reports the new protocol, the command becomes a
 * bean body inside SydBluetoothMessageBean and goes to sendMessageBean. Otherwise
 * ByteUtils.buildCommand builds a raw frame with a rolling sequence number. The handler receives
 * message 16 with the send_failure text when a raw send fails, and also for heartbeats on the old
 * protocol. The two toggle flags keep per-device state between calls, so the same instance must be
 * reused for toggling to alternate.
 */
package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.codec.ByteUtils;

import app.protocol.codes.CommandCodes;

import com.caldarel.provider.javastruct.DeviceSwitchBean;
import com.caldarel.provider.javastruct.DeviceTaskSetBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.callback.TaskDialogView;
import com.caldarel.uav.ui.map.bean.BlueToothData;

public class BluetoothController {

    /**
     * Means "the next toggle opens this device". Starting at true, successive calls send open,
     * close, open and so on, under either protocol. The value is never read back from the device.
     */
    private boolean device0On = true;
    private boolean device1On = true;
    /**
     * Sequence byte for raw frames, cycling from 0 to 255 and back to 0; it is not used by the
     * new-protocol path.
     */
    private int frameSeq = 0;
    private final Activity activity;

    private Handler handler;

    public BluetoothController(Activity activity, TaskDialogView bluetoothCallback, Handler mHandler) {
        this.activity = activity;
        this.handler = mHandler;
    }

    private void sendFrame(int command, int data) {
        // The current value is used before the increment, so frames carry 0, 1, …, 255, 0, ….
        byte[] bytes = ByteUtils.buildCommand(command, frameSeq, data);
        if (!BluetoothClientManager.getInstance().sendBytes(bytes)) {
            notifySendFailure();
        }
        // The counter advances whether or not sendBytes succeeded, so a failed frame still uses up
        // a number. Resetting after 0xFF keeps it within one byte.
        if (frameSeq == 0xFF) {
            frameSeq = 0;
        } else {
            frameSeq++;
        }
    }

    private void sendMessage(int i, String msg) {
        if (handler == null) {
            util.Logger.w("SydVideoDialogController", "mHandler is null");
            return;
        }
        // handleMessage is called directly, so the handler's code runs synchronously on the
        // calling thread rather than through its queue. An empty or null text leaves obj null.
        Message message = Message.obtain();
        message.what = i;
        if (!TextUtils.isEmpty(msg)) {
            message.obj = msg;
        }
        handler.handleMessage(message);
    }

    private void notifySendFailure() {
        sendMessage(16, activity.getResources().getString(R.string.send_failure));
    }

    public void closeDevice4() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(4);
            deviceSwitchBean.close();
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            // On the old protocol, device 4 uses command 134, with 0 for close and 1 for open
            // (openDevice4).
            sendFrame(134, 0);
        }
    }

    public void setTaskOne(int data) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceTaskSetBean deviceTaskSetBean = new DeviceTaskSetBean();
            // Task slot 1 here and slot 0 in setTaskZero; on the old protocol these map to
            // commands 130 and 129, carrying the same data value.
            deviceTaskSetBean.setData(1, data);
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceTaskSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            sendFrame(130, data);
        }
    }

    public void openDevice4() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(4);
            deviceSwitchBean.open();
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            sendFrame(134, 1);
        }
    }

    public void setTaskZero(int data) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceTaskSetBean deviceTaskSetBean = new DeviceTaskSetBean();
            deviceTaskSetBean.setData(0, data);
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceTaskSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            sendFrame(129, data);
        }
    }


    public void openDevice2() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(2);
            deviceSwitchBean.open();
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            // On the old protocol, device 2 uses command 131, with 1 for open and 0 for close.
            sendFrame(131, 1);
        }
    }

    public void closeDevice2() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(2);
            deviceSwitchBean.close();
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            sendFrame(131, 0);
        }
    }

    public void toggleDevice0() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(0);
            if (device0On)
                deviceSwitchBean.open();
            else
                deviceSwitchBean.close();
            device0On = !device0On;
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            // The frame value is read from the flag before it flips, so the first call sends
            // command 127 with 1 and the next sends 127 with 0.
            sendFrame(127, device0On ? 1 : 0);
            device0On = !device0On;
        }
    }

    public void toggleDevice1() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(1);
            if (device1On)
                deviceSwitchBean.open();
            else
                deviceSwitchBean.close();
            device1On = !device1On;
            SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        } else {
            // Same pattern as device 0, but with command 128 and its own flag.
            sendFrame(128, device1On ? 1 : 0);
            device1On = !device1On;
        }
    }

    public void sendHeartbeat() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            MessageBean messageBean = new MessageBean();
            // Message and destination ids are two byte constants read as shorts; the payload is
            // the integer 1 as bytes.
            messageBean.msgId = ByteUtils.bytesToShort(CommandCodes.command04);
            messageBean.dstId = ByteUtils.bytesToShort(CommandCodes.command03);
            messageBean.setData(ByteUtils.intToBytes(1));
            SydBluetoothMessageBean bluetoothMessageBean = new SydBluetoothMessageBean<>();
            bluetoothMessageBean.setBody(messageBean);
            BluetoothClientManager.getInstance().sendMessageBean(bluetoothMessageBean);
        } else {
            // The old protocol has no heartbeat frame here. Nothing is sent, and the handler gets
            // the same message 16 and text as a failed raw send.
            sendMessage(16, activity.getResources().getString(R.string.send_failure));
        }
    }

}
