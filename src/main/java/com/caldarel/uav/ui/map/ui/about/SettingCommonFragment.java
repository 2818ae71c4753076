/*
 * Builds the general settings panel: a map-type switch, a cruise-speed slider, a joystick switch,
 * three switches for stored link options, and buttons for device status, Wi-Fi setup and log
 * upload. Cruise speed goes round the vehicle: the slider sends a CRUISE_SPEED ParamSet and then a
 * read request, and the ParamValue reply arriving in onReceiveMessage updates CruiseConfig and the
 * slider through mainHandler. The log upload first posts metadata on a TaskExecutor thread to get
 * an upload URL, then hands that URL to mainHandler, which starts the file upload on another
 * background task. initView wires every control and registers the panel on ConnectionEventBus, so
 * replies and reconnects reach it from then on.
 */
package com.caldarel.uav.ui.map.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import util.Logger;
import app.map.location.LocationService;
import logging.upload.FileUploader;

import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.MavParamType;
import io.dronefleet.mavlink.common.ParamRequestRead;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.common.ParamValue;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.rtk.RtcmManager;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.util.DeviceUtils;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.config.CruiseConfig;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.wifi.WifiConnection;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.bean.SydUploadFileUrlBean;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.status.SydStatusActivity;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydButton;
import com.caldarel.ui.SydImageView;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.click.ClickCallback;
import com.caldarel.ui.click.ThrottledClickListener;
import com.caldarel.ui.widget.SydSwitchButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Implements both bus listener interfaces so that initView can register this panel for incoming
 * messages and for connection changes; neither callback is called by anything in this class
 * itself.
 */
public class SettingCommonFragment extends MvpLinearLayout implements MessageListener, ConnectionListener {

    private SydSwitchButton mapSwitch;
    private SeekBar speedSeekBar;
    private SydTextView speedText;
    private SydSwitchButton controlSwitch;
    private SydSwitchButton joystickSwitch;
    private SydSwitchButton bluetoothSwitch;
    private SydSwitchButton qxwzSwitch;
    private SydSwitchButton bluetoothSelectSwitch;
    private SydButton uploadLogButton;
    private SydButton deviceStatusButton;
    private SydImageView wifiConfigButton;

    /**
     * Each flag guards one switch listener: while a flag is false, the next change event on its
     * switch is swallowed without saving or applying anything, and the flag goes back to true. All
     * three start true and nothing in this class sets them false, so every change is handled as it
     * stands.
     */
    private boolean acceptBluetoothEvent = true;
    private boolean acceptQxwzEvent = true;
    private boolean acceptNewTreatyEvent = true;

    public SettingCommonFragment(Context context) {
        super(context);
    }

    private boolean readLocalBluetoothAgreement() {
        return AppPreferences.getBoolean(context, "isLocalBluetoothArgeement", true);
    }

    private boolean readNewTreaty() {
        return AppPreferences.getBoolean(context, "isNewTreaty", true);
    }

    private boolean readQxwzEnabled() {
        return AppPreferences.getBoolean(context, "isQxwz", false);
    }

    /**
     * Asks the vehicle (system 1, component 0) for CRUISE_SPEED. The reply is not returned here;
     * it comes back asynchronously as a ParamValue in onReceiveMessage.
     */
    private void requestCruiseSpeed() {
        ParamRequestRead.Builder builder = ParamRequestRead.builder();
        builder.targetSystem(1);
        builder.targetComponent(0);
        builder.paramId("CRUISE_SPEED");
        // 按名字读取：序号须为 -1，否则飞控按序号 0 回参数
        builder.paramIndex(-1);
        ParamRequestRead cruiseSpeedRequest = builder.build();
        Logger.debug("SydSettingCommon", "requestSpeed()", cruiseSpeedRequest.toString());
        MessageSender.send(cruiseSpeedRequest);
    }

    @Override
    public void onConnectionStatus(int channel, boolean isConnected) {
        Logger.error("SydSettingCommon", "onConnectionStatus() type:"
                , channel, ", connectionStatus:", isConnected);
        // Channels 0, 1 and 2 all re-request the cruise speed whether the link came up or went
        // down, since isConnected is only logged; any other channel is ignored.
        switch (channel){
            case 0:
            case 1:
            case 2:
                requestCruiseSpeed();
                break;
        }
    }

    /**
     * Lets a caller bring the Bluetooth switch back in line with the stored preference, which
     * defaults to true when it was never saved.
     */
    public void syncBluetoothSwitch(){
        bluetoothSwitch.setChecked(readLocalBluetoothAgreement());
    }

    /**
     * Runs in two stages: this method posts metadata to get an upload URL, and mainHandler case 0
     * performs the actual file upload with that URL. Failures come back as what -1 toasts; an
     * IOException or a missing body is only logged, so the user sees nothing in those cases.
     */
    private void uploadLog() {
        long currentTime = System.currentTimeMillis();
        // The IMEI is read fresh on each upload and stored in AppConfig before being copied into
        // the request body.
        AppConfig.imei = DeviceUtils.getDeviceImei(SydApplication.getAppContext());

        Map<String, Object> logInfo = new HashMap<>();
        logInfo.put("logTime", currentTime);
        logInfo.put("imei", AppConfig.imei);
        logInfo.put("userId", AppConfig.userId);
        // When FileUploader has no file, the default log name is reported instead, so the body
        // always carries a fileName.
        logInfo.put("fileName", FileUploader.getUploadFile() == null ? "syd_app_log.log" : FileUploader.getUploadFile().getName());
        logInfo.put("contentType","text/plain");
        Gson gson = new Gson();
        String body = gson.toJson(logInfo);
        // The blocking execute() call runs on a TaskExecutor thread; only Handler messages go back
        // to the main thread.
        TaskExecutor.getInstance().execute(() -> {
            try {
                PostRequest<String> httpRequest = OkGo.post("http://cloud.example:8088/api/app/newLog");
                httpRequest.tag("getUploadFileUrl");
                httpRequest.headers("token", AppConfig.token);
                httpRequest.headers("Content-Type", "application/json; charset=utf-8");
                httpRequest.params("timestamp", System.currentTimeMillis());
                httpRequest.upJson(body);
                Response response = httpRequest.execute();

                if (null == response.body()) {
                    Logger.warn("SydSettingCommon", "response is null");
                    return;
                }
                // A non-200 status becomes a what -1 message, which mainHandler shows as a toast
                // with the HTTP status message.
                if (response.code() != 200) {
                    Logger.debug("SydSettingCommon", "response :" , response.message());
                    mainHandler.obtainMessage(-1, response.message()).sendToTarget();
                    return;
                }
                String jsonString = response.body().string();
                Logger.debug("SydSettingCommon", "response :" , jsonString);

                SydUploadFileUrlBean sydUploadFileUrlBean = JSON.parseObject(jsonString, SydUploadFileUrlBean.class);
                // an empty body parses to nothing
                if (sydUploadFileUrlBean == null) {
                    return;
                }
                Message message = new Message();
                // A nonzero code in the parsed body means the server refused the request; its msg
                // is toasted through what -1 and no upload starts.
                if (sydUploadFileUrlBean.getCode() != 0){
                    Logger.error("SydSettingCommon", "code:",
                            sydUploadFileUrlBean.getCode(),
                            "msg:",
                            sydUploadFileUrlBean.getMsg());
                    message.obj = sydUploadFileUrlBean.getMsg();
                    message.what = -1;
                    mainHandler.sendMessage(message);
                    return;
                }
                // Success passes the returned URL as what 0, which starts the file upload in
                // mainHandler.
                message.obj = sydUploadFileUrlBean.getUrl();
                message.what = 0;
                mainHandler.sendMessage(message);
            } catch (IOException e) {
                Logger.warn("SydSettingCommon", e.getMessage());
            }
        });
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_setting_common;
    }

    @Override
    protected void initView(Context context) {
        mapSwitch = rootView.findViewById(R.id.syd_sb_map);
        // Checked selects map type 1 and unchecked selects type 2 on the shared LocationService
        // instance.
        mapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LocationService locationService =
                    LocationService.getInstance(SydApplication.getAppContext());
            locationService.getStyleManager().getMapUiController().setMapType(
                    isChecked ? 1 : 2);
        });

        deviceStatusButton = rootView.findViewById(R.id.syd_fragment_common_device_status);
        deviceStatusButton.setOnClickListener(new ThrottledClickListener(new ClickCallback() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingCommonFragment.this.context, SydStatusActivity.class);
                SettingCommonFragment.this.context.startActivity(intent);
            }
        }));

        speedSeekBar = rootView.findViewById(R.id.syd_fragment_common_sb_speed);
        speedText = rootView.findViewById(R.id.syd_fragment_common_tv_speed);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored in tenths with an offset of 20, so progress 0 shows 2.0 and
                // progress 30 shows (30 + 20) / 10 = 5.0.
                speedText.setText(String.valueOf((progress + 20) / 10f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // the speed picked is set on the vehicle, then asked again: its answer is shown
                float speed = (seekBar.getProgress() + 20) / 10f;
                TaskExecutor.getInstance().execute(() -> {
                    // The value goes out as a REAL32 parameter; the read request right after it
                    // makes the vehicle echo back what it actually stored, and that echo, not the
                    // slider position, becomes CruiseConfig.cruiseSpeed.
                    MessageSender.send(ParamSet.builder().targetSystem(1).targetComponent(0).paramId("CRUISE_SPEED")
                            .paramValue(speed).paramType(MavParamType.MAV_PARAM_TYPE_REAL32).build());
                    requestCruiseSpeed();
                });
            }
        });
        // Only the label is set from the cached speed here; the slider position follows once a
        // ParamValue reply reaches mainHandler case 1.
        speedText.setText(String.valueOf(CruiseConfig.cruiseSpeed));

        controlSwitch = rootView.findViewById(R.id.syd_fragment_common_sb_control);
        controlSwitch.setOnClickListener(v -> {
            if (!ConnectionState.bluetoothConnected && ConnectionState.wifiConnected) {
            }
        });

        controlSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.debug("SydSettingCommon", "mSydCommonControl.setOnCheckedChangeListener:", isChecked);
        });

        joystickSwitch = rootView.findViewById(R.id.syd_fragment_common_sb_joystick);
        joystickSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // In connection state 4 the change is ignored entirely: no broadcast is sent and no
            // toast is shown.
            if (ConnectionState.getState() == 4){
                return;
            }

            Intent intent;
            // The joystick state is broadcast locally when any direct link (USB, Wi-Fi or
            // Bluetooth) is up, or when MQTT is up and a current device has been chosen; otherwise
            // nothing is broadcast.
            if (ConnectionState.usbConnected || ConnectionState.wifiConnected || ConnectionState.bluetoothConnected){
                Logger.debug("SydSettingCommon", "mSydCommonJoystick.setOnCheckedChangeListener:", isChecked);
                intent  = new Intent("com.caldarel.uav.ui.map.rocker.SydRockerDirectionUtils");
                intent.putExtra("isChecked", isChecked);
                intent.setPackage("com.caldarel.uav");
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            } else {
                if (ConnectionState.mqttConnected
                        && CurrentDevice.getInstance().getDevice() != null){
                    intent  = new Intent("com.caldarel.uav.ui.map.rocker.SydRockerDirectionUtils");
                    intent.putExtra("isChecked", isChecked);
                    intent.setPackage("com.caldarel.uav");
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                }
            }
            ((SydMapActivity) this.context).runOnUiThread(() -> {
                // This toast is posted after either branch above, whether or not a broadcast was
                // sent; the cast requires the hosting context to be SydMapActivity.
                AppUtils.showToast("连接设备继续操作");
            });
        });
        uploadLogButton = rootView.findViewById(R.id.syd_fragment_common_upload_log);
        uploadLogButton.setOnClickListener(new ThrottledClickListener(v -> {
            Logger.debug("SydSettingCommon", "mSydCommonUploadLog.setOnClickListener");
            uploadLog();
        }));

        wifiConfigButton = rootView.findViewById(R.id.syd_wifi_config);
        wifiConfigButton.setOnClickListener(new ThrottledClickListener(v -> {
            // The Wi-Fi dialog also needs the context to be SydMapActivity, or the cast throws on
            // click.
            WifiConnection.getInstance().showConfigDialog((SydMapActivity) this.context);
        }));

        bluetoothSwitch = rootView.findViewById(R.id.syd_sb_bluetooth);
        bluetoothSwitch.setOnCheckedChangeListener(new SydSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SydSwitchButton view, boolean isChecked) {
                if (!acceptBluetoothEvent){
                    acceptBluetoothEvent = true;
                    return;
                }
                Logger.debug("SydSettingCommon", isChecked ? "success" : "failure");
                // Saving the preference before reset() means the choice survives a restart, and
                // the client manager restarts in the new socket mode.
                AppPreferences.putBoolean(SettingCommonFragment.this.context, "isLocalBluetoothArgeement", isChecked);
                BluetoothClientManager.getInstance().setSocketMode(isChecked);
                BluetoothClientManager.getInstance().reset();
            }
        });

        bluetoothSelectSwitch = rootView.findViewById(R.id.syd_sb_bluetooth_select);
        bluetoothSelectSwitch.setOnCheckedChangeListener(new SydSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SydSwitchButton view, boolean isChecked) {
                if (!acceptNewTreatyEvent){
                    acceptNewTreatyEvent = true;
                    return;
                }
                Logger.debug("SydSettingCommon", isChecked ? "success" : "failure");
                // The in-memory flag on BlueToothData is set before the preference is saved, so
                // the running session switches at once.
                BlueToothData.getInstance().setNewTreaty(isChecked);
                AppPreferences.putBoolean(SettingCommonFragment.this.context, "isNewTreaty", isChecked);
            }
        });

        qxwzSwitch = rootView.findViewById(R.id.syd_sb_qxwz);
        qxwzSwitch.setOnCheckedChangeListener(new SydSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SydSwitchButton view, boolean isChecked) {
                if (!acceptQxwzEvent){
                    acceptQxwzEvent = true;
                    return;
                }
                Logger.debug("SydSettingCommon", isChecked ? "success" : "failure");
                AppPreferences.putBoolean(SettingCommonFragment.this.context, "isQxwz", isChecked);
                // Authorization is updated before init or stopRtcm is called, so RtcmManager sees
                // the new state when either runs.
                RtcmManager.getInstance().setAuthorized(isChecked);
                RtcmManager rtcmManager = RtcmManager.getInstance();
                if (isChecked){
                    rtcmManager.init();
                } else {
                    rtcmManager.stopRtcm();
                }
            }
        });

        // Registration comes after all listeners are attached; 6 and 1 are the bus keys under
        // which message and connection events reach this panel.
        ConnectionEventBus.getInstance().registerMessageListener(6, SettingCommonFragment.this);
        ConnectionEventBus.getInstance().registerConnectionListener(1, this);
        //同步设置蓝牙开关章台
        bluetoothSwitch.setChecked(readLocalBluetoothAgreement());
        //同步齐星千寻
        qxwzSwitch.setChecked(readQxwzEnabled());

        //同步是否使用新蓝牙协议
        bluetoothSelectSwitch.setChecked(readNewTreaty());
    }

    /**
     * Bound to the main looper, so messages sent to it run on the UI thread: what 0 carries an
     * upload URL, 1 refreshes the speed controls, and -1 shows msg.obj as a toast.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // the upload is network work, kept off the main thread; its toast comes back here
                    String url = (String) msg.obj;
                    TaskExecutor.getInstance().execute(() -> {
                        if (FileUploader.uploadDefault(url)) {
                            // A successful upload reuses the what -1 toast path; a failed one
                            // posts nothing, so the user gets no message.
                            obtainMessage(-1, "上传成功").sendToTarget();
                        }
                    });
                    break;
                case 1:
                    ((SydMapActivity)SettingCommonFragment.this.context).runOnUiThread(() -> {
                        Logger.debug("SydSettingCommon", "mainHandler:", CruiseConfig.cruiseSpeed);
                        // This reverses the slider mapping: a speed of 5.0 gives 5.0 × 10 − 20 =
                        // 30. The speed is read from CruiseConfig and msg.obj is not used.
                        speedSeekBar.setProgress((int) (CruiseConfig.cruiseSpeed * 10 - 20));
                        speedText.setText(String.valueOf(CruiseConfig.cruiseSpeed));
                    });
                    break;
                case -1:
                    AppUtils.showToast((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage packet, SydBluetoothMessageBean sydBluetoothMessageBean) {
        if (packet != null){
            // Only ParamValue payloads whose id matches CRUISE_SPEED, ignoring case, are used;
            // every other MAVLink message is dropped.
            if ((packet.getPayload() instanceof ParamValue)){
                ParamValue cruiseSpeedReply = (ParamValue) packet.getPayload();
                if ("CRUISE_SPEED".equalsIgnoreCase(cruiseSpeedReply.paramId())){
                    // The cached speed is updated before the UI refresh, because case 1 reads it
                    // from CruiseConfig.
                    CruiseConfig.cruiseSpeed = cruiseSpeedReply.paramValue();
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = CruiseConfig.cruiseSpeed;
                    Logger.debug("SydSettingCommon", "onReceiverMessage:", CruiseConfig.cruiseSpeed);
                    mainHandler.handleMessage(message);
                }

            }
        } else if (!TextUtils.isEmpty(mqttMessage)){
            // MQTT text is only logged, and the Bluetooth bean is never read.
            Logger.debug("SydSettingCommon", "onReceiverMessage() mqttMessage:", mqttMessage);

        }
    }
}
