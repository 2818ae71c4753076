package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.os.Handler;

import b.f.b.e_2;
import b.h.a.a_2;
import b.h.a.d.d_2;
import b.h.a.l.b_2;

import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.module.map.view.VersionCallback;
import com.caldarel.uav.ui.map.bean.DeviceVersionResponseBean;
import com.caldarel.uav.ui.map.bean.DeviceVersionVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionChecker {

    public VersionChecker(Activity activity, VersionCallback versionCallback, Handler mHandler) {
    }

    public void checkVersion(String deviceId) {
        List<DeviceVersionVo> versions = new ArrayList<>();
        DeviceVersionVo versionVo = new DeviceVersionVo();
        versionVo.setName("ENGINEC");
        versionVo.setVersion("V0.0.0");
        versions.add(versionVo);
        Map<String, Object> map = new HashMap<>();
        map.put("uavSn", deviceId);
        map.put("version", versions);
        String json = new e_2().a(map);
        b_2 request = (b_2) a_2.b("http://cloud.vendor.example:8088/api/app/checkUavVersion").a((Object) "checkUavVersion")
                .a("token", AppConfig.token)
                .a("Content-Type", "application/json; charset=utf-8")
                .b(json);
        request.a(new d_2() {
            @Override
            public void b(b.h.a.k.d_2<String> responseData) {
                if (responseData.b() == 200) {
                    DeviceVersionResponseBean responseBean = new DeviceVersionResponseBean();
                    try {
                        responseBean = new e_2().a((String) responseData.a(), DeviceVersionResponseBean.class);
                        util.Logger.i("SydVideoDialogController", responseBean.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
