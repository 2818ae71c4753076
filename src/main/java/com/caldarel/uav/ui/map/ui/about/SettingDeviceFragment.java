/*
 * Shows the user's device list from the server in a recycler view and keeps a single "current
 * device" in CurrentDevice. Background work does not touch views directly: it posts to
 * DeviceHandler, which refreshes the adapter, shows toasts and upload progress, marks devices
 * online from status JSON, and reports upload results. Tapping a row checks it, asks
 * SettingDevicePresenter to check that device's version, and makes it the current device. The same
 * handler is passed to the presenter, which can also post to it. sendHeartbeat publishes a start
 * request over MQTT to every listed device.
 */
package com.caldarel.uav.ui.map.ui.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import util.Logger;
import app.mqtt.MqttManager;

import com.caldarel.provider.javastruct.UploadProgressBean;
import com.caldarel.provider.javastruct.UploadReportBean;
import com.caldarel.uav.R;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.callback.SettingDeviceView;
import com.caldarel.uav.developer.SettingDevicePresenter;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.map.bean.SydDevices;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.map.ui.adapter.DeviceAdapter;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydRecyclerView;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.widget.SydNumberProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceFragment extends MvpLinearLayout<SettingDevicePresenter> implements SettingDeviceView {
    private DeviceAdapter adapter;
    private SydRecyclerView deviceList;
    /**
     * The same list instance is given to DeviceAdapter, so both getDeviceList and case 5 change it
     * in place and then send message 1 to redraw.
     */
    private List<SydDevices.DeviceBean> devices = new ArrayList<>();
    private DeviceHandler deviceHandler;

    private boolean busy;

    private BaseDialog.Builder uploadDialog;

    private SydNumberProgressBar progressBar;

    public SettingDeviceFragment(Context context) {
        super(context);
    }

    private void resetState(){
    }

    @SuppressLint("HandlerLeak")
    private class DeviceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    ((SydMapActivity)context).runOnUiThread(() -> {
                        // Passes the shared devices list back to the adapter so it redraws after
                        // changes made in place.
                        adapter.setItems(devices);
                    });
                    break;
                case 2: {
                    UploadProgressBean uploadProgressBean = (UploadProgressBean)msg.obj;
                    if (uploadProgressBean != null){
                        // The bar's maximum is the total from the bean and its progress is the
                        // amount done so far; a null bean leaves the bar as it is.
                        progressBar.setMax(uploadProgressBean.getSum());
                        progressBar.setProgress(uploadProgressBean.getRecentData());
                    }
                    break;
                }

                case 3:{
                    // Clears busy and calls resetState; nothing else in this class changes it.
                    busy = false;
                    resetState();
                    break;
                }

                case 0: {
                    String text = (String) msg.obj;
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    break;
                }

                case 5: {
                    String dataString = (String)msg.obj;
                    // The raw text is checked for "arm" and "sn" before parsing, so unrelated
                    // messages skip JSON parsing. For example, {"sn":"A1","arm":1} marks an
                    // offline device A1 online with arm 1 and redraws; if A1 is already online,
                    // nothing changes and no redraw is sent.
                    if (dataString.contains("arm") && dataString.contains("sn")){
                        try {
                            JSONObject jObject = new JSONObject(dataString);
                            String sn = jObject.getString("sn");
                            int arm = jObject.getInt("arm");

                            int i = -1;

                            // A linear search by serial number that stops at the first match; i
                            // stays -1 when no listed device has that serial.
                            for (int j = 0; j < devices.size(); j++){
                                if (devices.get(j).getUavSn().equals(sn)){
                                    i = j;
                                    break;
                                }
                            }
                            if (i != -1 && !devices.get(i).isOnline()){
                                devices.get(i).setOnline(true);
                                devices.get(i).setArm(arm);
                                deviceHandler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                case 4:{
                    UploadReportBean reportBean = (UploadReportBean)msg.obj;

                    // Any open upload dialog is closed first, whatever the status.
                    if (null != uploadDialog){
                        uploadDialog.cancel();
                    }
                    String errorTip = "";

                    // Only the success, timeout and flash-error statuses have text; any other
                    // status leaves errorTip empty and no toast is shown.
                    if (reportBean.getStatus() == reportBean.CODE_SUCCESS){
                        errorTip = context.getResources().getString(R.string.success_update);
                    }

                    if (reportBean.getStatus() == reportBean.CODE_TIMEOUT){
                        errorTip = context.getResources().getString(R.string.http_exception_connect_timeout);
                    }

                    if (reportBean.getStatus() == reportBean.CODE_FLASH_ERROR){
                        errorTip = context.getResources().getString(R.string.file_flash_error);

                    }

                    if (!TextUtils.isEmpty(errorTip)){
                        AppUtils.showToast(errorTip);
                    }
                    break;

                }

            }

        }
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_setting_devices;
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        deviceHandler = new DeviceHandler();
        deviceList = rootView.findViewById(R.id.syd_rlv_devices);
        // The adapter uses item_param_dialog rows and is backed by the devices field itself, not a
        // copy.
        adapter = new DeviceAdapter(this.context, R.layout.item_param_dialog, devices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        deviceList.setLayoutManager(linearLayoutManager);
        deviceList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseSydAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // With no current device, only the tapped row is checked and other rows keep their
                // state; otherwise the tapped row becomes the only checked one.
                if (CurrentDevice.getInstance().getDevice() == null){
                    devices.get(position).setChecked(true);

                } else {
                    for (int i = 0; i < devices.size(); i ++){
                        SydDevices.DeviceBean bean = devices.get(i);
                        if (i == position) {
                            bean.setChecked(true);
                        } else {
                            bean.setChecked(false);
                        }
                    }
                }
                // The version check runs only when a presenter exists; on the first taps after
                // initView it always does.
                if (presenter != null){
                    presenter.checkVersion(devices.get(position).getUavSn());
                }

                // The selection is stored in CurrentDevice before redrawing, so later checks
                // against the current device see this choice.
                CurrentDevice.getInstance().setDevice(devices.get(position));
                deviceHandler.sendEmptyMessage(1);
            }
        });

        // The presenter gets the host activity and this handler; createSettingDialog is called
        // only once attachView has taken effect.
        presenter = new SettingDevicePresenter((SydMapActivity)this.context, deviceHandler);
        presenter.attachView(this);
        if (presenter.isViewAttached()){
            presenter.createSettingDialog();
        }
    }

    @Override
    protected void onViewInflated(Context context) {
        super.onViewInflated(context);
    }

    public void refreshDeviceList(){
        getDeviceList();
    }

    /**
     * Fetches the asset list on a TaskExecutor thread. An HTTP error or a nonzero code in the body
     * becomes a what 0 toast; an IOException or a missing body is only logged and the list stays
     * as it was.
     */
    private void getDeviceList(){
        TaskExecutor.getInstance().execute(() -> {
            try {
                GetRequest<String> httpRequest = OkGo.get("http://cloud.example:8088/api/app/getAssetList");
                httpRequest.tag("getRequirement");
                httpRequest.headers("token", AppConfig.token);
                httpRequest.headers("Content-Type", "application/json; charset=utf-8");
                httpRequest.params("timestamp", System.currentTimeMillis());
                Response response = httpRequest.execute();

                if (null == response.body()) {
                    Logger.warn("SydSettingDevice", "response is null");
                    return;
                }
                if (response.code() != 200) {
                    Logger.debug("SydSettingDevice", "response :" , response.message());
                    deviceHandler.obtainMessage(0, response.message()).sendToTarget();
                    return;
                }
                String jsonString = response.body().string();
                Logger.debug("SydSettingDevice", "response :" , jsonString);

                SydDevices sydDevices = JSON.parseObject(jsonString, SydDevices.class);
                // an empty body parses to nothing
                if (sydDevices == null) {
                    return;
                }
                Message message = new Message();
                if (sydDevices.getCode() != 0){
                    Logger.error("SydSettingDevice", "code:",
                            sydDevices.getCode(),
                            "msg:",
                            sydDevices.getMsg());
                    message.obj = sydDevices.getMsg();
                    message.what = 0;
                    deviceHandler.sendMessage(message);
                    return;
                }
                // The contents are replaced rather than the list itself, so the adapter's
                // reference stays valid.
                devices.clear();
                devices.addAll(sydDevices.getAssetList());
                if (devices.size() > 0){
                    // Re-checks the row whose serial number matches the current device, so the
                    // selection survives a refresh. For example, if the current device is A1 and
                    // the new list holds A1 third, row 3 is checked; if A1 is gone, no row is
                    // checked.
                    if (CurrentDevice.getInstance().getDevice() != null) {//默认选择设备
                        for (int i = 0; i < devices.size(); i++) {
                            if (devices.get(i).getUavSn().equals(CurrentDevice.getInstance().getDevice().getUavSn())) {
                                devices.get(i).setChecked(true);
                                break;
                            }
                        }
                    }
                }
                deviceHandler.sendEmptyMessage(1);
            } catch (IOException e) {
                Logger.warn("SydSettingDevice", e.getMessage());
            }
        });
    }


    /**
     * Publishes {"start":1} with QoS 1, not retained, to "EC" + serial + "/PUT/setup" for each
     * listed device. The 50 ms pause before each publish blocks the calling thread, for example
     * half a second for ten devices.
     */
    private void sendHeartbeat(){
        if (null != devices && devices.size() > 0){
            for (int i = 0; i < devices.size(); i++){
                SydDevices.DeviceBean bean = devices.get(i);
                {
                    Map<String, Object> publishMap = new HashMap<>();
                    publishMap.put("start", 1);
                    String json = JSON.toJSONString(publishMap);
                    try {
                        // An interrupt during the pause skips only this device's publish; the loop
                        // goes on with the next device.
                        Thread.sleep(50);
                        MqttManager.getInstance(context).publish(json,
                                "EC" + bean.getUavSn() + "/PUT/setup", 1, false);
                        Logger.debug("SydSettingDevice", "EC" + bean.getUavSn() + "/PUT/setup");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (null == heartbeatThread && !heartbeatThread.isAlive()){
            heartbeatThread.start();
        }
    }

    /**
     * Waits 3 × 60 × 1000 = 180000 ms once, then runs onHeartbeatTick; an interrupt during the
     * wait skips the tick.
     */
    private Thread heartbeatThread = new Thread(){
        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(1000 * 60 * 3);
                onHeartbeatTick();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Public entry point for the heartbeat; it only forwards to sendHeartbeat, which also runs the
     * per-device pauses on the caller's thread.
     */
    public void onHeartbeatTick(){
        sendHeartbeat();
    }
}
