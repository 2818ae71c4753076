/*
 * Turns MAVLink telemetry into handler messages for the status bar, and sends arm or disarm
 * requests from a slide-to-unlock dialog. handleTelemetry stores the armed state from each
 * heartbeat in a static field, which the slider callback reads to pick arm or disarm. The request
 * goes over MQTT when that link is up and a current device is set; otherwise it is sent as a
 * MAVLink command. Handler messages are: 0 custom mode, 1 inverted armed flag, 2 battery voltage,
 * and 3 to 5 GPS fix quality.
 */
package com.caldarel.uav.firmware.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import app.map.location.LocationService;
import app.mqtt.MqttManager;

import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.GpsFixType;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.Heartbeat;
import io.dronefleet.mavlink.common.MavCmd;
import io.dronefleet.mavlink.common.MavModeFlag;
import io.dronefleet.mavlink.common.SysStatus;
import io.dronefleet.mavlink.util.EnumValue;

import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.support.ScreenUtils;
import com.caldarel.uav.ui.map.bean.SydDevices;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.widget.SydSlideBar;

import java.util.HashMap;
import java.util.Map;

public class StatusBarController {

    private Context context;
    /**
     * Holds 1 when the last heartbeat had the safety-armed flag, else 0. It is static and volatile
     * because telemetry writes it while the TaskExecutor thread reads it, and it is shared by all
     * instances.
     */
    private static volatile int armed;
    private Handler handler;
    private final LocationService locationService;

    public StatusBarController(Handler mHandler, Context context) {
        this.handler = mHandler;
        this.context = context;
        locationService = LocationService.getInstance(SydApplication.getAppContext());
        locationService.getStyleManager().getLocationOverlay();
    }

    private void sendArmCommand(int arm) {
        // The MQTT path ignores the arm argument and flips the arm value stored on the current
        // device bean instead: 0 becomes 1, any other value becomes 0. It writes the bean back,
        // then publishes {"arm":1} or {"arm":0} under the device's serial.
        if (ConnectionState.mqttConnected && CurrentDevice.getInstance().getDevice() != null) {
            SydDevices.DeviceBean deviceBean = CurrentDevice.getInstance().getDevice();
            int armNum = 1;
            if (deviceBean.getArm() != 0) {
                armNum = 0;
            }
            deviceBean.setArm(armNum);
            CurrentDevice.getInstance().setDevice(deviceBean);
            Map<String, Integer> map = new HashMap<>();
            map.put("arm", armNum);
            String json = JSON.toJSONString(map);
            MqttManager.getInstance(context).publish(
                    json,
                    "EC" + deviceBean.getUavSn() + "/PUT/arm",
                    2,
                    false
            );
        } else {
            // Without MQTT, this sends a COMMAND_LONG arm/disarm to system 1, component 0, with
            // param1 1 to arm or 0 to disarm.
            final CommandLong.Builder builder = new CommandLong.Builder();
            builder.targetSystem(1);
            builder.targetComponent(0);
            builder.command(MavCmd.MAV_CMD_COMPONENT_ARM_DISARM);
            builder.param1(arm);
            final CommandLong msg = builder.build();
            MessageSender.send(msg);
        }
    }

    /**
     * Both helpers call handleMessage directly, so the handler runs on the calling thread, often
     * the telemetry thread. With no handler, the value is dropped after a warning.
     */
    private void sendIntMessage(int what, int value) {
        if (handler == null) {
            util.Logger.w("SydStatusBarController", "mHandler is null");
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = value;
        handler.handleMessage(message);
    }

    private void sendStringMessage(int what, String value) {
        if (handler == null) {
            util.Logger.w("SydStatusBarController", "mHandler is null");
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = value;
        handler.handleMessage(message);
    }

    @SuppressLint("InflateParams")
    public void showUnlockSlider() {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.dialog_safety_command_long, null);
        SydSlideBar sydSlideBar = layout.findViewById(R.id.syd_slide_unlock);
        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        int[] widthAndHeight = ScreenUtils.getScreenSize(((SydMapActivity) context));
        // The dialog takes one third of each screen dimension, so 1920×1080 gives 640×360. This
        // requires the context to be a SydMapActivity.
        int width = widthAndHeight[0] / 3;
        int height = widthAndHeight[1] / 3;
        builder.setCustomView(layout);
        builder.setFromBottom(true);
        builder.setSize(width, height);
        builder.setScaleAnimation();
        builder.show();
        builder.setCanceledOnTouchOutside(true);
        sydSlideBar.setCallBack(() -> {
            util.Logger.w("SydStatusBarController", "onUnlocked");
            // The send runs on TaskExecutor, off the UI thread, and reads armed at that moment: 0
            // leads to arm 1, and an armed vehicle gets 0. The dialog is cancelled only after the
            // send.
            TaskExecutor.getInstance().execute(() -> {
                int arm = 0;
                if (armed == 0) {
                    arm = 1;
                }
                sendArmCommand(arm);
                builder.cancel();
            });
        });

    }

    public void handleTelemetry(MavlinkMessage msg) {
        if (msg.getPayload() instanceof Heartbeat) {
            util.Logger.i("SydStatusBarController", msg.toString());
            Heartbeat statusPayload = (Heartbeat) msg.getPayload();
            sendIntMessage(0, (int) statusPayload.customMode());
            EnumValue<MavModeFlag> typeMask = statusPayload.baseMode();
            // Message 1 carries the inverse of the flag (0 armed, 1 disarmed), while the static
            // field stores 1 for armed.
            boolean flag = typeMask.flagsEnabled(MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED);
            util.Logger.i("SydStatusBarController", "加解锁：", flag, typeMask.toString());
            sendIntMessage(1, flag ? 0 : 1);
            armed = flag ? 1 : 0;
        }
        if (msg.getPayload() instanceof SysStatus) {
            util.Logger.i("SydStatusBarController", msg.toString());
            // The battery voltage is passed through unchanged as the int value from SysStatus.
            sendIntMessage(2, ((SysStatus) msg.getPayload()).voltageBattery());
        }
        // GPS 单点和 RTK 固定解信号
        if (msg.getPayload() instanceof GpsRawInt) {
            util.Logger.i("SydStatusBarController", msg.toString());
            GpsRawInt gpsPayload = (GpsRawInt) msg.getPayload();
            EnumValue<GpsFixType> typeMask = gpsPayload.fixType();
            boolean fix3d = typeMask.flagsEnabled(GpsFixType.GPS_FIX_TYPE_3D_FIX);
            boolean rtkFixed = typeMask.flagsEnabled(GpsFixType.GPS_FIX_TYPE_RTK_FIXED);
            // The 3D-fix test comes first, so when it passes, message 3 is sent even if the RTK
            // test would also pass. If neither passes, message 5 carries "null" as text.
            if (fix3d) {
                sendStringMessage(3, "single");
            } else if (rtkFixed) {
                sendStringMessage(4, "fixed");
            } else {
                sendStringMessage(5, "null");
            }
        }
    }

}
