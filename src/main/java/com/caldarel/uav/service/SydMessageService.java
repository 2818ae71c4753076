/*
 * A started Service whose lifetime bounds the USB connection manager: onCreate initializes the
 * singleton and onDestroy tears it down.
 */
package com.caldarel.uav.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caldarel.uav.usb.UsbConnectionManager;

/**
 * 消息服务：地图页和 USB 连接卡片启动它。服务在时 USB 串口管理就在：监听 USB 广播、申请权限、打开串口和图传。
 */
public class SydMessageService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        UsbConnectionManager.getInstance().initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UsbConnectionManager.getInstance().destroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only as a started service.
        return null;
    }
}
