/*
 * Posts a version check for one vehicle serial to the cloud API as JSON, then only parses and logs
 * the reply. The constructor keeps none of its arguments, and nothing is returned to the caller.
 */
package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.os.Handler;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.callback.SettingDeviceView;
import com.caldarel.uav.ui.map.bean.DeviceVersionResponseBean;
import com.caldarel.uav.ui.map.bean.DeviceVersionVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionChecker {

    public VersionChecker(Activity activity, SettingDeviceView versionCallback, Handler mHandler) {
    }

    public void checkVersion(String deviceId) {
        // The body always reports a single component named ENGINEC at version V0.0.0, alongside
        // the uavSn field holding deviceId.
        List<DeviceVersionVo> versions = new ArrayList<>();
        DeviceVersionVo versionVo = new DeviceVersionVo();
        versionVo.setName("ENGINEC");
        versionVo.setVersion("V0.0.0");
        versions.add(versionVo);
        Map<String, Object> map = new HashMap<>();
        map.put("uavSn", deviceId);
        map.put("version", versions);
        String json = new Gson().toJson(map);
        // The request sends AppConfig.token in a token header and is tagged checkUavVersion, so it
        // can be cancelled through OkGo by that tag.
        PostRequest request = OkGo.post("http://cloud.vendor.example:8088/api/app/checkUavVersion").tag("checkUavVersion")
                .headers("token", AppConfig.token)
                .headers("Content-Type", "application/json; charset=utf-8")
                .upJson(json);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> responseData) {
                // Only status 200 is parsed. A parse exception is printed and ends the handling,
                // and a parsed bean is only logged.
                if (responseData.code() == 200) {
                    DeviceVersionResponseBean responseBean = new DeviceVersionResponseBean();
                    try {
                        responseBean = new Gson().fromJson(responseData.body(), DeviceVersionResponseBean.class);
                        util.Logger.i("SydVideoDialogController", responseBean.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
