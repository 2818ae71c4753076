/*
 * Connects the draw dialog's user actions and incoming vehicle data to a DrawDialogController,
 * which restore builds from the attached view, the shared map style manager and the handler.
 * onReceiveMessage sorts each delivery from the connection bus: a MAVLink packet goes straight to
 * the controller, MQTT text is searched for a GPS fix or a KML file path, and a Bluetooth struct
 * body is unpacked into a device location or a mission serial number. loadRequirements and
 * loadFieldSurveys fetch on a TaskExecutor thread, refill the two lists in place and then notify
 * the handler. loadFieldSurveys indexes requirements, so loadRequirements must have filled it
 * first.
 */
package com.caldarel.uav.developer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.caldarel.provider.javastruct.DeviceLoacationBean;
import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.callback.DrawDialogView;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.firmware.controller.DrawDialogController;
import com.caldarel.uav.module.map.service.DrawDialogService;
import com.caldarel.uav.ui.map.bean.EditLatLng;
import com.caldarel.uav.ui.map.bean.Position;
import com.caldarel.uav.ui.map.bean.SydFieldResponse;
import com.caldarel.uav.ui.map.bean.SydRequirements;
import com.caldarel.uav.usb.UsbConnectionManager;

import util.Logger;
import app.map.location.LocationService;
import app.map.location.LocationStyleManager;
import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;
import io.dronefleet.mavlink.MavlinkMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import struct.JavaStruct;
import struct.StructException;

/**
 * Presenter between the draw dialog and DrawDialogController. Almost every public method forwards
 * to the controller and returns false or null (or does nothing) until restore has run, so
 * results before that only mean "no controller".
 */
public class DrawDialogServiceImpl extends BasePresenter<DrawDialogView> implements DrawDialogService, MessageListener {

    /**
     * Kept only to hand to the controller that restore builds.
     */
    private final Activity activity;
    private LocationStyleManager mapProvider;
    /**
     * Built by restore, which replaces any earlier instance rather than reusing it.
     */
    private DrawDialogController controller;
    /**
     * Both lists are cleared and refilled in place by the background loads, and the getters hand
     * out these same objects, so a caller's reference sees later reloads.
     */
    private List<SydRequirements.RequirementsBean> requirements = new ArrayList<>();
    private List<SydFieldResponse.FieldSurveysBean> fieldSurveys = new ArrayList<>();
    /**
     * Receives the result codes from sendMessage and is also passed to the controller by restore;
     * when it is null, results are only logged as an error.
     */
    private Handler handler;

    public DrawDialogServiceImpl(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        // Taken from the application-wide LocationService, the same source MapServiceImpl reads
        // its style manager from; it is passed to the controller and exposed by getMapProvider.
        mapProvider = LocationService.getInstance(SydApplication.getAppContext()).getStyleManager();
        // The returned manager is discarded; the call is made only for the side effect of
        // obtaining the instance here.
        UsbConnectionManager.getInstance();
        // Passes this MessageListener to the connection event bus, which is how onReceiveMessage
        // gets its MQTT and Bluetooth input.
        ConnectionEventBus.getInstance().registerMessageListener(7, this);

    }

    public boolean createField(String fields, int type) {
        if (controller != null) {
            return controller.createField(fields, type);
        }
        return false;
    }

    public void onUserAction() {

    }


    /**
     * Calls handleMessage directly instead of posting the message, so the handler code runs
     * synchronously on the calling thread, which for the loads below is the TaskExecutor worker. A
     * null o leaves obj unset.
     */
    private void sendMessage(int type, Object o) {
        if (handler == null) {
            Logger.e("SydDrawDialogServiceImpl", "mHandler is null");
            return;
        }
        Message message = Message.obtain();
        message.what = type;
        if (o != null) {
            message.obj = o;
        }
        handler.handleMessage(message);
    }

    /**
     * String variant: a null or empty info leaves obj null, so the handler cannot tell an empty
     * string from no payload. loadRequirements casts null to String to pick this overload.
     */
    private void sendMessage(int type, String info) {
        if (handler == null) {
            Logger.e("SydDrawDialogServiceImpl", "mHandler is null");
            return;
        }
        Message message = Message.obtain();
        message.what = type;
        if (!TextUtils.isEmpty(info)){
            message.obj = info;
        }
        handler.handleMessage(message);
    }

    public void bindViews(List<View> viewList) {
        if (controller != null) {
            controller.showGuide(viewList);
        }
    }

    public boolean uploadFieldSurvey(SydFieldResponse.FieldSurveysBean surveysBean) {
        if (controller != null) {
            return controller.commitSurvey(surveysBean);
        }
        return false;
    }

    public List<EditLatLng> getEditPointsAt(int position) {
        if (controller != null) {
            return controller.selectEditPoint(position);
        }
        return null;
    }

    public boolean applyBoundary(List<Position> positionList) {
        if (controller != null) {
            return controller.applyBoundary(positionList);
        }
        return false;
    }



    /**
     * fieldId is a position in the loaded requirements list, not a requirement ID; the ID sent to
     * fetchFields comes from that entry's getId. Example: fieldId 0 fetches surveys for the first
     * requirement loaded.
     */
    public void loadFieldSurveys(int fieldId, View view) {
        TaskExecutor.getInstance().execute(() -> {
            SydRequirements.RequirementsBean rb = requirements.get(fieldId);
            Logger.d("SydDrawDialogServiceImpl", "SydRequirements.RequirementsBean id:", rb.toString());
            List<SydFieldResponse.FieldSurveysBean> data = controller.fetchFields(rb.getId());
            // The old surveys are cleared even when the fetch returns null, so a failed fetch
            // leaves fieldSurveys empty and the handler still gets code 4.
            if (!fieldSurveys.isEmpty()) {
                fieldSurveys.clear();
            }
            if (data != null) {
                fieldSurveys.addAll(data);
            }

            // The payload is the live fieldSurveys list itself, not a copy.
            sendMessage(4, fieldSurveys);
        });
    }


    /**
     * Reached from onReceiveMessage when MQTT text carries a filePath field.
     */
    private void importKml(String kmlPath){
        if (controller != null) {
            controller.importKml(kmlPath);
        }
    }

    public void animateBackground(View view, boolean isReverse) {
        if (controller != null) {
            controller.animateBackground(view, isReverse);
        }
    }

    public void finishSurvey(SydFieldResponse.FieldSurveysBean surveysBean) {
        if (controller != null) {
            controller.finishSurvey(surveysBean);
        }
    }

    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage bluetoothPacket, SydBluetoothMessageBean sydBluetoothMessageBean) {
        // A non-null MAVLink packet is the only thing handled in that call; the MQTT text and
        // Bluetooth bean are examined only when no packet came with them.
        if (bluetoothPacket != null) {
            if (controller != null) {
            controller.onMavlinkMessage(bluetoothPacket);
            }
        } else {
            if (!TextUtils.isEmpty(mqttMessage)) {
                // The match is a plain substring test on the raw text, so a message holding both
                // GpsState and filePath is treated as a fix only. Example:
                // {"GpsState":1,"latitude":30.5,"longitude":114.3} adds a map point at 30.5,
                // 114.3; a missing latitude or longitude throws JSONException, which is printed,
                // and no point is added.
                if (mqttMessage.contains("GpsState")) {
                try {
                    JSONObject jsonObject = new JSONObject(mqttMessage);
                    double lat = jsonObject.getDouble("latitude");
                    double lon = jsonObject.getDouble("longitude");
                        if (controller != null) {
                            // The fix goes on in WGS-84, as the vehicle's does: the marker manager
                            // converts it to GCJ-02 as it dots it.
                            controller.addMapPoint(new LatLng(lat, lon));
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mqttMessage.contains("filePath")) {
                try {
                    JSONObject jsonObject = new JSONObject(mqttMessage);
                    // getString throws when filePath is absent, so only messages with that key
                    // reach importKml; the path is passed on as given.
                    String filePath = jsonObject.getString("filePath");
                    importKml(filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

                // Every non-empty MQTT message is logged after parsing, whether or not it matched
                // either key.
                Logger.d("SydDrawDialogServiceImpl", "onReceiverMessage mqttMessage:", mqttMessage);
        }

        if (sydBluetoothMessageBean != null) {
            MessageBean messageBean = new MessageBean();
            try {
                // The whole body is first unpacked into a MessageBean only to read its message ID,
                // then unpacked again from the start into the bean for that ID; bodies with any
                // other ID are ignored. A StructException from either unpack is printed and the
                // message dropped.
                JavaStruct.unpack(messageBean, sydBluetoothMessageBean.getBody());
                // The command code is a byte array, turned into a short so it compares with the
                // unpacked ID.
                if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.DEVICE_LOCATION)) {
                    DeviceLoacationBean deviceLoacationBean = new DeviceLoacationBean();
                    JavaStruct.unpack(deviceLoacationBean, sydBluetoothMessageBean.getBody());
                    Logger.d("SydDrawDialogServiceImpl", "\n经度:" + deviceLoacationBean.getLon() + "\n纬度:" + deviceLoacationBean.getLat() + "\n定位等级:" + deviceLoacationBean.getRateOfLocation() + "\n定位精度:" + deviceLoacationBean.getPrecisionOfLocation());
                    if (controller != null) {
                        // LatLng takes latitude first; the point goes to the survey path through
                        // addSurveyPoint, not to the map points the MQTT branch adds.
                        controller.addSurveyPoint(new LatLng(deviceLoacationBean.getLat(), deviceLoacationBean.getLon()));
                    }
                } else if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.MISSION_STATUS)) {
                    DeviceMissionStatusBean missionStatusBean = new DeviceMissionStatusBean();
                    JavaStruct.unpack(missionStatusBean, sydBluetoothMessageBean.getBody());
                    if (controller != null){
                        controller.setUavSn(missionStatusBean.getMissionSn());
                    }
                    Logger.d("SydDrawDialogServiceImpl", "\nsn号:" + missionStatusBean.getMissionSn());
                }

            } catch (StructException e) {
                e.printStackTrace();
            }
        }
    }
    }

    public boolean createRequirement(String fields, int type) {
        if (controller != null) {
            return controller.createRequirement(fields, type);
        }
        return false;
    }

    /**
     * Like clearDotInfo this calls stopDrawing, but drops its result.
     */
    public void prepareEdit() {
        if (controller != null) {
            controller.stopDrawing();
        }
    }

    public void requestUploadMissionSeq(int status) {
        if (controller != null) {
            controller.uploadMissionItem(status);
        }
    }

    /**
     * Unlike the other forwarders this logs an error when there is no controller; it still returns
     * false then.
     */
    public boolean dotCancel() {
        if (controller != null) {
           return controller.undoPoint();
        }else {
            Logger.e("SydDrawDialogServiceImpl", "dotCancel mController is null");
        }
return false;
    }

    public boolean clearDotInfo() {
        if (controller != null) {
            return controller.stopDrawing();
        }
        return false;
    }

    public boolean toggleDotting() {
        if (controller != null) {
            return controller.toggleFingerMarker();
        }
        return false;
    }


    public List<EditLatLng> getEditPoints(){
        if (controller != null) {
            return controller.loadEditPoints();
        }
        return null;
    }

    public List<SydFieldResponse.FieldSurveysBean> getFieldSurveys() {
        return fieldSurveys;
    }

    public List<LatLng> getLatLngs() {
        if (controller != null) {
            return controller.getPathPoints();
        }
        return null;
    }

    public LocationStyleManager getMapProvider() {
        return mapProvider;
    }



    public List<SydRequirements.RequirementsBean> getRequirements() {
        return requirements;
    }


    public void loadRequirements() {
        // Without a controller nothing is fetched and no code 5 is sent. Otherwise, as with field
        // surveys, the old list is cleared even if the fetch returns null, and code 5 carries no
        // payload, so the handler must read the list through getRequirements.
        if (controller != null) {
            TaskExecutor.getInstance().execute(() -> {
                List<SydRequirements.RequirementsBean> data = controller.fetchRequirements();

                if (!requirements.isEmpty()) {
                    requirements.clear();
                    Logger.d("SydDrawDialogServiceImpl", "mRequirement clear");
                }

                if (data != null) {
                    requirements.addAll(data);
                }
                sendMessage(5, (String) null);
            });
        }
    }

    public void restore() {
        // view is the presenter's currently attached view, null when none is attached, which is
        // what needsRestore reports.
        controller = new DrawDialogController(activity, view, mapProvider, handler);
    }

    /**
     * True once the view is attached, so restore can build the controller for it.
     */
    public boolean needsRestore() {
        return isViewAttached();
    }


    public boolean personPlotPoint() {
        if (controller != null) {
            return controller.addFingerPoint();
        }
        return false;
    }

    public void uploadMission() {
        if (controller != null) {
        controller.uploadMissionCount();
        }
    }


    public boolean startMission() {
        if (controller != null) {
            return controller.startSurvey();
        }
        return false;
    }

    public void startTimedDotting() {
        if (controller != null) {
        controller.startStatusPolling();
        }
    }

    public void pickFile() {
        if (controller != null) {
        controller.pickFile();
        }
    }

    public void stopTimedDotting() {
        if (controller != null) {
        controller.stopStatusPolling();
        }
    }


    public boolean uavPlotPoint() {
        if (controller != null) {
            return controller.addUavPoint();
        }
        return false;
    }

}
