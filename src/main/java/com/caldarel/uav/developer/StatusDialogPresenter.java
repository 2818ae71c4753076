/*
 * Turns connection-bus traffic into numbered Handler messages for a status dialog. Each
 * onReceiveMessage call handles one source in priority order. A MAVLink message comes first
 * (attitude yaw, GPS satellite count, raw Bluetooth bytes). Otherwise it handles an MQTT line of
 * the form "<type> <value>", and otherwise a binary upload frame whose header id selects which
 * struct to unpack. Results leave through the sendMessage overloads, which call the handler
 * synchronously. Device commands are delegated to a BluetoothController that exists only after
 * createStatusDialog.
 */
package com.caldarel.uav.developer;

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

import com.caldarel.provider.javastruct.DeviceEngineStatusBean;
import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.provider.javastruct.DeviceRCBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.provider.javastruct.UploadProgressBean;
import com.caldarel.provider.javastruct.UploadReportBean;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.firmware.controller.BluetoothController;
import com.caldarel.uav.callback.TaskDialogView;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.bean.SydBlueState;
import com.caldarel.uav.usb.UsbConnectionManager;

import java.math.BigDecimal;

import struct.JavaStruct;
import struct.StructException;

import util.codec.ByteUtils;

import app.protocol.codes.CommandCodes;

public class StatusDialogPresenter extends BasePresenter<TaskDialogView> implements ConnectionListener, MessageListener {
    private final Activity activity;
    /**
     * Null until createStatusDialog runs; every command wrapper below checks it and silently does
     * nothing while null.
     */
    private BluetoothController bluetoothController;
    private Handler mHandler;

    public StatusDialogPresenter(Activity activity, Handler handler) {
        this.activity = activity;
        this.mHandler = handler;
        // The returned instance is not kept; the call only touches the USB connection singleton
        // before the listeners are registered.
        UsbConnectionManager.getInstance();
        ConnectionEventBus.getInstance().registerMessageListener(3, this);
        ConnectionEventBus.getInstance().registerConnectionListener(1, this);
    }

    /**
     * The four overloads differ only in where the value lands. The float, Object and String
     * versions put it in obj, with the String one leaving obj null for empty text; the int version
     * uses arg1. Java picks the overload from the argument's static type, so sendMessage(1000, "")
     * takes the String path. All of them call handleMessage directly, bypassing the message queue.
     */
    private void sendMessage(int type, float temp) {
        if (mHandler == null) {
            Logger.e("SydStatusDialogImpl", "mHandler is null");
            return;
        }
        Message m = Message.obtain();
        m.what = type;//信息指向
        m.obj = temp;
        mHandler.handleMessage(m);
    }

    private void sendMessage(int type, int isConnect) {
        if (mHandler == null) {
            Logger.e("SydStatusDialogImpl", "mHandler is null");
            return;
        }
        Message m = Message.obtain();
        m.what = type;//信息指向
        m.arg1 = isConnect;
        mHandler.handleMessage(m);
    }

    private void sendMessage(int type, Object obj) {
        if (mHandler == null) {
            Logger.e("SydStatusDialogImpl", "mHandler is null");
            return;
        }
        Message m = Message.obtain();
        m.what = type;//信息指向
        m.obj = obj;
        mHandler.handleMessage(m);
    }

    private void sendMessage(int type, String mqttmessage) {
        if (mHandler == null) {
            Logger.e("SydStatusDialogImpl", "mHandler is null");
            return;
        }
        Message m = Message.obtain();
        m.what = type;//信息指向
        if (!TextUtils.isEmpty(mqttmessage))
            m.obj = mqttmessage;
        mHandler.handleMessage(m);
    }

    /**
     * Forwards the index unchanged; no range check is made here.
     */
    public void setTaskOne(int index) {
        if (bluetoothController != null) {
            bluetoothController.setTaskOne(index);
        }
    }

    /**
     * Only connection type 1 is handled. Connected with the flag set sends what=1000 with no
     * payload and returns. Any other type-1 outcome, including a true status while
     * ConnectionState.bluetoothConnected is false, sends what=-1 and then falls through to
     * default.
     */
    @Override
    public void onConnectionStatus(int connectionType, boolean connectionStatus) {
        Logger.e("SydStatusDialogImpl", "onConnectionStatus() type:", connectionType, ", connectionStatus:", connectionStatus);
        switch (connectionType) {
            case 1:
                if (ConnectionState.bluetoothConnected && connectionStatus) {
                    sendMessage(1000, "");
                    Logger.d("SydStatusDialogImpl", "mBluetoothConnect start connection");
                    return;
                }
                //断开连接
                {
                    sendMessage(-1, "");
                    Logger.d("SydStatusDialogImpl", "mBluetoothConnect close connection");
                }
            default:
                break;
        }
    }

    /**
     * @param baseMessage   原始的结构体信息
     * @description 接受消息
     */
    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage baseMessage, SydBluetoothMessageBean upLoadMessage) {
        // The sources are exclusive per call: a non-null MAVLink message suppresses MQTT and
        // upload handling even if those arguments are also supplied.
        if (baseMessage != null) {
            //判断是否包含Heartbeat类型的信息
            if (baseMessage.getPayload() instanceof Heartbeat) {
                Logger.d("SydStatusDialogImpl", baseMessage.toString());

                Heartbeat homeBeat = (Heartbeat) baseMessage.getPayload();
                homeBeat.customMode();
                //这边主要用于判断一些状态是否成功
                homeBeat.baseMode().flagsEnabled(MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED);
            }
            //判断是否包含Attitude类型的信息
            if (baseMessage.getPayload() instanceof Attitude) {
                float yaw = ((Attitude) baseMessage.getPayload()).yaw();
                // new BigDecimal(float) takes the float's exact binary value, so 2.718f is about
                // 2.71799993 and rounds to 2.72. A NaN or infinite yaw throws
                // NumberFormatException here.
                BigDecimal yawDecimal = new BigDecimal(yaw);
                //保留两位有效小数,四射五入
                sendMessage(1, yawDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            }

            if (baseMessage.getPayload() instanceof SysStatus) {
                Logger.d("SydStatusDialogImpl", baseMessage.toString());
                SysStatus sysStatus = (SysStatus) baseMessage.getPayload();
                sysStatus.voltageBattery();
            }

            if (baseMessage.getPayload() instanceof GpsRawInt) {
                Logger.d("SydStatusDialogImpl", baseMessage.toString());
                GpsRawInt mGPS = (GpsRawInt) baseMessage.getPayload();
                sendMessage(0, mGPS.satellitesVisible());
                EnumValue<GpsFixType> gpsState = mGPS.fixType();
                gpsState.flagsEnabled(GpsFixType.GPS_FIX_TYPE_3D_FIX);
                gpsState.flagsEnabled(GpsFixType.GPS_FIX_TYPE_RTK_FIXED);
            }
            //判断自定义结构数据
            if (baseMessage.getPayload() instanceof BluetoothPayload) {
                Logger.d("SydStatusDialogImpl", baseMessage.toString());
                byte[] bluetooth = ((BluetoothPayload) baseMessage.getPayload()).getData();
                // Null or empty payloads are dropped; non-empty bytes go to the shared
                // BlueToothData buffer together with the activity.
                if (bluetooth != null && bluetooth.length > 0) {
                    BlueToothData.getInstance().getInputStreamBuffer(bluetooth, activity);
                }
            }
        } else if (!TextUtils.isEmpty(mqttMessage)) {
            //数据过滤
            if (!mqttMessage.contains("GpsState") && !mqttMessage.contains("sendPacketNum") && !mqttMessage.contains("reciverPacketNum")) {
                //由该推送信息确定是获取哪个数据类型（8位补齐）
                String[] resultInfo = mqttMessage.split(" ");
                if (resultInfo.length >= 2 && isInteger(resultInfo[0])) {
                    int type = Integer.valueOf(resultInfo[0]);
                    //判断数字是否小于0
                    if (type < 0) {
                        // Maps a signed-byte value back into 0..255, so -16 becomes 240; values
                        // below -256 stay negative.
                        type = type + 256;
                    }
                    String message = resultInfo[1];
                    //mqttmessage
                    Logger.d("SydStatusDialogImpl", message);
                    // FlAW, PRESSURE and LIQUID forward only the second token. The other cases
                    // forward the whole line, type prefix included. States without a case send
                    // nothing.
                    switch (SydBlueState.valueOf(type)) {
                        case FlAW:
                            sendMessage(2, message);
                            break;
                        case PRESSURE:
                            //气压
                            sendMessage(3, message);
                            break;
                        case SPEED:
                            //空速
                            sendMessage(4, mqttMessage);
                            break;
                        case CURRENT:
                            //电流
                            sendMessage(5, mqttMessage);
                            break;
                        case VOLTAGE:
                            //电压
                            sendMessage(6, mqttMessage);
                            break;
                        case STATE:
                            sendMessage(7, mqttMessage);
                            break;
                        case TEMPERATURE:
                            //温度
                            sendMessage(8, mqttMessage);
                            break;
                        case LIQUID:
                            //液位
                            sendMessage(9, message);
                            break;
                        case OILDIRECTION:
                            sendMessage(10, mqttMessage);
                            break;
                    }
                }
            }
            // Runs for every non-empty MQTT line, including filtered and unparsed ones.
            Logger.d("SydStatusDialogImpl", "onReceiverMessage mqttMessage:", mqttMessage);
        } else if (upLoadMessage != null) {
            //添加自定义结构
            MessageBean messageBean = new MessageBean();
            try {
                // The body is unpacked twice: first into the MessageBean header to read the id,
                // then into the bean that id selects. Ids matching no branch are ignored. A
                // StructException at either step is printed and swallowed, and no message is sent.
                JavaStruct.unpack(messageBean, upLoadMessage.getBody());
                //发动机状态
                if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command09)) {
                    DeviceEngineStatusBean deviceEngineStatusBean = new DeviceEngineStatusBean();
                    JavaStruct.unpack(deviceEngineStatusBean, upLoadMessage.getBody());
                    sendMessage(11, deviceEngineStatusBean);
                }
                //任务轨迹
                else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command10)) {
                    DeviceMissionStatusBean deviceMissionStatusBean = new DeviceMissionStatusBean();
                    JavaStruct.unpack(deviceMissionStatusBean, upLoadMessage.getBody());
                    sendMessage(12, deviceMissionStatusBean);
                }
                //遥控状态
                else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command16)) {
                    DeviceRCBean deviceRCBean = new DeviceRCBean();
                    JavaStruct.unpack(deviceRCBean, upLoadMessage.getBody());
                    sendMessage(13, deviceRCBean);
                }
                //升级结果
                else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command05)) {
                    Logger.d("SydStatusDialogImpl", "升级回馈");
                }
                //进度回馈
                else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command06)) {
                    //进度值可以从UploadProgressBean获取 字段Recent_data
                    UploadProgressBean uploadProgressBean = new UploadProgressBean();
                    JavaStruct.unpack(uploadProgressBean, upLoadMessage.getBody());
                    // The whole progress bean travels in obj; the log shows its current and total
                    // counts.
                    sendMessage(14, uploadProgressBean);
                    Logger.d("SydStatusDialogImpl",
                            "当前数目----->" + uploadProgressBean.getRecentData() + "总文件数----->"
                            + uploadProgressBean.getSum());
                }
                else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command07)) {
                    UploadReportBean deviceUpLoadReportBean = new UploadReportBean();
                    JavaStruct.unpack(deviceUpLoadReportBean, upLoadMessage.getBody());
                    sendMessage(15, deviceUpLoadReportBean);
                }
            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }


    public void setTaskZero(int index) {
        if (bluetoothController != null) {
            bluetoothController.setTaskZero(index);
        }
    }

    public void closeDevice2() {
        if (bluetoothController != null) {
            bluetoothController.closeDevice2();
        }
    }

    public void openDevice2() {
        if (bluetoothController != null)
            bluetoothController.openDevice2();
    }

    /**
     * Until this runs, setTaskOne, setTaskZero and the device calls do nothing. A second
     * call replaces the controller reference.
     */
    public void createStatusDialog() {
        bluetoothController = new BluetoothController(activity, view, mHandler);

    }

    public void openDevice4() {
        if (bluetoothController != null)
            bluetoothController.openDevice4();
    }

    public void closeDevice4() {
        if (bluetoothController != null)
            bluetoothController.closeDevice4();
    }

    public void toggleDevice0() {
        if (bluetoothController != null)
            bluetoothController.toggleDevice0();
    }

    public void toggleDevice1() {
        if (bluetoothController != null)
            bluetoothController.toggleDevice1();
    }

    public void sendHeartbeat() {
        if (bluetoothController != null)
            bluetoothController.sendHeartbeat();
    }

    /**
     * parseInt accepts an optional leading sign, so "-16" and "+5" pass, while "", "3.5" and
     * values outside int range such as "3000000000" fail.
     */
    private static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
