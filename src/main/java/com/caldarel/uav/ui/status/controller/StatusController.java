/*
 * Turns device commands into Bluetooth sends, picking the wire format on every call from
 * BlueToothData.isNewTreaty(). On the protocol path each method fills a DeviceSwitchBean,
 * DeviceTaskSetBean or MessageBean, wraps it in a SydBluetoothMessageBean and passes it to
 * BluetoothClientManager.sendMessageBean. On the legacy path sendFrame builds a byte frame from a
 * command number, the running frameCounter and a value, and reports a failed sendBytes to the
 * handler as what 16. The instance keeps state between calls in the frame counter and the two
 * toggle flags, so the same controller must be reused for toggles to alternate.
 */
package com.caldarel.uav.ui.status.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.Logger;

import app.protocol.codes.CommandCodes;

import util.codec.ByteUtils;

import com.caldarel.provider.javastruct.DeviceSwitchBean;
import com.caldarel.provider.javastruct.DeviceTaskSetBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.status.service.StatusView;

/**
 * Sends device commands over Bluetooth. When BlueToothData reports isNewTreaty() it sends protocol
 * beans through sendMessageBean; otherwise it sends numbered legacy frames through sendFrame.
 */
public class StatusController {
    private final Activity activity;
    /**
     * Receives send-failure notices; when it is null, postMessage only logs and nothing is
     * delivered.
     */
    private Handler handler;
    // true: the next toggle opens the device, false: it closes it
    private boolean device0On = true;
    private boolean device1On = true;
    /**
     * Sequence number stamped into each legacy frame and kept in 0..255; only legacy sends advance
     * it.
     */
    private int frameCounter =0;

    public StatusController(Activity activity, StatusView view, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * The counter is read before it advances, so the first frame carries 0. It advances even when
     * sendBytes returns false, so a failed frame's number is not reused; successive frames run
     * 254, 255, 0, 1.
     */
    private void sendFrame(int commandType, int value) {
        byte[] message = ByteUtils.buildCommand(commandType, frameCounter, value);
        if (!BluetoothClientManager.getInstance().sendBytes(message)) {
            sendFailure();
        }

        // the frame counter wraps around after 0xFF
        frameCounter = (frameCounter == 0xFF) ? 0x00 : frameCounter + 1;
    }

    /**
     * Calls handleMessage directly rather than sendMessage, so the handler code runs synchronously
     * on the calling thread and the Message never goes through a queue. A null or empty text
     * leaves obj null, so the receiver sees only what.
     */
    private void postMessage(int what, String message){
        if(handler == null){
            Logger.e("SydStatusController", "mHandler is null");
            return;
        }

        Message messageEmpty = Message.obtain();
        messageEmpty.what = what;
        if(!TextUtils.isEmpty(message)){
            messageEmpty.obj = message;
        }
        handler.handleMessage(messageEmpty);
    }

    /**
     * what 16 carries the localized send_failure string; sendQuery posts the same message on its
     * legacy path.
     */
    private void sendFailure() {
        postMessage(16, activity.getResources().getString(R.string.send_failure));
    }

    /**
     * Legacy form is command 134 with value 0; openDevice4 uses the same command with 1, so only
     * the value selects close or open.
     */
    public void closeDevice4() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(4);
            deviceSwitchBean.close();
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(134, 0);
        }
    }

    /**
     * Task index 1 in the protocol bean and command 130 in a legacy frame; the task value is
     * passed through unchanged.
     */
    public void setTaskOne(int task) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceTaskSetBean deviceTaskSetBean = new DeviceTaskSetBean();
            deviceTaskSetBean.setData(1, task);
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceTaskSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(130, task);
        }

    }

    public void openDevice4() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(4);
            deviceSwitchBean.open();
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(134, 1);
        }
    }

    /**
     * Same as setTaskOne but with task index 0 and legacy command 129.
     */
    public void setTaskZero(int task) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceTaskSetBean deviceTaskSetBean = new DeviceTaskSetBean();
            deviceTaskSetBean.setData(0, task);
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceTaskSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(129, task);
        }
    }

    /**
     * Does not check isNewTreaty: the command30 MessageBean is sent on both protocols and never as
     * a legacy frame, so frameCounter is untouched.
     */
    public void requestStatus() {
        MessageBean messageBean = new MessageBean();
        messageBean.setMsgId(CommandCodes.command30);
        SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
        messageBean2.setBody(messageBean);
        BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
    }

    /**
     * Legacy command 131 with value 1; closeDevice2 sends 131 with 0.
     */
    public void openDevice2() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(2);
            deviceSwitchBean.open();
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(131, 1);
        }
    }

    public void closeDevice2() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(2);
            deviceSwitchBean.close();
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(131, 0);
        }
    }

    /**
     * The flag picks open or close and is then flipped on both paths, whether or not the send
     * succeeds. Starting from true, the first call opens (legacy value 1), the second closes
     * (value 0), and so on; the legacy command is 127.
     */
    public void toggleDevice0() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(0);
            if (device0On) {
                deviceSwitchBean.open();
            } else {
                deviceSwitchBean.close();
            }
            device0On = !device0On;
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(127, device0On ? 1 : 0);
            device0On = !device0On;
        }
    }

    /**
     * Same alternation as toggleDevice0 for device 1, with its own flag and legacy command 128.
     */
    public void toggleDevice1() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(1);
            if (device1On) {
                deviceSwitchBean.open();
            } else {
                deviceSwitchBean.close();
            }
            device1On = !device1On;
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            sendFrame(128, device1On ? 1 : 0);
            device1On = !device1On;
        }
    }

    /**
     * Only the protocol path sends anything; the legacy branch sends no frame and reports what 16
     * with the send_failure text straight away.
     */
    public void sendQuery() {
        if (BlueToothData.getInstance().isNewTreaty()) {
            MessageBean messageBean = new MessageBean();
            // msgId and dstId are read from the byte-array codes, and the payload is the int 1.
            messageBean.msgId = ByteUtils.bytesToShort(CommandCodes.command04);
            messageBean.dstId = ByteUtils.bytesToShort(CommandCodes.command03);
            messageBean.setData(ByteUtils.intToBytes(1));
            SydBluetoothMessageBean messageBean2 = new SydBluetoothMessageBean();
            messageBean2.setBody(messageBean);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean2);
        } else {
            postMessage(16, activity.getResources().getString(R.string.send_failure));
        }
    }
}
