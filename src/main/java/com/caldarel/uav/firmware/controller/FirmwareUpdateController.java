/*
 * Drives developer-side device work over Bluetooth: it sends parameter, calibration, switch,
 * serial-number and reset commands, and it runs a firmware update. Each setter checks
 * BlueToothData's isNewTreaty flag and either sends a typed message bean through
 * BluetoothClientManager or falls back to a numbered byte frame stamped with a rolling sequence
 * number. The update path starts with checkVersion posting to the server. VersionDownloadThread
 * then downloads the image, and a worker thread loads it into the shared firmwareData and posts
 * what 0 to the internal handler, which announces the update. The info, open and read senders then
 * serve slices of that array. Status reaches the caller's handler as what 5 for failure or
 * rejection texts, 6 for status texts and 7 for download progress.
 */
package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.Logger;
import util.codec.ByteUtils;

import app.protocol.codes.CommandCodes;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import com.caldarel.provider.javastruct.DeviceCalibrationSetBean;
import com.caldarel.provider.javastruct.DeviceChannelCalibrationSetBean;
import com.caldarel.provider.javastruct.DevicePidBean;
import com.caldarel.provider.javastruct.DeviceSnSetBean;
import com.caldarel.provider.javastruct.DeviceSwitchBean;
import com.caldarel.provider.javastruct.DeviceTaskSetBean;
import com.caldarel.provider.javastruct.DeviceUpdateInfoAckBean;
import com.caldarel.provider.javastruct.DeviceUpdateOpenAckBean;
import com.caldarel.provider.javastruct.DeviceUpdateReadAckBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.callback.DeveloperView;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.support.FileUtils;
import com.caldarel.uav.ui.login.bean.DeviceUpdateProgress;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.bean.DeviceVersionResponseBean;
import com.caldarel.uav.ui.map.bean.DeviceVersionVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateController {

    private final Activity activity;
    private final DeveloperView view;
    /**
     * Sequence byte stamped into legacy frames; sendFrame and sendExtendedFrame advance it after
     * every attempt, including failed ones, so a failed send still uses up a number.
     */
    private int sendSequence = 0;
    /**
     * Receives what/obj status messages; it may be null, in which case sendMessage and
     * sendStringMessage only log a warning and drop the message.
     */
    private Handler callbackHandler;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs this controller; the download worker posts what 0 here so that
     * sendDeveloperUpdate runs on that looper rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendDeveloperUpdate();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set from the download response in onSuccess and read only by the worker thread that loads
     * firmwareData from it.
     */
    private File firmwareFile = null;
    /**
     * Starts empty, so sendUpdateInfo sends nothing and sendUpdateRead finds no offset in range
     * until a download completes and the worker thread replaces this array with the file's bytes.
     */
    private byte[] firmwareData = new byte[0];

    public FirmwareUpdateController(Activity activity, DeveloperView view, Handler handler) {
        this.activity = activity;
        this.view = view;
        this.callbackHandler = handler;
    }

    private void sendMessage(int what, Object obj) {
        if (callbackHandler == null) {
            Logger.w("SydVideoDialogController", "mHandler is null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        // Calls handleMessage directly instead of queueing the message, so the receiver runs
        // synchronously on whichever thread called this, including OkGo callback threads.
        callbackHandler.handleMessage(msg);
    }

    private void sendStringMessage(int what, String obj) {
        if (callbackHandler == null) {
            Logger.w("SydVideoDialogController", "mHandler is null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        // An empty or null text leaves obj null, so the receiver gets only the what code.
        if (!TextUtils.isEmpty(obj))
            msg.obj = obj;
        callbackHandler.handleMessage(msg);
    }

    private void sendExtendedFrame(int command, int type, int var) {
        byte[] bytes = ByteUtils.buildExtendedCommand(command, sendSequence, type, var);

        //发送给蓝牙，传递数据
        if (!BluetoothClientManager.getInstance().sendBytes(bytes)) {
            // A false return from sendBytes is reported as the localized send-failure text under
            // what 5; the frame is not retried.
            sendFailure();
        }
        // Wraps after 255 so the counter always fits one unsigned byte, running 254, 255, 0, 1.
        sendSequence = sendSequence == 255 ? 0 : sendSequence + 1;
    }

    private void sendFailure() {
        String content = activity.getResources().getString(R.string.send_failure);
        sendStringMessage(5, content);
    }

    private void sendDeveloperUpdate() {
        MessageBean messageBean = new MessageBean();
        // Both ids are CommandCodes byte pairs converted to shorts, and the payload is the int
        // 0x0002 turned into bytes by ByteUtils.
        messageBean.msgId = ByteUtils.bytesToShort(CommandCodes.command04);
        messageBean.dstId = ByteUtils.bytesToShort(CommandCodes.command03);
        byte[] data = ByteUtils.intToBytes(0x0002);
        messageBean.setData(data);
        //设置消息体
        SydBluetoothMessageBean<MessageBean> sydBluetoothMessageBean = new SydBluetoothMessageBean<>();
        sydBluetoothMessageBean.setBody(messageBean);
        BluetoothClientManager.getInstance().sendMessageBean(sydBluetoothMessageBean);

        String msg = activity.getResources().getString(R.string.syd_developer_send_update);
        // The status text goes out as what 6 right after the message is handed to
        // BluetoothClientManager; nothing here waits for a reply from the device.
        sendStringMessage(6, msg);
    }

    private void sendFrame(int command, int var) {
        byte[] bytes = ByteUtils.buildCommand(command, sendSequence, var);

        //发送给蓝牙，传递数据
        if (!BluetoothClientManager.getInstance().sendBytes(bytes)) {
            sendFailure();
        }
        sendSequence = sendSequence == 255 ? 0 : sendSequence + 1;
    }

    public void sendDeviceReset() {
        // Four-byte payload left zero-filled by Java array initialisation.
        byte[] bytes = new byte[4];
        MessageBean messageBean = new MessageBean();
        messageBean.setDstId(CommandCodes.command03);
        messageBean.setMsgId(CommandCodes.command27);
        messageBean.setData(bytes);
        SydBluetoothMessageBean<MessageBean> bluetoothMessageBean = new SydBluetoothMessageBean<>();
        bluetoothMessageBean.setBody(messageBean);
        BluetoothClientManager.getInstance().sendMessageBean(bluetoothMessageBean);
    }

    public void sendUpdateInfo(int reserved) {
        // Does nothing until firmwareData holds a downloaded image; the whole array goes into the
        // bean together with the caller's reserved value.
        if (firmwareData.length > 0) {
            DeviceUpdateInfoAckBean body = new DeviceUpdateInfoAckBean();
            body.setData(reserved, firmwareData);
            SydBluetoothMessageBean<DeviceUpdateInfoAckBean> messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(body);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        }
    }

    public void sendUpdateOpen(int reserved, int packageLength) {
        DeviceUpdateOpenAckBean body = new DeviceUpdateOpenAckBean();
        // Unlike sendUpdateInfo there is no length check here, so before any download this reports
        // a total length of 0.
        body.setData(reserved, packageLength, firmwareData.length);
        SydBluetoothMessageBean<DeviceUpdateOpenAckBean> messageBean = new SydBluetoothMessageBean<>();
        messageBean.setBody(body);
        BluetoothClientManager.getInstance().sendMessageBean(messageBean);
    }

    public void sendUpdateRead(int reserved, int packageLength, int offset) {
        // An offset at or past the end of the image sends nothing, so a read request beyond the
        // image gets no answer.
        if (firmwareData.length > offset) {
            DeviceUpdateReadAckBean body = new DeviceUpdateReadAckBean();
            // The chunk length is the smaller of what remains and packageLength. With a 1000-byte
            // image and packageLength 256, offset 900 gives 100 bytes and offset 0 gives 256
            // bytes.
            int dataLength = firmwareData.length - offset;
            dataLength = dataLength < packageLength ? dataLength : packageLength;
            byte[] data = new byte[dataLength];
            for (int i = 0; i < dataLength; i++) {
                data[i] = firmwareData[i + offset];
            }
            // Both the requested packageLength and the actual dataLength go into the bean; they
            // differ only on a final short chunk.
            body.setData(reserved, packageLength, dataLength, data);
            SydBluetoothMessageBean<DeviceUpdateReadAckBean> messageBean = new SydBluetoothMessageBean<>();
            messageBean.setBody(body);
            BluetoothClientManager.getInstance().sendMessageBean(messageBean);
        }
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // text must not be null because trim is called on it; leading and trailing whitespace is
        // dropped before copying.
        clipboard.setText(text.trim());
        String content = activity.getResources().getString(R.string.syd_setting_copy_success);
        AppUtils.showToast(content);
    }

    public void setSwitch(boolean on) {
        // New-protocol devices get a DeviceSwitchBean for device 3; older ones get legacy frame
        // 132 with 1 for on and 0 for off.
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceSwitchBean deviceSwitchBean = new DeviceSwitchBean();
            deviceSwitchBean.setDevice(3);
            if (on) {
                deviceSwitchBean.open();
            } else {
                deviceSwitchBean.close();
            }
            SydBluetoothMessageBean<DeviceSwitchBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(deviceSwitchBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            int var = on ? 1 : 0;
            sendFrame(132, var);
        }
    }

    public void loadInitDevice() {
        String data = FileUtils.readAsset(activity, "initDevice.txt");
        // An empty result from the asset read reports a send failure and sends nothing.
        if (TextUtils.isEmpty(data)) {
            sendFailure();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int voltagePower = jsonObject.getInt("voltagePower");
            int voltageMission = jsonObject.getInt("voltageMission");
            int pValue = jsonObject.getInt("pValue");
            int iValue = jsonObject.getInt("iValue");
            int dValue = jsonObject.getInt("dValue");
            int channel2 = jsonObject.getInt("channel2");
            int channel3 = jsonObject.getInt("channel3");
            int channel5 = jsonObject.getInt("channel5");

            setTask2(voltagePower);
            setTask3(voltageMission);

            setPValue(pValue);
            setIValue(iValue);
            setDValue(dValue);

            setChannelCalibration(2, channel2);
            setChannelCalibration(3, channel3);
            setChannelCalibration(5, channel5);
        } catch (JSONException e) {
            e.printStackTrace();
            sendFailure();
        }

    }

    public void setSerialNumber(int serialNumber) {
        // Numbers below 200 are rejected locally with an error text under what 5. Numbers of 200
        // and up go out as a DeviceSnSetBean, with no isNewTreaty check and no legacy-frame path.
        if (serialNumber < 200) {
            String msg = activity.getResources().getString(R.string.syd_developer_sn_error);
            sendStringMessage(5, msg);
        } else {
            DeviceSnSetBean deviceSnSetBean = new DeviceSnSetBean();
            deviceSnSetBean.setData(serialNumber);
            SydBluetoothMessageBean<DeviceSnSetBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(deviceSnSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        }
    }

    public void setCalibration(int type, int value) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceCalibrationSetBean deviceCalibrationSetBean = new DeviceCalibrationSetBean();
            // Leading argument 0 sets this apart from setCalibration1 (1) and setCalibration2 (2),
            // which fill the same bean; the legacy path uses extended frame 135.
            deviceCalibrationSetBean.setData(0, type, value);
            SydBluetoothMessageBean<DeviceCalibrationSetBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(deviceCalibrationSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendExtendedFrame(135, type, value);
        }
    }

    public void loadInitDeviceFile(String filePath) {
        // Only the path text is checked, so any path containing initDevice.txt passes, whatever
        // its folder or suffix; any other path gets a read-failure text under what 5.
        if (!filePath.contains("initDevice.txt")) {
            String msg = activity.getResources().getString(R.string.syd_developer_read_file_faliure);
            sendStringMessage(5, msg);
            return;
        }
        String data = FileUtils.readFromPath(activity, filePath);
        if (TextUtils.isEmpty(data)) {
            sendFailure();
            return;
        }
        try {
            // Same parse and send order as loadInitDevice, so a missing key here also aborts
            // before anything is sent.
            JSONObject jsonObject = new JSONObject(data);
            int voltagePower = jsonObject.getInt("voltagePower");
            int voltageMission = jsonObject.getInt("voltageMission");
            int pValue = jsonObject.getInt("pValue");
            int iValue = jsonObject.getInt("iValue");
            int dValue = jsonObject.getInt("dValue");
            int channel2 = jsonObject.getInt("channel2");
            int channel3 = jsonObject.getInt("channel3");
            int channel5 = jsonObject.getInt("channel5");

            setTask2(voltagePower);
            setTask3(voltageMission);

            setPValue(pValue);
            setIValue(iValue);
            setDValue(dValue);

            setChannelCalibration(2, channel2);
            setChannelCalibration(3, channel3);
            setChannelCalibration(5, channel5);
        } catch (JSONException e) {
            e.printStackTrace();
            sendFailure();
        }

    }

    public void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 111 is what the activity's onActivityResult receives with the picked file;
        // this method only opens the picker.
        activity.startActivityForResult(intent, 111);
    }

    public void setDValue(int dValue) {
        // The new protocol sends a DevicePidBean with only the D value set and legacy devices get
        // frame 144; setPValue and setIValue follow the same shape with frames 142 and 143.
        if (BlueToothData.getInstance().isNewTreaty()) {
            DevicePidBean devicePidBean = new DevicePidBean();
            devicePidBean.setDValue(dValue);
            SydBluetoothMessageBean<DevicePidBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(devicePidBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendFrame(144, dValue);
        }
    }

    public void setChannelCalibration(int channel, int value) {
        // channel is passed through unchecked (loadInitDevice uses 2, 3 and 5); legacy devices get
        // extended frame 133 with the channel in the type field.
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceChannelCalibrationSetBean setBean = new DeviceChannelCalibrationSetBean();
            setBean.setData(channel, value);
            SydBluetoothMessageBean<DeviceChannelCalibrationSetBean> sydBluetoothMessageBean = new SydBluetoothMessageBean<>();
            sydBluetoothMessageBean.setBody(setBean);
            BluetoothClientManager.getInstance().sendMessageBean(sydBluetoothMessageBean);
        } else {
            sendExtendedFrame(133, channel, value);
        }

    }

    public void checkVersion() {
        // The request body is the same on every call: one entry named ENGINEC at V0.0.0 and serial
        // 200, serialised to JSON with Gson.
        List<DeviceVersionVo> versionVoList = new ArrayList<>();
        DeviceVersionVo versionVo = new DeviceVersionVo();
        versionVo.setName("ENGINEC");
        versionVo.setVersion("V0.0.0");
        versionVoList.add(versionVo);

        Map<String, Object> map = new HashMap<>();
        map.put("uavSn", "200");
        map.put("version", versionVoList);
        Gson jsonHelper = new Gson();
        String json = jsonHelper.toJson(map);

        Request request = OkGo.post("http://cloud.service.example:8088/api/app/checkUavVersion");
        // Tagging with checkUavVersion lets OkGo cancel this request by that tag.
        request.tag("checkUavVersion");
        PostRequest postRequest = (PostRequest) request;
        // Authorised with the global AppConfig.token, which must be set before calling or the
        // header carries whatever it holds.
        postRequest.headers("token", AppConfig.token);
        postRequest.headers("Content-Type", "application/json; charset=utf-8");
        postRequest.upJson(json);
        postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only an HTTP 200 is handled. Any parse failure, empty version list or
                        // null entry is caught and printed, so a bad response ends without any
                        // status message.
                        if (response.code() == 200) {
                            DeviceVersionResponseBean bean = new DeviceVersionResponseBean();
                            try {
                                bean = jsonHelper.fromJson(response.body(), DeviceVersionResponseBean.class);
                                Logger.i("SydVideoDialogController", bean.toString());
                                // Only the first version entry is considered, and a download
                                // starts only when that entry carries a non-empty URL.
                                if (!TextUtils.isEmpty(bean.getVersion().get(0).getUrl())) {
                                    VersionDownloadThread thread = new VersionDownloadThread(activity, view, bean.getVersion().get(0));
                                    thread.start();
                                }
                                Logger.i("SydVideoDialogController", bean.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void setTask2(int speed) {
        // Task slot 2 for the new protocol and legacy frame 137; loadInitDevice feeds it
        // voltagePower, while setTask3 uses slot 3 and frame 138 for voltageMission.
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceTaskSetBean deviceTaskSetBean = new DeviceTaskSetBean();
            deviceTaskSetBean.setData(2, speed);
            SydBluetoothMessageBean<DeviceTaskSetBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(deviceTaskSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendFrame(137, speed);
        }
    }

    public void setCalibration2(int type, int direction) {
        // Slot 2 with legacy extended frame 133; setCalibration1 is the same call with slot 1 and
        // legacy extended frame 136.
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceCalibrationSetBean deviceCalibrationSetBean = new DeviceCalibrationSetBean();
            deviceCalibrationSetBean.setData(2, type, direction);
            SydBluetoothMessageBean<DeviceCalibrationSetBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(deviceCalibrationSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendExtendedFrame(133, type, direction);
        }
    }

    public void setIValue(int iValue) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DevicePidBean devicePidBean = new DevicePidBean();
            devicePidBean.setIValue(iValue);
            SydBluetoothMessageBean<DevicePidBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(devicePidBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendFrame(143, iValue);
        }
    }

    public void setCalibration1(int type, int direction) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceCalibrationSetBean deviceCalibrationSetBean = new DeviceCalibrationSetBean();
            deviceCalibrationSetBean.setData(1, type, direction);
            SydBluetoothMessageBean<DeviceCalibrationSetBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(deviceCalibrationSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendExtendedFrame(136, type, direction);
        }
    }

    public void setTask3(int speed) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DeviceTaskSetBean deviceTaskSetBean = new DeviceTaskSetBean();
            deviceTaskSetBean.setData(3, speed);
            SydBluetoothMessageBean<DeviceTaskSetBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(deviceTaskSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendFrame(138, speed);
        }
    }

    public void setPValue(int pValue) {
        if (BlueToothData.getInstance().isNewTreaty()) {
            DevicePidBean devicePidBean = new DevicePidBean();
            devicePidBean.setPValue(pValue);
            SydBluetoothMessageBean<DevicePidBean> sendBean = new SydBluetoothMessageBean<>();
            sendBean.setBody(devicePidBean);
            BluetoothClientManager.getInstance().sendMessageBean(sendBean);
        } else {
            sendFrame(142, pValue);
        }
    }

    public void skipSend(int pValue) {

    }

    /**
     * run only queues an asynchronous OkGo download and returns; the FileCallback methods then
     * drive the rest of the update.
     */
    private class VersionDownloadThread extends Thread {
        private Context context;
        private DeveloperView view;
        private DeviceVersionResponseBean.Version version;

        public VersionDownloadThread(Context context, DeveloperView view, DeviceVersionResponseBean.Version version) {
            this.context = context;
            this.view = view;
            this.version = version;
        }

        @Override
        public void run() {
            super.run();
            String downloadUrl = version.getUrl();
            // The image is saved in a vendor folder at the root of external storage, with the
            // server's version string in its file name.
            String path = Environment.getExternalStorageDirectory() + "/vendor/";
            // the file is kept in the folder whatever the version's name holds
            String fileName = new File("VENDOR_UAV_" + version.getVersion() + ".bin").getName();
            Request request = OkGo.get(downloadUrl);
            // Tagged with the context so the download can be cancelled together with other
            // requests carrying that tag.
            request.tag(context);
            ((GetRequest) request).execute(new FileCallback(path, fileName) {
                @Override
                public void onError(Response<File> response) {
                    // Failures only run OkGo's default handling; no status message reaches the
                    // caller.
                    super.onError(response);
                }

                @Override
                public void onStart(Request<File, ? extends Request> request) {
                    super.onStart(request);
                    if (view == null) {
                        Logger.i("SydVideoDialogController", "mView is null");
                        return;
                    }
                    String msg = activity.getResources().getString(R.string.syd_developer_download_start);
                    sendStringMessage(6, msg);
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    Logger.i("EasyHttpActivity", "当前下载了:" + progress.currentSize / 1000L + ",总共有:" + progress.totalSize / 1000L + ",下载速度为:" + progress.speed / 1000L);
                    if (view == null) {
                        Logger.i("SydVideoDialogController", "mView is null");
                        return;
                    }
                    DeviceUpdateProgress sydDeviceUpdateProgress = new DeviceUpdateProgress();
                    // Sizes are cast to int before the division by 1000, so the bar runs in
                    // thousands of bytes: a 2,500,000-byte total gives a max of 2500, sent as what
                    // 7.
                    sydDeviceUpdateProgress.setMax((int) progress.totalSize / 1000);
                    sydDeviceUpdateProgress.setProgress((int) progress.currentSize / 1000);
                    sendMessage(7, sydDeviceUpdateProgress);
                }

                @Override
                public void onSuccess(Response<File> response) {
                    Logger.d("EasyHttpActivity", "下载完成");
                    String content = activity.getResources().getString(R.string.syd_developer_download_success);
                    sendStringMessage(6, content);
                    // The success text goes out before this check, but a null view stops the
                    // update there: the file is not recorded and no load or update command
                    // follows.
                    if (view == null) {
                        Logger.i("SydVideoDialogController", "mView is null");
                        return;
                    }
                    firmwareFile = response.body();

                    // The file is read on a further thread so that the callback is not held up.
                    // firmwareData is replaced only once the read returns, and only then is what 0
                    // posted.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            firmwareData = ByteUtils.readFile(firmwareFile);
                            //发送开始升级的指令
                            handler.sendEmptyMessage(0);
                        }
                    }.start();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (view == null) {
                        Logger.i("SydVideoDialogController", "mView is null");
                    }
                }
            });
        }
    }
}
