package com.caldarel.uav.firmware.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import b.a.a.a_2;
import app.mqtt.b_2;

import c.a.a.e_2;
import c.a.a.j.a0;
import c.a.a.j.a1;
import c.a.a.j.e1;
import c.a.a.j.j2;
import c.a.a.j.n2;
import c.a.a.j.u5;
import c.a.a.j.w0;

import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.state.ConnectionState;
import com.caldarel.uav.support.ScreenUtils;
import com.caldarel.uav.ui.map.bean.SydDevices;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.widget.SydSlideBar;

import java.util.HashMap;
import java.util.Map;

public class StatusBarController {

    private Context context;
    private static volatile int armed;
    private Handler handler;
    private final b.m.a.e.a.i telemetryClient;

    public StatusBarController(Handler mHandler, Context context) {
        this.handler = mHandler;
        this.context = context;
        telemetryClient = b.m.a.e.a.i.a(SydApplication.getAppContext());
        telemetryClient.a().b();
    }

    private void sendArmCommand(int i) {
        if (ConnectionState.online && CurrentDevice.getInstance().getDevice() != null) {
            SydDevices.DeviceBean deviceBean = CurrentDevice.getInstance().getDevice();
            int armNum = 1;
            if (deviceBean.getArm() != 0) {
                armNum = 0;
            }
            deviceBean.setArm(armNum);
            CurrentDevice.getInstance().setDevice(deviceBean);
            Map<String, Integer> map = new HashMap<>();
            map.put("arm", armNum);
            String json = a_2.a(map);
            b_2.a(context).a(
                    json,
                    "EC" + deviceBean.getUavSn() + "/PUT/arm",
                    2,
                    false
            );
        } else {
            final a0.b_2 builder = new a0.b_2();
            builder.b(1);
            builder.a(0);
            builder.a(j2.MAV_CMD_COMPONENT_ARM_DISARM);
            builder.a((float) i);
            final a0 msg = builder.a();
            MessageSender.send(msg);
        }
    }

    private void sendIntMessage(int i, int value) {
        if (handler == null) {
            util.Logger.w("SydStatusBarController", "mHandler is null");
            return;
        }
        Message message = Message.obtain();
        message.what = i;
        message.obj = value;
        handler.handleMessage(message);
    }

    private void sendStringMessage(int i, String value) {
        if (handler == null) {
            util.Logger.w("SydStatusBarController", "mHandler is null");
            return;
        }
        Message message = Message.obtain();
        message.what = i;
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
            TaskExecutor.getInstance().execute(() -> {
                int i = 0;
                if (armed == 0) {
                    i = 1;
                }
                sendArmCommand(i);
                builder.cancel();
            });
        });

    }

    public void handleTelemetry(e_2 msg) {
        if (msg.c() instanceof e1) {
            util.Logger.i("SydStatusBarController", msg.toString());
            e1 statusPayload = (e1) msg.c();
            sendIntMessage(0, (int) statusPayload.c());
            c.a.a.q.e_2<n2> typeMask = statusPayload.b();
            boolean flag = typeMask.a(n2.MAV_MODE_FLAG_SAFETY_ARMED);
            util.Logger.i("SydStatusBarController", "加解锁：", flag, typeMask.toString());
            sendIntMessage(1, flag ? 0 : 1);
            armed = flag ? 1 : 0;
        }
        if (msg.c() instanceof u5) {
            util.Logger.i("SydStatusBarController", msg.toString());
            sendIntMessage(2, ((u5) msg.c()).a());
        }
        // GPS 单点和 RTK 固定解信号
        if (msg.c() instanceof a1) {
            util.Logger.i("SydStatusBarController", msg.toString());
            a1 gpsPayload = (a1) msg.c();
            c.a.a.q.e_2<w0> typeMask = gpsPayload.a();
            boolean flag = typeMask.a(w0.GPS_FIX_TYPE_3D_FIX);
            boolean flag2 = typeMask.a(w0.GPS_FIX_TYPE_RTK_FIXED);
            if (flag) {
                sendStringMessage(3, "single");
            } else if (flag2) {
                sendStringMessage(4, "fixed");
            } else {
                sendStringMessage(5, "null");
            }
        }
    }

}
