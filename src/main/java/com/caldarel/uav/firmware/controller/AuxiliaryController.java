package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.os.Handler;

import com.caldarel.uav.module.map.view.AuxiliaryCallback;

public class AuxiliaryController {

    public AuxiliaryController(Activity activity, AuxiliaryCallback auxiliaryCallback, Handler mHandler) {
    }

}
