/*
 * Relays connection-bus events to a Handler for a video dialog. It registers on ConnectionEventBus
 * for messages and connection changes, and turns USB connection changes into what=1000 or what=-1
 * handler calls. It passes raw Bluetooth payload bytes from MAVLink messages into the shared
 * BlueToothData buffer; MQTT text and upload frames are not acted on. createVideoDialog builds an
 * AuxiliaryController without keeping it.
 */
package com.caldarel.uav.developer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.Logger;

import io.dronefleet.mavlink.MavlinkMessage;
import protocol.message.BluetoothPayload;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.firmware.controller.AuxiliaryController;
import com.caldarel.uav.callback.VideoDialogService;
import com.caldarel.uav.callback.VideoDialogView;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.usb.UsbConnectionManager;


public class VideoDialogPresenter extends BasePresenter<VideoDialogView> implements VideoDialogService, ConnectionListener, MessageListener {
    private final Activity activity;
    private Handler mHandler;

    public VideoDialogPresenter(Activity activity, Handler handler) {
        this.activity = activity;
        this.mHandler = handler;
        UsbConnectionManager.getInstance();
        ConnectionEventBus.getInstance().registerMessageListener(3, this);
        ConnectionEventBus.getInstance().registerConnectionListener(1, this);
    }

    /**
     * Calls handleMessage directly, so handling is synchronous on the caller's thread. Empty text
     * leaves obj null, as both connection codes below do.
     */
    private void sendMessage(int type, String temp) {
        if (mHandler == null) {
            Logger.e("SydVideoDialogImpl", "mHandler is null");
            return;
        }
        Message m = Message.obtain();
        m.what = type;//信息指向
        if (!TextUtils.isEmpty(temp))
            m.obj = temp;
        mHandler.handleMessage(m);
    }

    /**
     * Only type 0 is handled. Connected with ConnectionState.usbConnected set sends what=1000, and
     * any other type-0 outcome sends what=-1; other types are ignored.
     */
    @Override
    public void onConnectionStatus(int connectionType, boolean connectionStatus) {
        Logger.e("SydVideoDialogImpl", "onConnectionStatus() type:", connectionType, ", connectionStatus:", connectionStatus);
        switch (connectionType) {

            case 0:
                if (ConnectionState.usbConnected && connectionStatus) {
                    sendMessage(1000, "");
                    Logger.d("SydVideoDialogImpl", "mUsbConnect start connection");
                } else {
                    sendMessage(-1, "");
                    Logger.d("SydVideoDialogImpl", "mUsbConnect close connection");
                }
                break;
            default:
                break;
        }
    }

    /**
     * @description 接受消息和回调
     */
    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage baseMessage, SydBluetoothMessageBean upLoadMessage) {
        // Non-empty BluetoothPayload bytes go to the BlueToothData singleton with the activity;
        // other MAVLink payloads are ignored.
        if (baseMessage != null) {
            //判断自定义结构数据
            if (baseMessage.getPayload() instanceof BluetoothPayload) {
                Logger.d("SydVideoDialogImpl", baseMessage.toString());
                byte[] bluetooth = ((BluetoothPayload) baseMessage.getPayload()).getData();
                if (bluetooth != null && bluetooth.length > 0) {
                    BlueToothData.getInstance().getInputStreamBuffer(bluetooth, activity);
                }
            }
        } else if (!TextUtils.isEmpty(mqttMessage)) {
            // MQTT messages are not handled here
        }
    }

    public void createVideoDialog() {
        // The controller is not stored, so this presenter holds no reference to call it later;
        // each call builds a new one.
        new AuxiliaryController(activity, view, mHandler);
    }
}
