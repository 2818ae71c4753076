/*
 * Sends incoming link traffic for the developer screen to the UI handler and to a
 * FirmwareUpdateController, and passes UI actions on to that controller. The constructor registers
 * the presenter on ConnectionEventBus for both connection and message events. onReceiveMessage
 * reads one of three inputs in priority order: a text protocol string, a MAVLink packet, or a
 * binary Bluetooth message whose body JavaStruct unpacks and that is dispatched by message id. The
 * UI gets android Messages tagged with what codes 1000, -1, 1, 2, 3, 4, 5, 7 and 8. The controller
 * exists only after createController, and every call that needs it is skipped while it is null.
 */
package com.caldarel.uav.developer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.Logger;

import io.dronefleet.mavlink.MavlinkMessage;
import protocol.message.BluetoothPayload;

import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.provider.javastruct.DeviceUpdateInfoBean;
import com.caldarel.provider.javastruct.DeviceUpdateOpenBean;
import com.caldarel.provider.javastruct.DeviceUpdateReadBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.provider.javastruct.UploadProgressBean;
import com.caldarel.provider.javastruct.UploadReportBean;
import com.caldarel.uav.R;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.callback.DeveloperView;
import com.caldarel.uav.firmware.controller.FirmwareUpdateController;
import com.caldarel.uav.ui.login.bean.DeviceUpdateProgress;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.bean.SydBlueState;

import struct.JavaStruct;
import struct.StructException;

import util.codec.ByteUtils;

import app.protocol.codes.CommandCodes;

public class DeveloperPresenter
    extends BasePresenter<DeveloperView>
    implements ConnectionListener, MessageListener {

  /**
   * Supplies string resources and is handed to BlueToothData and to the controller.
   */
  private final Activity activity;
  /**
   * Receives every UI message; while it is null, messages are dropped with a warning.
   */
  private Handler handler;
  /**
   * Stays null until createController runs, so firmware requests that arrive earlier are dropped.
   */
  private FirmwareUpdateController developerController;

  /**
   * Registration happens here, so events can arrive before createController; the null checks on
   * developerController cover that gap.
   */
  public DeveloperPresenter(Activity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
    ConnectionEventBus.getInstance().registerMessageListener(3, this);
    ConnectionEventBus.getInstance().registerConnectionListener(1, this);
  }

  /**
   * Passes obj through unchanged. handleMessage is called directly rather than posted, so the
   * handler's code runs at once on whichever thread delivered the event.
   */
  private void sendMessage(int what, Object obj) {
    if (handler == null) {
      Logger.w("SydDeveloperImpl", "mHandler is null");
      return;
    }
    Message msg = Message.obtain();
    msg.what = what;
    msg.obj = obj;
    handler.handleMessage(msg);
  }

  /**
   * A null or empty text leaves msg.obj null. For example, codes 1000 and -1 are sent with "" and
   * so always reach the handler with no obj.
   */
  private void sendTextMessage(int what, String obj) {
    if (handler == null) {
      Logger.w("SydDeveloperImpl", "mHandler is null");
      return;
    }
    Message msg = Message.obtain();
    msg.what = what;
    if (!TextUtils.isEmpty(obj)) {
      msg.obj = obj;
    }
    handler.handleMessage(msg);
  }

  @Override
  public void onConnectionStatus(int type, boolean connectionStatus) {
    Logger.w("SydDeveloperImpl", "onConnectionStatus() type:", type,
        ", connectionStatus:", connectionStatus);
    // Only type 1 events reach the handler; other connection types are only logged.
    if (type == 1) {
      // Both the global Bluetooth flag and this event's status must be true. A true event while
      // bluetoothConnected is false is reported as -1, a disconnect.
      if (ConnectionState.bluetoothConnected && connectionStatus) {
        sendTextMessage(1000, "");
        Logger.i("SydDeveloperImpl", "mBluetoothConnect start connection");
      } else {
        sendTextMessage(-1, "");
        Logger.i("SydDeveloperImpl", "mBluetoothConnect close connection");
      }
    }
  }

  @Override
  public void onReceiveMessage(String protocol,
      MavlinkMessage packet,
      SydBluetoothMessageBean mesage) {

    // Text input takes priority: the packet and the binary message are read only when protocol is
    // null or empty.
    if (!TextUtils.isEmpty(protocol)) {
      // Any text containing "filePath" ends here. Only text that also names initDevice.txt reaches
      // the controller, which gets the whole string.
      if (protocol.contains("filePath")) {
        if (protocol.contains("initDevice.txt")) {
          if (developerController != null) {
            developerController.loadInitDeviceFile(protocol);
          }
        }
        return;
      }

      Logger.i("SydDeveloperImpl", protocol);

      // GpsState text goes out whole, and packet counter reports and the cloud link's other JSON
      // texts (arm, heartbeat) are dropped.
      if (protocol.contains("GpsState")) {
        sendTextMessage(3, protocol);
      } else if (protocol.contains("sendPacketNum")
          || protocol.contains("reciverPacketNum") || protocol.startsWith("{")) {
        // packet counter reports are ignored
      } else {
        // The remaining text is read as "<code> <value>": "7 abc" gives protocolint 7 and
        // protocolString "abc", and any later fields are ignored. Text without a space, or with a
        // non-numeric first field, throws here and nothing catches it.
        String[] strings = protocol.split(" ");
        int protocolint = Integer.valueOf(strings[0]);
        String protocolString = strings[1];

        // LIQUID sends only the value part under code 1, VOLTAGE sends the whole text under code
        // 2, and any other state sends nothing.
        switch (SydBlueState.valueOf(protocolint)) {
          case LIQUID:
            sendTextMessage(1, protocolString);
            break;
          case VOLTAGE:
            sendTextMessage(2, protocol);
            break;
        }
      }

    } else if (packet != null) {
      // Only payloads of type BluetoothPayload with at least one byte go to the Bluetooth buffer.
      if (packet.getPayload() instanceof BluetoothPayload) {
        Logger.i("SydDeveloperImpl", packet.toString());
        BluetoothPayload payload = (BluetoothPayload) packet.getPayload();
        byte[] data = payload.getData();

        if (data != null && data.length > 0) {
          // The bytes go to the shared BlueToothData buffer along with the activity.
          BlueToothData.getInstance().getInputStreamBuffer(data, activity);
        }
      }
    } else if (mesage != null) {
      // The body is first unpacked into MessageBean only to read msgId; each branch then unpacks
      // the same body again into its own bean type.
      MessageBean messageBean = new MessageBean();
      try {
        JavaStruct.unpack(messageBean, mesage.getBody());
        Logger.i("SydDeveloperImpl", "msgId:" + (int) messageBean.getMsgId());
        // Each command code is a two-byte array turned into a short for the comparison; the first
        // branch that matches wins.
        if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command10)) {
          DeviceMissionStatusBean deviceMissionStatusBean =
              new DeviceMissionStatusBean();
          JavaStruct.unpack(deviceMissionStatusBean, mesage.getBody());
          // Code 4 carries the whole unpacked mission status bean to the UI.
          sendMessage(4, deviceMissionStatusBean);
        } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command10)) {
          DeviceMissionStatusBean deviceMissionStatusBean =
              new DeviceMissionStatusBean();
          JavaStruct.unpack(deviceMissionStatusBean, mesage.getBody());
          if (developerController != null) {
            developerController.skipSend(deviceMissionStatusBean.getMissionSn());
          }
        } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command05)) {
          // This reply is only logged, and no UI message is sent.
          Logger.i("SydDeveloperImpl", "升级回馈");
        } else if (messageBean.getMsgId() ==
            ByteUtils.bytesToShort(CommandCodes.command20)) {
          // The update-info, update-open and update-read requests are answered only when the
          // controller exists; otherwise they are dropped without a reply.
          if (developerController != null) {
            DeviceUpdateInfoBean deviceUpdateInfoBean =
                new DeviceUpdateInfoBean();
            JavaStruct.unpack(deviceUpdateInfoBean, mesage.getBody());
            // The request's seq is passed back so the controller's reply can match this request.
            developerController.sendUpdateInfo(deviceUpdateInfoBean.getSeq());
          }
        } else if (messageBean.getMsgId() ==
            ByteUtils.bytesToShort(CommandCodes.command22)) {
          if (developerController != null) {
            DeviceUpdateOpenBean deviceUpdateOpenBean =
                new DeviceUpdateOpenBean();
            JavaStruct.unpack(deviceUpdateOpenBean, mesage.getBody());
            developerController.sendUpdateOpen(deviceUpdateOpenBean.getLocation(),
                deviceUpdateOpenBean.getSeq());
          }
        } else if (messageBean.getMsgId() ==
            ByteUtils.bytesToShort(CommandCodes.command24)) {
          if (developerController != null) {
            DeviceUpdateReadBean deviceUpdateReadBean =
                new DeviceUpdateReadBean();
            JavaStruct.unpack(deviceUpdateReadBean, mesage.getBody());

            Logger.i("SydDeveloperImpl", "\n" + "seq：" +
                deviceUpdateReadBean.getSeq() + "\n" +
                "requestReadLength" +
                deviceUpdateReadBean.getRequestReadLength() + "\n" +
                "offset" + deviceUpdateReadBean.getOffset());
            // Seq, requested length and offset are passed on unchanged, so the controller answers
            // with that slice of the firmware.
            developerController.sendUpdateRead(deviceUpdateReadBean.getSeq(),
                deviceUpdateReadBean.getRequestReadLength(),
                deviceUpdateReadBean.getOffset());
          }
        } else if (messageBean.getMsgId() ==
            ByteUtils.bytesToShort(CommandCodes.command26)) {
          if (developerController != null) {
            // The success text goes to the UI as code 8 before the reset command is sent.
            sendTextMessage(8, activity.getResources().getString(
                R.string.syd_developer_send_success));
            developerController.sendDeviceReset();
          }
        } else if (messageBean.getMsgId() ==
            ByteUtils.bytesToShort(CommandCodes.command06)) {
          UploadProgressBean progressBean = new UploadProgressBean();
          JavaStruct.unpack(progressBean, mesage.getBody());

          // The device's current count becomes progress and its total becomes max; a report of 3
          // out of 10 reaches the UI as code 7 with progress 3 and max 10.
          DeviceUpdateProgress updateProgress = new DeviceUpdateProgress();
          updateProgress.setProgress(progressBean.getRecentData());
          updateProgress.setMax(progressBean.getSum());
          sendMessage(7, updateProgress);

          Logger.i("SydDeveloperImpl",
              "当前数目----->" + progressBean.getRecentData() + "总文件数----->" +
                  progressBean.getSum());
        } else if (messageBean.getMsgId() ==
            ByteUtils.bytesToShort(CommandCodes.command07)) {
          UploadReportBean uploadReportBean = new UploadReportBean();
          JavaStruct.unpack(uploadReportBean, mesage.getBody());

          int status = uploadReportBean.getStatus();
          // Status 1 or 2 shows the failure text as code 8; any other status sends nothing to the
          // UI.
          if (status == 1 || status == 2) {
            sendTextMessage(8, activity.getResources().getString(
                R.string.syd_developer_send_failure));
          }
        } else if (messageBean.getMsgId() ==
            ByteUtils.bytesToShort(CommandCodes.command29)) {
          Logger.i("SydDeveloperImpl", "发送成功");
          // Code 5 carries a fixed confirmation text.
          sendTextMessage(5, "发送成功");
        }
      } catch (StructException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Every method below does nothing until createController has run.
   */
  public void copyToClipboard(String text) {
    if (developerController != null) {
      developerController.copyToClipboard(text);
    }
  }

  /**
   * Each call builds a new controller that replaces any earlier one. It is given the view field's
   * value at this moment, so a view set later does not reach this controller.
   */
  public void createController() {
    developerController =
        new FirmwareUpdateController(this.activity, view, handler);
  }

  public void chooseFile() {
    if (developerController != null) {
      developerController.chooseFile();
    }
  }

  public void checkVersion() {
    if (developerController != null) {
      developerController.checkVersion();
    }
  }

  public void loadInitDevice() {
    if (developerController != null) {
      developerController.loadInitDevice();
    }
  }

  public void setSerialNumber(int serialNumber) {
    if (developerController != null) {
      developerController.setSerialNumber(serialNumber);
    }
  }

  public void setTask2(int voltage) {
    if (developerController != null) {
      developerController.setTask2(voltage);
    }
  }

  public void setIValue(int iValue) {
    if (developerController != null) {
      developerController.setIValue(iValue);
    }
  }

  public void setTask3(int voltage) {
    if (developerController != null) {
      developerController.setTask3(voltage);
    }
  }

  public void setPValue(int pValue) {
    if (developerController != null) {
      developerController.setPValue(pValue);
    }
  }

  public void setCalibration(int type, int value) {
    if (developerController != null) {
      developerController.setCalibration(type, value);
    }
  }

  public void setChannelCalibration(int channel, int value) {
    if (developerController != null) {
      developerController.setChannelCalibration(channel, value);
    }
  }

  public void setDValue(int dValue) {
    if (developerController != null) {
      developerController.setDValue(dValue);
    }
  }

  public void setCalibration1(int type, int direction) {
    if (developerController != null) {
      developerController.setCalibration1(type, direction);
    }
  }

  public void setCalibration2(int type, int direction) {
    if (developerController != null) {
      developerController.setCalibration2(type, direction);
    }
  }

  public void setSwitch(boolean on) {
    if (developerController != null) {
      developerController.setSwitch(on);
    }
  }
}
