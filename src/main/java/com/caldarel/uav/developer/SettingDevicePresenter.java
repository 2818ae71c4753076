/*
 * Bridges connection-bus events to a UI Handler for the device-settings screen. The constructor
 * registers the presenter on ConnectionEventBus for both message and connection callbacks.
 * Incoming MQTT text is matched by substring and posted to the handler, Bluetooth upload frames
 * are decoded only far enough to read their message id, and one connection case forwards a status
 * code. Version checks go through a VersionChecker that exists only after createSettingDialog has
 * run, so checkVersion does nothing before then.
 */
package com.caldarel.uav.developer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.codec.ByteUtils;

import app.protocol.codes.CommandCodes;

import io.dronefleet.mavlink.MavlinkMessage;

import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.callback.SettingDeviceView;
import com.caldarel.uav.firmware.controller.VersionChecker;

import util.Logger;

import struct.JavaStruct;
import struct.StructException;

/**
 * description: 通讯
 */
public class SettingDevicePresenter extends BasePresenter<SettingDeviceView> implements MessageListener, ConnectionListener {
    private final Activity activity;
    private Handler mHandler;
    /**
     * Null until createSettingDialog runs; each later call there replaces it.
     */
    private VersionChecker versionChecker;//设置弹框属性


    public SettingDevicePresenter(Activity activity, Handler handler) {
        this.activity = activity;
        this.mHandler = handler;
        ConnectionEventBus.getInstance().registerMessageListener(3, this);
        ConnectionEventBus.getInstance().registerConnectionListener(1, this);
    }

    /**
     * Calls handleMessage directly instead of enqueueing, so the handler runs synchronously on
     * whichever thread delivered the event. A null handler is logged and the message dropped.
     */
    private void sendMessage(int type, int index) {
        if (mHandler == null) {
            Logger.e("SydSettingDeviceImpl", "mHandler is null");
            return;
        }
        Message m = Message.obtain();
        m.what = type;
        m.arg1 = index;
        mHandler.handleMessage(m);
    }

    /**
     * Only connection type 3 acts. When it reports connected and ConnectionState.mqttConnected is
     * already true, the handler gets what=3, arg1=0. Every other type and every disconnect is
     * ignored.
     */
    @Override
    public void onConnectionStatus(int connectionType, boolean connectionStatus) {
        switch (connectionType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                if (ConnectionState.mqttConnected && connectionStatus) {
                    ConnectionState.mqttConnected = true;
                    Logger.d("SydSettingDeviceImpl", "mqttConnectSuccess");
                    sendMessage(3, 0);
                }
                break;
            default:
                break;
        }
    }

    public void checkVersion(String uavSn) {
        if (versionChecker != null) {
            versionChecker.checkVersion(uavSn);
        }
    }

    /**
     * @description 接受消息和回调
     */
    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage baseMessage, SydBluetoothMessageBean upLoadMessage) {
        // MQTT text takes precedence; the upload branch runs only when the text is null or empty.
        if (!TextUtils.isEmpty(mqttMessage)) {
            //mqttmessage
            if (mqttMessage.contains("filePath")) {
                return;
            }
            Logger.d("SydSettingDeviceImpl", mqttMessage);

            // Matching is by substring, so key order and surrounding text do not matter. Text
            // matching neither pair is only logged. Unlike sendMessage, these two paths go through
            // the handler's message queue.
            if (mqttMessage.contains("arm") && mqttMessage.contains("sn")) {
                Message message = new Message();
                message.what = 5;
                message.obj = mqttMessage;
                mHandler.sendMessage(message);
            } else if (mqttMessage.contains("size") && mqttMessage.contains("offset")) {
                Message message = new Message();
                message.what = 2;
                message.obj = mqttMessage;
                mHandler.sendMessage(message);
                Logger.d("SydSettingDeviceImpl", "offset--->" + mqttMessage);
            }
        } else if (upLoadMessage != null) {
            //添加自定义结构
            MessageBean messageBean = new MessageBean();
            try {
                // Only the header fields are read, to get the message id. Both recognised ids
                // merely log or do nothing, and a StructException is printed and swallowed.
                JavaStruct.unpack(messageBean, upLoadMessage.getBody());

                //升级结果
                if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command05)) {
                    Logger.d("SydSettingDeviceImpl", "升级回馈");
                }
                //进度回馈
                else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command06)) {
                    //进度值可以从UploadProgressBean获取 字段Recent_data
                }
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Passes the presenter's current view and the handler to the checker.
     */
    public void createSettingDialog() {
        versionChecker = new VersionChecker(activity, view, mHandler);
    }
}
