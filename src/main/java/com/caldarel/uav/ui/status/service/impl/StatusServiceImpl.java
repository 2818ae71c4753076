/*
 * Links the status screen to the vehicle connection: it receives connection changes and incoming
 * messages from ConnectionEventBus and forwards user commands to a StatusController. Each incoming
 * call carries one of three sources, a MAVLink packet, a space-separated text message or a
 * Bluetooth protocol bean, and each recognized item becomes an android.os.Message with a numeric
 * what code handed synchronously to the shared Handler. Listeners are registered in the
 * constructor under key 9 and removed in release(), while start() must run before any command
 * method has an effect. The controller gets the same Handler, so its send failures arrive there as
 * what 16 alongside the status updates.
 */
package com.caldarel.uav.ui.status.service.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.Logger;

import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.Attitude;
import io.dronefleet.mavlink.common.GpsFixType;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.Heartbeat;
import io.dronefleet.mavlink.common.MavModeFlag;
import io.dronefleet.mavlink.common.SysStatus;
import io.dronefleet.mavlink.util.EnumValue;
import protocol.message.BluetoothPayload;

import com.caldarel.provider.javastruct.DeviceChannelAckBean;
import com.caldarel.provider.javastruct.DeviceEngineStatusBean;
import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.provider.javastruct.DeviceRCBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.provider.javastruct.UploadProgressBean;
import com.caldarel.provider.javastruct.UploadReportBean;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.bean.SydBlueState;
import com.caldarel.uav.ui.status.controller.StatusController;
import com.caldarel.uav.ui.status.service.StatusView;

import app.protocol.codes.CommandCodes;

import util.codec.ByteUtils;

import java.math.BigDecimal;

import struct.JavaStruct;
import struct.StructException;

public class StatusServiceImpl extends BasePresenter<StatusView> implements ConnectionListener, MessageListener {
    /**
     * Null until start() runs; every command method does nothing while it is null.
     */
    private StatusController controller;
    /**
     * Receives every status update through a direct handleMessage call and is passed to the
     * controller in start(); when null, updates are logged and dropped.
     */
    private Handler handler;
    private final Activity activity;

    public StatusServiceImpl(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        // Registered as soon as the object exists. release() unregisters under the
        // same key 9 to stop callbacks.
        ConnectionEventBus.getInstance().registerMessageListener(9, this);
        ConnectionEventBus.getInstance().registerConnectionListener(9, this);
    }

    /**
     * The float is boxed into obj as a Float, so the receiver must read obj, not arg1.
     */
    private void postFloatMessage(int what, float message){
        if(handler == null){
            Logger.e("SydStatusServiceImpl", "mHandler is null");
            return;
        }

        Message messageEmpty = Message.obtain();
        messageEmpty.what = what;
        messageEmpty.obj = message;
        handler.handleMessage(messageEmpty);
    }


    /**
     * Uses arg1 rather than obj, so the int is not boxed and obj stays null.
     */
    private void postIntMessage(int what, int message){
        if(handler == null){
            Logger.e("SydStatusServiceImpl", "mHandler is null");
            return;
        }

        Message messageEmpty = Message.obtain();
        messageEmpty.what = what;
        messageEmpty.arg1 = message;
        handler.handleMessage(messageEmpty);
    }

    /**
     * Carries a decoded protocol bean in obj; the receiver tells the bean type apart by what.
     */
    private void postObjectMessage(int what, Object message){
        if(handler == null){
            Logger.e("SydStatusServiceImpl", "mHandler is null");
            return;
        }

        Message messageEmpty = Message.obtain();
        messageEmpty.what = what;
        messageEmpty.obj = message;
        handler.handleMessage(messageEmpty);
    }


    /**
     * An empty or null text leaves obj null; the connection messages pass "" and so carry only
     * what.
     */
    private void postStringMessage(int what, String message){
        if(handler == null){
            Logger.e("SydStatusServiceImpl", "mHandler is null");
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
     * Forwards to controller.setTaskOne, task index 1 on either protocol path.
     */
    public void setFlow(int task) {
        if (controller != null) {
            controller.setTaskOne(task);
        }
    }

    /**
     * Posts 1000 only when the shared ConnectionState.bluetoothConnected flag and the reported
     * status are both true; any other combination posts -1. Other who values are only logged.
     */
    @Override
    public void onConnectionStatus(int who, boolean connectionStatus) {
        Logger.e("SydStatusServiceImpl", "onConnectionStatus() type:", who, ", connectionStatus:", connectionStatus);

        // type 1 is the bluetooth link
        if(who == 1){
            if(ConnectionState.bluetoothConnected && connectionStatus){
                postStringMessage(1000, "");
                Logger.d("SydStatusServiceImpl", "mBluetoothConnect start connection");
            }else{
                postStringMessage(-1, "");
                Logger.d("SydStatusServiceImpl", "mBluetoothConnect close connection");
            }
        }
    }

    /**
     * Handles one source per call, in priority order: a non-null packet, then a non-empty text
     * message, then a non-null Bluetooth bean; a later source is ignored whenever an earlier one
     * is present.
     */
    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage packet, SydBluetoothMessageBean bluetoothMessageBean) {
        if(packet!=null){
            if(packet.getPayload() instanceof Heartbeat){
                Logger.d("SydStatusServiceImpl", packet.toString());
                Heartbeat heartbeat = (Heartbeat) packet.getPayload();
                heartbeat.customMode();
                EnumValue<MavModeFlag> flagSet = heartbeat.baseMode();
                flagSet.flagsEnabled(MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED);
            }
            if(packet.getPayload() instanceof Attitude){
                float yaw = (((Attitude) packet.getPayload()).yaw());
                // Yaw is rounded to two decimals half-up before being posted as what 1; for
                // example 1.2356 becomes 1.24 and 0.5049 becomes 0.5.
                BigDecimal b = new BigDecimal(yaw);
                float roundedYaw = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                postFloatMessage(1, roundedYaw);
            }
            if(packet.getPayload() instanceof SysStatus){
                Logger.d("SydStatusServiceImpl", packet.toString());
                SysStatus sysStatus = (SysStatus) packet.getPayload();
                sysStatus.voltageBattery();
            }

            if(packet.getPayload() instanceof GpsRawInt){
                Logger.d("SydStatusServiceImpl", packet.toString());
                GpsRawInt gpsPacket = (GpsRawInt) packet.getPayload();

                // what 0 carries satellitesVisible() in arg1.
                postIntMessage(0, gpsPacket.satellitesVisible());

                EnumValue<GpsFixType> flagSet = gpsPacket.fixType();
                flagSet.flagsEnabled(GpsFixType.GPS_FIX_TYPE_3D_FIX);
                flagSet.flagsEnabled(GpsFixType.GPS_FIX_TYPE_RTK_FIXED);
            }

            if(packet.getPayload() instanceof BluetoothPayload){
                Logger.d("SydStatusServiceImpl", packet.toString());
                BluetoothPayload payload = (BluetoothPayload) packet.getPayload();
                byte[] data = payload.getData();
                // Null or empty data is skipped; anything else goes, with the activity, to
                // BlueToothData's input buffer.
                if (data != null && data.length > 0) {
                    BlueToothData.getInstance().getInputStreamBuffer(data, activity);
                }
            }
        }else if (!TextUtils.isEmpty(mqttMessage)){
            // Texts containing GpsState, sendPacketNum or reciverPacketNum skip the dispatch below
            // but still reach the log at the end.
            if (!mqttMessage.contains("GpsState") && !mqttMessage.contains("sendPacketNum") && !mqttMessage.contains("reciverPacketNum")) {
                // first token is the message type as a signed byte, second the value
                String[] msgs = mqttMessage.split(" ");
                // A first token that is not an integer throws NumberFormatException, and a text
                // with no space fails at msgs[1] with ArrayIndexOutOfBoundsException; neither is
                // caught in this method.
                int msgType = Integer.valueOf(msgs[0]);
                // Adding 256 maps the signed byte onto 0..255, so -1 becomes 255 and -128 becomes
                // 128.
                if (msgType < 0) {
                    msgType = msgType + 256;
                }
                String msgContent = msgs[1];
                Logger.d("SydStatusServiceImpl", msgContent);
                // Temperature, state, current, voltage, speed and oil direction post the whole
                // text, while FlAW, PRESSURE and LIQUID post only the second token; any other
                // state posts nothing because the switch has no default.
                switch (SydBlueState.valueOf(msgType)) {
                    case TEMPERATURE:
                        postStringMessage(8, mqttMessage);
                        break;
                    case STATE:
                        postStringMessage(7, mqttMessage);
                        break;
                    case CURRENT:
                        postStringMessage(5, mqttMessage);
                        break;
                    case VOLTAGE:
                        postStringMessage(6, mqttMessage);
                        break;
                    case FlAW:
                        postStringMessage(2, msgContent);
                        break;
                    case PRESSURE:
                        postStringMessage(3, msgContent);
                        break;
                    case LIQUID:
                        postStringMessage(9, msgContent);
                        break;
                    case SPEED:
                        postStringMessage(4, mqttMessage);
                        break;
                    case OILDIRECTION:
                        postStringMessage(10, mqttMessage);
                        break;
                }
            }
            Logger.d("SydStatusServiceImpl", "onReceiverMessage mqttMessage:", mqttMessage);
        } else if (bluetoothMessageBean != null) {
            // The body is unpacked twice: first into a plain MessageBean only to read msgId, then
            // into the bean type that msgId selects.
            MessageBean messageBean = new MessageBean();
            // A StructException from either unpack is printed, and nothing is posted for that
            // message.
            try {
                JavaStruct.unpack(messageBean, bluetoothMessageBean.getBody());
                // Each branch converts its CommandCodes array with bytesToShort for the
                // comparison; what codes are engine status 11, mission status 12, RC 13, upload
                // progress 14, upload report 15 and channel ack 17, and an unmatched id posts
                // nothing.
                if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command09)) {
                    DeviceEngineStatusBean deviceEngineStatusBean = new DeviceEngineStatusBean();
                    JavaStruct.unpack(deviceEngineStatusBean, bluetoothMessageBean.getBody());

                    postObjectMessage(11, deviceEngineStatusBean);
                } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command10)) {
                    DeviceMissionStatusBean deviceMissionStatusBean = new DeviceMissionStatusBean();
                    JavaStruct.unpack(deviceMissionStatusBean, bluetoothMessageBean.getBody());

                    postObjectMessage(12, deviceMissionStatusBean);
                } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command16)) {
                    DeviceRCBean deviceRCBean = new DeviceRCBean();
                    JavaStruct.unpack(deviceRCBean, bluetoothMessageBean.getBody());

                    postObjectMessage(13, deviceRCBean);
                } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command05)) {  //升级回馈
                    Logger.d("SydStatusServiceImpl", "升级回馈");
                } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command06)) {  //上传进度
                    UploadProgressBean uploadProgressBean = new UploadProgressBean();
                    JavaStruct.unpack(uploadProgressBean, bluetoothMessageBean.getBody());

                    postObjectMessage(14, uploadProgressBean);
                    Logger.d("SydStatusServiceImpl", "当前数目----->" + uploadProgressBean.getRecentData() + "总文件数----->" + uploadProgressBean.getSum());
                } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command07)) {   //上传报告
                    UploadReportBean uploadReportBean = new UploadReportBean();
                    JavaStruct.unpack(uploadReportBean, bluetoothMessageBean.getBody());

                    postObjectMessage(15, uploadReportBean);
                } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command31)) {   //频道的返回码
                    DeviceChannelAckBean deviceChannelAckBean = new DeviceChannelAckBean();
                    JavaStruct.unpack(deviceChannelAckBean, bluetoothMessageBean.getBody());

                    postObjectMessage(17, deviceChannelAckBean);
                }
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Forwards to controller.setTaskZero, task index 0.
     */
    public void setSpeed(int task) {
        if (controller != null) {
            controller.setTaskZero(task);
        }
    }

    /**
     * Stop and start are the close and open of device 4 in the controller.
     */
    public void controlStop() {
        if (controller != null) {
            controller.closeDevice4();
        }
    }

    public void controlStart() {
        if (controller != null) {
            controller.openDevice4();
        }
    }

    /**
     * Each call builds a new controller, so frameCounter returns to 0 and both toggle flags return
     * to true; calling it again mid-session restarts the toggle alternation.
     */
    public void start() {
        controller = new StatusController(activity, view, handler);
    }

    /**
     * Only unregisters the key-9 listeners; controller stays set, so command methods still send
     * after release.
     */
    public void release() {
        ConnectionEventBus.getInstance().unregisterMessageListener(9, this);
        ConnectionEventBus.getInstance().unregisterConnectionListener(9, this);
    }

    /**
     * Requests status with command30 on either protocol, since requestStatus does not check
     * isNewTreaty.
     */
    public void onViewsReady() {
        if (controller != null) {
            controller.requestStatus();
        }
    }

    /**
     * Add and decrease are the open and close of device 2.
     */
    public void pumpAdd() {
        if (controller != null) {
            controller.openDevice2();
        }
    }


    public void pumpDecrease() {
        if (controller != null) {
            controller.closeDevice2();
        }
    }

    /**
     * Alternates device 0 between open and close on each call, using the flag held in the
     * controller.
     */
    public void controlElectric() {
        if (controller != null) {
            controller.toggleDevice0();
        }
    }

    /**
     * Same alternation for device 1.
     */
    public void controlLed() {
        if (controller != null) {
            controller.toggleDevice1();
        }
    }


    /**
     * On the legacy protocol no query is sent; the controller reports what 16 through the handler
     * instead.
     */
    public void startUpdate() {
        if (controller != null) {
            controller.sendQuery();
        }
    }
}
