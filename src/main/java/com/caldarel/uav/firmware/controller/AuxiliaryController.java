package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.os.Handler;

import com.caldarel.uav.callback.DeviceCallbackC;

public class AuxiliaryController {

    public AuxiliaryController(Activity activity, DeviceCallbackC auxiliaryCallback, Handler mHandler) {
    }

}
