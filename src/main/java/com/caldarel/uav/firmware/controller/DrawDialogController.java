/*
 * Drives a drone app's boundary-drawing and field-survey screen. Boundary points come from map
 * taps, the phone, or the vehicle position; they are kept in pathPoints and shown on a map
 * overlay. They are also turned into a grid of latitude and longitude cells, which a later survey
 * track must cross before a flight record is posted to the cloud service. Other methods create or
 * fetch requirements, fields and surveys through blocking HTTP calls. Mission upload follows the
 * MAVLink handshake: uploadMissionCount snapshots the overlay markers and sends a count, the
 * vehicle's item requests return through onMavlinkMessage, and uploadMissionItem answers each
 * sequence number. Results reach the UI only as numbered status messages on the Handler, and
 * several lists and the static MapConstant flags are shared between UI calls and background
 * threads.
 */
package com.caldarel.uav.firmware.controller;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alibaba.fastjson.JSON;
import util.Logger;
import util.codec.CoordinateUtils;
import app.map.kml.KmlParser;
import app.map.location.CoordinateConverter;
import app.map.location.LatLngUtils;
import app.map.location.LocationStyleManager;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.GlobalPositionInt;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.MavCmd;
import io.dronefleet.mavlink.common.MavFrame;
import io.dronefleet.mavlink.common.MavMissionResult;
import io.dronefleet.mavlink.common.MavMissionType;
import io.dronefleet.mavlink.common.MissionAck;
import io.dronefleet.mavlink.common.MissionCount;
import io.dronefleet.mavlink.common.MissionItemInt;
import io.dronefleet.mavlink.common.MissionRequest;
import io.dronefleet.mavlink.common.MissionRequestInt;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.caldarel.provider.javastruct.DeviceMissionStatusSetBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.config.MapConstant;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.callback.DrawDialogView;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.support.GridAverager;
import com.caldarel.uav.ui.map.bean.AssistPointVo;
import com.caldarel.uav.ui.map.bean.AutoHeightVo;
import com.caldarel.uav.ui.map.bean.EditLatLng;
import com.caldarel.uav.ui.map.bean.FlightParamVo;
import com.caldarel.uav.ui.map.bean.LatAverage;
import com.caldarel.uav.ui.map.bean.LonAverage;
import com.caldarel.uav.ui.map.bean.Position;
import com.caldarel.uav.ui.map.bean.PositionVo;
import com.caldarel.uav.ui.map.bean.SydCreateRequirementResponse;
import com.caldarel.uav.ui.map.bean.SydFieldResponse;
import com.caldarel.uav.ui.map.bean.SydFields;
import com.caldarel.uav.ui.map.bean.SydRequirements;
import com.caldarel.uav.ui.map.bean.SydSurveyCommitRequest;
import com.caldarel.uav.ui.map.bean.SydSurveyCommitResponse;

import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DrawDialogController {
    private final Activity activity;
    private Handler handler;
    private LocationStyleManager styleManager;

    private static final String TAG = "SydDrawDialogController";
    /**
     * Boundary points in the order they were added. applyBoundary replaces them, getPathPoints
     * resyncs them from the overlay markers, and commitSurvey uses the first entry as the default
     * entrance.
     */
    private List<LatLng> pathPoints = new ArrayList<LatLng>();


    /**
     * Calls handleMessage directly, so the handler code runs at once on the calling thread (often
     * a worker or MAVLink thread) instead of being queued to the handler's looper. With no handler
     * the status is only logged and lost.
     */
    private void postIntStatus(int what, int status) {
        if (handler == null) {
            Logger.w(TAG, "mHandler is null");
        } else {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = status;
            handler.handleMessage(msg);
        }
    }

    /**
     * Same direct delivery as postIntStatus but with a text payload; the what code tells the
     * receiver how to read it, e.g. 2 for mission-ack text, 6 for server errors, 10 for survey
     * outcomes.
     */
    private void postStatus(int what, String status) {
        if (handler == null) {
            Logger.w(TAG, "mHandler is null");
        } else {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = status;
            handler.handleMessage(msg);
        }
    }

    /**
     * Snapshot of overlay markers taken by uploadMissionCount; uploadMissionItem reads waypoints
     * from it, so it stays null until a count has been sent.
     */
    private List<Marker> markers;
    /**
     * Loop flag for StatusPollThread; stopStatusPolling clears it and the thread leaves after its
     * current pass.
     */
    private boolean polling = true;
    private StatusPollThread pollThread = null;
    /**
     * Editable copy of the overlay markers for the edit dialog; loadEditPoints rebuilds it only
     * when it is empty, so it must be cleared to pick up marker changes.
     */
    private List<EditLatLng> editPoints = new ArrayList<>();
    /**
     * Index of the point picked for editing, or -1 when none is picked.
     */
    private int selectedIndex = -1;

    /**
     * True between startSurvey and finishSurvey; addSurveyPoint records nothing while it is false.
     */
    private boolean surveying=false;
    /**
     * Survey track points in the coordinates they arrived in; each is converted to GCJ-02 only
     * when checked against the grid.
     */
    private List<LatLng> surveyPoints = new ArrayList<>();
    /**
     * Grid cells built by applyBoundary. finishSurvey marks and counts the confirmed ones, and
     * addSurveyPoint uses the first and last longitude cells as its accepted range.
     */
    private List<LatAverage> latAverages = new ArrayList<>();
    private List<LonAverage> lonAverages = new ArrayList<>();
    /**
     * Epoch milliseconds when startSurvey ran; finishSurvey derives both the reported start time
     * and the duration from it.
     */
    private long surveyStartTime = 0;
    /**
     * Sent as a string in the flight record; it stays 0 unless setUavSn is called first.
     */
    private int uavSn=0;


    /**
     * Tells the paired Bluetooth device whether a mission is running. With no device connected the
     * update is skipped, not queued.
     */
    private void setMissionStatus(boolean started) {
        if (BluetoothClientManager.getInstance().isConnected()) {
            DeviceMissionStatusSetBean deviceMissionStatusSetBean = new DeviceMissionStatusSetBean();
            deviceMissionStatusSetBean.setMissionStatus(started);

            SydBluetoothMessageBean<DeviceMissionStatusSetBean> data = new SydBluetoothMessageBean<>();
            data.setBody(deviceMissionStatusSetBean);
            BluetoothClientManager.getInstance().sendMessageBean(data);
        }
    }


    //选择坐标点进行编辑
    public List<EditLatLng> selectEditPoint(int position) {
        // A first tap selects a point and reveals its neighbours; a second tap on a direct
        // neighbour inserts their midpoint. Tapping the selected point again, or any point that is
        // not adjacent, changes nothing. position must be a valid index in editPoints, so
        // loadEditPoints has to have filled it.
        if (selectedIndex != position) {
            if (selectedIndex == -1) {
                selectedIndex = position;
                editPoints.get(position).setCheck(true);
                editPoints.get(position).setShow(true);
                //显示前后两个加号
                if (editPoints != null && editPoints.size() > 1) {
                    // Endpoints have only one neighbour: with 4 points, picking 0 shows 1, picking
                    // 3 shows 2, and picking 1 shows 0 and 2.
                    if (position == 0) {
                        editPoints.get(position + 1).setShow(true);
                    } else if (position == editPoints.size() - 1) {
                        editPoints.get(position - 1).setShow(true);

                    } else {
                        editPoints.get(position + 1).setShow(true);
                        editPoints.get(position - 1).setShow(true);
                    }
                }
            } else {
                if (position == selectedIndex + 1
                        || position == selectedIndex - 1) {
                    //在相邻两点之间插入中点
                    double lat = (editPoints.get(selectedIndex).getLatLng().latitude +
                            editPoints.get(position).getLatLng().latitude) / 2;
                    double lon = (editPoints.get(selectedIndex).getLatLng().longitude +
                            editPoints.get(position).getLatLng().longitude) / 2;
                    LatLng point = new LatLng(lat, lon);
                    EditLatLng insertPoint = new EditLatLng();
                    insertPoint.setLatLng(point);
                    int index = position;
                    // The insert index is the larger of the two, so the new point lands between
                    // them: selected 2 with tapped 3 gives 3, and selected 3 with tapped 2 also
                    // gives 3.
                    if (selectedIndex > index) {
                        index = selectedIndex;
                    } else {
                        index = position;
                    }
                    styleManager.getLocationOverlay().addLinePointAt(point, index);
                    // Selection is reset and editPoints emptied before reloading, because
                    // loadEditPoints returns a non-empty list as it is and would miss the inserted
                    // marker.
                    selectedIndex = -1;
                    editPoints.clear();
                    editPoints = loadEditPoints();
                    // getPathPoints also rebuilds pathPoints from the markers, so the drawn path
                    // includes the inserted point.
                    styleManager.getLocationOverlay().showLinePath(getPathPoints());
                }
            }
        }
        return editPoints;
    }

    //获取需求下的地块测绘信息
    public List<SydFieldResponse.FieldSurveysBean> fetchFields(long requirementId) {
        // Blocking POST through execute(), so it must run off the Android main thread. It returns
        // the surveys only for HTTP 200 with body code 0. Every other path returns null: server
        // failures post code 3101 or 3, while an empty body or an IOException posts nothing.
        try {

            SydFields sydFields = new SydFields();
            sydFields.requirementId = requirementId;
            sydFields.timestamp = System.currentTimeMillis();
            sydFields.version = 0;

            String params = JSON.toJSONString(sydFields);

            PostRequest<String> request = OkGo.post("http://cloud.example:8088/api/app/getFields");
            request.tag("getFields");
            request.headers("token", AppConfig.token);
            request.headers("Content-Type", "application/json; charset=utf-8");
            request.upJson(params);
            Response response = request.execute();
            if (response.body() == null) {
                Logger.w(TAG, "List<SydFieldResponse.FieldSurveysBean> getFields() response is null");
                return null;
            }
            if (response.code() == 200) {
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    Logger.i(TAG, "response :", body);
                    SydFieldResponse sydFieldResponse = JSON.parseObject(body, SydFieldResponse.class);
                    Logger.i(TAG, sydFieldResponse.toString());
                    if (sydFieldResponse.getCode() == 0) {
                        return sydFieldResponse.getFieldSurveys();
                    } else if (sydFieldResponse.getCode() == 3101) {
                        Logger.w(TAG, "List<SydFieldResponse.FieldSurveysBean> getFields() response :", sydFieldResponse.getMsg());
                        postStatus(3101, sydFieldResponse.getMsg());

                    } else {
                        Logger.w(TAG, "List<SydFieldResponse.FieldSurveysBean> getFields() response :", sydFieldResponse.getMsg());
                        postStatus(3, sydFieldResponse.getMsg());
                    }
                }

                return null;
            } else {
                Logger.w(TAG, "List<SydFieldResponse.FieldSurveysBean> getFields() response :", response.message());
                postStatus(3, response.message());
                return null;
            }
        } catch (IOException e) {
            Logger.e(TAG, "List<SydFieldResponse.FieldSurveysBean> getFields() IOException :", e.getMessage());
        }
        return null;
    }

    public void clearEditPoints() {
        // Emptying the list makes the next loadEditPoints call rebuild it from the overlay
        // markers.
        if (editPoints != null && editPoints.size() > 0) {
            editPoints.clear();
        }
    }

    /**
     * Animates the view's background over 300 ms; isReverse swaps the start and end colours.
     */
    public void animateBackground(View view, boolean isReverse) {
        ValueAnimator colorAnimator = null;
        if (isReverse) {
            colorAnimator = ObjectAnimator.ofInt(view, "backgroundColor",
                    0x7A8295, 0x000000);
        } else {
            colorAnimator = ObjectAnimator.ofInt(view, "backgroundColor",
                    0x000000, 0x7A8295);
        }
        colorAnimator.setDuration(300);
        // ArgbEvaluator blends each colour channel separately; the default integer evaluator would
        // step through the raw int values and show unrelated colours mid-animation.
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.start();
    }

    /**
     * Keeps the activity, status handler and overlay manager that every other method uses; a null
     * handler means statuses are only logged.
     */
    public DrawDialogController(Activity activity, DrawDialogView callback, LocationStyleManager locationStyleManager, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.styleManager = locationStyleManager;
    }

    public void onMavlinkMessage(MavlinkMessage packet) {
        Log.i(TAG, packet.toString());

        // MissionRequestInt and the older MissionRequest both ask for one waypoint; either way the
        // requested seq is posted under code 1, the index uploadMissionItem takes.
        if (packet.getPayload() instanceof MissionRequestInt) {
            MissionRequestInt data = (MissionRequestInt) packet.getPayload();
            Logger.i(TAG, "receiverMavlinkMessage() requestInt:", packet.toString());
            postIntStatus(1, data.seq());
        } else if (packet.getPayload() instanceof MissionRequest) {
            MissionRequest data = (MissionRequest) packet.getPayload();
            Logger.i(TAG, "receiverMavlinkMessage() request:", packet.toString());
            postIntStatus(1, data.seq());
        } else if (packet.getPayload() instanceof MissionAck) {
            MissionAck data = (MissionAck) packet.getPayload();
            // Any ack result other than accepted is reported as a failed upload under code 2.
            if (data.type().entry() == MavMissionResult.MAV_MISSION_ACCEPTED) {
                postStatus(2, "航线上传成功");
            } else {
                postStatus(2, "航线上传失败");
            }
        } else if (packet.getPayload() instanceof GlobalPositionInt) {
            GlobalPositionInt data = (GlobalPositionInt) packet.getPayload();
            // Positions arrive as integer degrees times 10^7, so 300000000 becomes 30.0.
            // currentLatLng is updated even when styleManager is null; only the overlay update is
            // skipped.
            currentLatLng = new LatLng(data.lat() * 1.0 / Math.pow(10, 7), data.lon() * 1.0 / Math.pow(10, 7));
            if (styleManager == null) {
                return;
            }
            styleManager.getLocationOverlay().setUavLatLng(currentLatLng);
        } else if (packet.getPayload() instanceof GpsRawInt) {
            GpsRawInt data = (GpsRawInt) packet.getPayload();
            // GpsRawInt carries the same scaled format into the same field, so whichever of the
            // two messages came last sets the position.
            currentLatLng = new LatLng(data.lat() * 1.0 / Math.pow(10, 7), data.lon() * 1.0 / Math.pow(10, 7));
            if (styleManager == null) {
                return;
            }
            styleManager.getLocationOverlay().setUavLatLng(currentLatLng);
        }
    }

    public void addMapPoint(LatLng mapLatLng) {
        // A map tap counts only while dotting is on, the overlay is enabled and a Bluetooth device
        // is connected.
        if (!MapConstant.sIsDotting) {
            return;
        }

        if (!styleManager.getLocationOverlay().isEnabled()) {
            return;
        }

        if (!BluetoothClientManager.getInstance().isConnected()) {
            return;
        }

        //设置边界点到地图
        styleManager.getLocationOverlay().setLastUavLatLng(mapLatLng);
    }

    //测绘结束，校验网格确认比例后上传飞行记录
    public void finishSurvey(SydFieldResponse.FieldSurveysBean bean) {
        // Example of the acceptance check: 9 of 10 latitude cells and 7 of 10 longitude cells give
        // 0.9 and 0.7, so the upload is refused with the confirm-point text under code 10.
        Integer zero = 0;
        // Clearing surveying first stops addSurveyPoint from adding points while the check and
        // upload run.
        surveying = false;
        setMissionStatus(false);
        // Each raw point is converted to GCJ-02 before marking, the same conversion addSurveyPoint
        // applies for its range test.
        for (LatLng latLng : surveyPoints) {
            LatLng gcj02 = CoordinateConverter.toGcj02(latLng);
            GridAverager.markLonConfirm(gcj02, lonAverages);
            GridAverager.markLatConfirm(gcj02, latAverages);
        }
        int latConfirmed = 0;
        int lonConfirmed = 0;
        // One loop counts both lists using the longitude list's size, so latAverages must hold at
        // least as many cells as lonAverages or get(i) throws.
        for (int i = 0; i < lonAverages.size(); i++) {
            if (lonAverages.get(i).isConfirm()) {
                lonConfirmed++;
            }
            if (latAverages.get(i).isConfirm()) {
                latConfirmed++;
            }
        }
        Logger.i(TAG, "\n经度确认:" + lonConfirmed + "\n纬度确认:" + latConfirmed);
        AppUtils.writeLog("lat比例:" + CoordinateUtils.ratio(latConfirmed, latAverages.size()) + "lon比例:"
                + CoordinateUtils.ratio(lonConfirmed, lonAverages.size()));
        //经纬度网格确认比例均达到80%才允许上传
        if (CoordinateUtils.ratio(latConfirmed, latAverages.size()) >= 0.8 && CoordinateUtils.ratio(lonConfirmed, lonAverages.size()) >= 0.8) {
            // AMapUtils.calculateArea gives the area of the raw survey points in square metres,
            // which LatLngUtils.scaleDistance then rescales. A result under 0.3 is refused under
            // code 10 before any request is built.
            double area = LatLngUtils.scaleDistance(AMapUtils.calculateArea(surveyPoints));
            if (area < 0.3) {
                postStatus(10, activity.getResources().getString(R.string.syd_status_send_failure));
                return;
            }
            // The area is written back into the caller's bean, so a later commitSurvey with the
            // same bean sends it as barrierArea.
            bean.barrierArea = area;
            FlightParamVo flightParamVo = new FlightParamVo();
            flightParamVo.setFieldId(bean.fieldId);
            flightParamVo.setSurveyId(bean.surveyId);
            flightParamVo.setUavSn(String.valueOf(uavSn));
            // Elapsed milliseconds since startSurvey are cast to int before ratio is applied
            // against 1000, so a run longer than about 24.8 days would wrap negative.
            flightParamVo.setDuration((int) CoordinateUtils.ratio((int) (System.currentTimeMillis() - surveyStartTime), 1000));
            flightParamVo.setStartTime(surveyStartTime);
            List<Integer> referBorder = new ArrayList<>();
            referBorder.add(zero);
            referBorder.add(1);
            flightParamVo.setReferBorder(new Integer[]{zero, 1});
            flightParamVo.setWorkArea(area);
            flightParamVo.setEngineId("1");
            // Exit, both assist points and auto height get fixed values, with the same coordinates
            // for all three points, not data from the survey.
            PositionVo exit = new PositionVo();
            exit.setAltitude(12.0);
            exit.setLatitude(34.237019499999995);
            exit.setLongitude(108.88935500000001);
            AssistPointVo entranceAssist = new AssistPointVo();
            entranceAssist.setHeight(1.0);
            entranceAssist.setLatitude(34.237019499999995);
            entranceAssist.setLongitude(108.88935500000001);
            AssistPointVo exitAssist = new AssistPointVo();
            exitAssist.setHeight(1.0);
            exitAssist.setLatitude(34.237019499999995);
            exitAssist.setLongitude(108.88935500000001);
            AutoHeightVo autoHeightVo = new AutoHeightVo();
            autoHeightVo.setHeight(1.0);
            flightParamVo.setExit(exit);
            flightParamVo.setEntranceAssist(entranceAssist);
            flightParamVo.setExitAssist(exitAssist);
            flightParamVo.setAutoHeight(autoHeightVo);
            // The current time in milliseconds doubles as the flight id.
            flightParamVo.setFlyId(String.valueOf(System.currentTimeMillis()));
            // Serialised on the calling thread, so the background task sends a fixed string rather
            // than reading the live object.
            String params = JSON.toJSONString(flightParamVo);
            // The request blocks, so it runs on TaskExecutor; its outcome is posted under code 10
            // from that worker thread.
            TaskExecutor.getInstance().execute(() -> {
                try {
                    PostRequest<String> flightRequest = OkGo.post("http://cloud.example:8088/api/app/flight");
                    flightRequest.upJson(params);
                    flightRequest.tag("flight");
                    flightRequest.headers("Content-Type", "application/json; charset=utf-8");
                    flightRequest.headers("token", AppConfig.token);
                    flightRequest.params("timestamp", System.currentTimeMillis());
                    Response flightResponse = flightRequest.execute();
                    if (flightResponse.body() == null) {
                        Logger.e(TAG, "response is null");
                        postStatus(10, activity.getResources().getString(R.string.syd_status_send_failure));
                    }
                    String result;
                    // Only a 200 status clears the recorded survey points and the overlay; any
                    // other status leaves them in place.
                    if (flightResponse.code() != 200) {
                        Logger.i(TAG, "response :", flightResponse.message());
                        result = activity.getResources().getString(R.string.syd_status_send_failure);
                    } else {
                        surveyPoints.clear();
                        styleManager.getLocationOverlay().clearAll();
                        result = activity.getResources().getString(R.string.body_status_upload_succeed);
                    }
                    postStatus(10, result);
                } catch (IOException e) {
                    Logger.e(TAG, e.getMessage());
                    postStatus(10, activity.getResources().getString(R.string.syd_status_send_failure));
                }
            });
        } else {
            postStatus(10, activity.getResources().getString(R.string.syd_draw_confirm_point_false));
        }
    }

    //创建或修改地块
    public boolean createField(String fields, int type) {
        // type 4 selects the modify endpoint and any other value the create endpoint; fields must
        // already be a JSON string. The call blocks, so run it off the main thread.
        try {
            String url = "http://cloud.example:8088/api/app/newField";
            if (type == 4) {
                url = "http://cloud.example:8088/api/app/modifyField";
            }
            PostRequest<String> createFieldRequest = OkGo.post(url);
            createFieldRequest.tag("createField");
            createFieldRequest.headers("token", AppConfig.token);
            createFieldRequest.headers("Content-Type", "application/json; charset=utf-8");
            createFieldRequest.upJson(fields);
            Response createFieldResponse = createFieldRequest.execute();
            if (createFieldResponse.body() == null) {
                Logger.w(TAG, "createField() response is null");
                return false;
            }
            // Returns true only for HTTP 200 with response code 0. Server messages and IOException
            // text are posted under code 6, while a null or empty body fails without a post.
            if (createFieldResponse.code() == 200) {
                String body = createFieldResponse.body().string();
                Logger.i(TAG, "response :", body);
                SydCreateRequirementResponse responseBean = JSON.parseObject(body, SydCreateRequirementResponse.class);
                // an empty body parses to nothing
                if (responseBean == null) {
                    return false;
                }
                if (responseBean.getCode() == 0) {
                    return true;
                } else {
                    Logger.w(TAG, "createField() response :", responseBean.getMsg());
                    postStatus(6, responseBean.getMsg());
                    return false;
                }
            } else {
                Logger.w(TAG, "createField() response :", createFieldResponse.message());
                postStatus(6, createFieldResponse.message());
                return false;
            }
        } catch (IOException e) {
            Logger.e(TAG, "createField() IOException", e.getMessage());
            postStatus(6, e.getMessage());
        }
        return false;
    }

    //绘制完点后，设置航线关系
    public boolean applyBoundary(List<Position> positions) {
        // Null entries are skipped. A null or empty list goes straight to clearAll and leaves
        // pathPoints and the grid as they were.
        List<LatLng> data = new LinkedList<>();
        if (positions != null && positions.size() > 0) {
            for (Position position : positions) {
                if (position == null) continue;
                LatLng latLng = new LatLng(position.latitude, position.longitude);
                data.add(latLng);
            }

            //放进数组里
            pathPoints.clear();
            // pathPoints is replaced as a whole, so startSurvey and commitSurvey later see exactly
            // this boundary.
            pathPoints.addAll(data);

            // GridAverager returns the grid as a JSON string with latAverage and lonAverage
            // arrays. Old cells are cleared only when that string is non-empty, so an empty result
            // keeps the previous grid.
            String average = GridAverager.buildAverages(data);
            if (!TextUtils.isEmpty(average)) {
                latAverages.clear();
                lonAverages.clear();
                Map<String, String> averageMap = new HashMap<>();
                // A parse failure is only logged, and whatever was added before it stays, so
                // latitude cells may be present without matching longitude cells.
                try {
                    JSONObject jsonObject = new JSONObject(average);
                    String lat = jsonObject.getString("latAverage");//纬度
                    String lon = jsonObject.getString("lonAverage");//经度

                    Gson gson = new Gson();
                    List<LatAverage> latList = gson.fromJson(lat, new TypeToken<List<LatAverage>>() {
                    }.getType());
                    latAverages.addAll(latList);
                    List<LonAverage> lonList = gson.fromJson(lon, new TypeToken<List<LonAverage>>() {
                    }.getType());
                    lonAverages.addAll(lonList);
                    for (int i = 0; i < latAverages.size(); i++) {
                        Logger.i(TAG, "\n网格经度:" + lonAverages.get(i) + "\n" + "网格纬度:" + latAverages.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.i(TAG, e.getLocalizedMessage());
                }


            }

            // Debug builds draw the boundary as an open line and others as a filled polygon; the
            // overlay's result is returned.
            if (AppConfig.isDebug) {
                return styleManager.getLocationOverlay().showLinePath(data);
            }
            return styleManager.getLocationOverlay().drawPolygon(data);
        }
        return styleManager.getLocationOverlay().clearAll();
    }

    public void setUavSn(int sn) {
        uavSn = sn;
    }

    /**
     * Five-second watchdog restarted by every addSurveyPoint call; if no point arrives for 5 s it
     * posts the point-error text under code 10. Ticks are ignored.
     */
    private CountDownTimer pointErrorTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            postStatus(10,
                    activity.getResources().getString(R.string.syd_draw_point_error));
        }
    };


    public void importKml(String path) {

        // Only a substring test: any path containing kml anywhere passes, e.g. a .txt file inside
        // a kml folder.
        if (!path.contains("kml")) {
            postStatus(10,
                    activity.getResources().getString(R.string.syd_draw_point_file_error));
            return;
        }

        // Parsing runs on a new plain thread, so applyBoundary and its overlay calls also run off
        // the main thread, and statuses reach the handler from there.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<LatLng> latLngs = KmlParser.loadCoordinates(activity, path);
                if (latLngs.isEmpty()) {
                    postStatus(10,
                            activity.getResources().getString(R.string.syd_draw_file_point_error));
                } else {
                    List<Position> coordinates = new ArrayList<>();
                    for (LatLng mapCoordinate : latLngs) {
                        // Each parsed coordinate is converted to GCJ-02 before becoming a boundary
                        // point.
                        LatLng gcj02 = CoordinateConverter.toGcj02(mapCoordinate);
                        Position position = new Position();
                        position.latitude = gcj02.latitude;
                        position.longitude = gcj02.longitude;
                        coordinates.add(position);
                    }
                    applyBoundary(coordinates);
                }
            }
        };
        thread.start();
    }

    public void showGuide(List<View> views) {
        // The flag defaults to true and is set to false before the guide is built, so later calls
        // skip it even if this display is interrupted.
        boolean isShowGuide = AppPreferences.getBoolean(activity, "isShowGuide", true);
        if (isShowGuide) {
            AppPreferences.putBoolean(activity, "isShowGuide", false);
            Animation enter = new AlphaAnimation(0.0f, 1.0f);
            enter.setDuration(600);
            enter.setFillAfter(true);

            Animation exit = new AlphaAnimation(1.0f, 0.0f);
            exit.setDuration(600);
            exit.setFillAfter(true);

            Builder page = NewbieGuide.with(activity);
            // alwaysShow makes the library show these pages whenever asked, which leaves the
            // once-only rule to the preference flag.
            page.setLabel("page")
                    .alwaysShow(true);
            for (View view : views) {
                HighlightOptions options = null;
                // Four known controls get their own guide layout placed beside them with a -20
                // offset. Any other view gets a plain page, and continue skips the shared
                // page-building code below.
                switch (view.getId()) {
                    case R.id.syd_dot_field:
                        options = new HighlightOptions.Builder()
                                .setRelativeGuide(new RelativeGuide(R.layout.view_guide_field, 3, -20))
                                .build();
                        break;
                    case R.id.syd_dot_add:
                        options = new HighlightOptions.Builder()
                                .setRelativeGuide(new RelativeGuide(R.layout.view_guide_simple, 5, -20))
                                .build();
                        break;
                    case R.id.syd_dot_device:
                        options = new HighlightOptions.Builder()
                                .setRelativeGuide(new RelativeGuide(R.layout.view_guide_device, 5, -20))
                                .build();
                        break;
                    case R.id.syd_dot_sync:
                        options = new HighlightOptions.Builder()
                                .setRelativeGuide(new RelativeGuide(R.layout.view_guide_sync, 3, -20))
                                .build();
                        break;
                    default:
                        GuidePage guide = GuidePage.newInstance();
                        guide.addHighLight(view);
                        guide.setLayoutRes(R.layout.view_guide_simple);
                        page.addGuidePage(guide);
                        continue;
                }
                GuidePage guide = GuidePage.newInstance();
                guide.addHighLight(view, options);
                page.addGuidePage(guide);
            }
            page.show();
        }
    }


    //退回按钮
    public boolean undoPoint() {
        // Undo needs dotting to be on and at least one marker on the overlay.
        if (!MapConstant.sIsDotting) {
            Logger.w(TAG, "dotCancel dot is not");
            return false;
        }

        List<Marker> mMarkers = styleManager.getLocationOverlay().getMarkers();
        if (mMarkers.isEmpty()) {
            Logger.w(TAG, "lineList is empty");
            return false;
        }

        // pathPoints never drops below one entry here, while the overlay still removes its last
        // marker; getPathPoints later resyncs the two from the markers.
        if (pathPoints.size() > 1) {
            pathPoints.remove(pathPoints.size() - 1);
        }

        return styleManager.getLocationOverlay().removeLastMarker();
    }

    public boolean addSurveyPoint(LatLng latLng) {
        // The watchdog restarts before the range test, so even a rejected point resets the
        // five-second timeout.
        if (surveying) {
            //计算一下是否在范围内
            LatLng gcj02 = CoordinateConverter.toGcj02(latLng);
            pointErrorTimer.cancel();
            pointErrorTimer.start();
            // Only longitude is bounded, by the first and last cells, which requires the list to
            // be ordered by longitude. lonAverages must be non-empty, or the index size - 1 is -1
            // and get throws.
            if (gcj02.longitude > lonAverages.get(lonAverages.size() - 1).getLon() || gcj02.longitude < lonAverages.get(0).getLon()) {
                return false;
            }
            // The point is stored unconverted; finishSurvey converts it again when checking the
            // grid.
            surveyPoints.add(latLng);
            return styleManager.getLocationOverlay().addLinePoint(latLng);
        }
        return false;
    }

    //地块录入结束，上传到云端
    public boolean commitSurvey(SydFieldResponse.FieldSurveysBean bean) {
        // Builds the survey record from the bean, filling entrance and border from pathPoints when
        // the bean lacks them.
        SydSurveyCommitRequest request = new SydSurveyCommitRequest();
        request.fieldId = bean.fieldId;
        request.surveyType = 1;
        request.rtkBaseStationId = "-1";
        request.rtkMobileStationId = "-1";
        request.rtkBaseStationId = "-1";
        request.rtkMobileStationId = "-1";
        request.feasibility = bean.feasibility;
        request.border = bean.border;
        request.barriers = bean.barriers;
        request.barrierArea = bean.barrierArea;
        request.workArea = bean.workArea;
        Position entrance = bean.entrance;
        // Without an entrance the first boundary point is used, or (0, 0) when there is no
        // boundary.
        if (entrance == null) {
            entrance = new Position();
            if (pathPoints != null && pathPoints.size() > 0) {
                entrance.longitude = pathPoints.get(0).longitude;
                entrance.latitude = pathPoints.get(0).latitude;
            } else {
                entrance.longitude = 0;
                entrance.latitude = 0;
            }
        }
        request.entrance = entrance;
        List<Position> border = bean.border;
        // Without a border every boundary point is copied in order, or a single (0, 0) point is
        // used when there are none, so the border sent is never empty.
        if (border == null) {
            border = new ArrayList<>();
            if (pathPoints!=null&&pathPoints.size()>0){
                for (int i = 0; i < pathPoints.size(); i++) {
                    Position position = new Position();
                    position.longitude = pathPoints.get(i).longitude;
                    position.latitude = pathPoints.get(i).latitude;
                    border.add(position);
                }
            }else {
                Position position = new Position();
                position.longitude = 0;
                position.latitude = 0;
                border.add(position);
            }
        }
        request.border = border;
        List<Integer> referBorder = new ArrayList<>();
        referBorder.add(0);
        referBorder.add(1);
        request.referBorder = referBorder;
        request.sprayWidth = bean.sprayWidth;
        request.safeDistance = bean.safeDistance;
        request.barrierSafeDistance = bean.barrierSafeDistance;
        // String concatenation turns null notes into the text null, so the note always ends with
        // the app version.
        request.notes = bean.notes + ", APP：" + AppUtils.getAppVersion(activity);

        String params = JSON.toJSONString(request);

        // Blocking request with the same result rules as createField: true only for HTTP 200 and
        // code 0, with failures posted under code 6.
        try {
            PostRequest<String> surveyCommitRequest = OkGo.post("http://cloud.example:8088/api/app/survey");
            surveyCommitRequest.tag("createField");
            surveyCommitRequest.headers("token", AppConfig.token);
            surveyCommitRequest.headers("Content-Type", "application/json; charset=utf-8");
            surveyCommitRequest.upJson(params);
            Response surveyCommitRequestResponse = surveyCommitRequest.execute();
            if (surveyCommitRequestResponse.body() == null) {
                Logger.w(TAG, "surveyCommit() response is null");
                return false;
            }
            if (surveyCommitRequestResponse.code() == 200) {
                String body = surveyCommitRequestResponse.body().string();
                Logger.i(TAG, "surveyCommit() response :", body);
                SydSurveyCommitResponse sydSurveyCommitResponse = JSON.parseObject(body, SydSurveyCommitResponse.class);
                // an empty body parses to nothing
                if (sydSurveyCommitResponse == null) {
                    return false;
                }
                if (sydSurveyCommitResponse.getCode() == 0) {
                    return true;
                } else {
                    Logger.w(TAG, "surveyCommit() response :", sydSurveyCommitResponse.getMsg());
                    postStatus(6, sydSurveyCommitResponse.getMsg());
                    return false;
                }
            } else {
                Logger.w(TAG, "surveyCommit() response :", surveyCommitRequestResponse.message());
                postStatus(6, surveyCommitRequestResponse.message());
                return false;
            }
        } catch (IOException e) {
            Logger.e(TAG, "surveyCommit() IOException", e.getMessage());
            postStatus(6, e.getMessage());
        }
        return false;
    }


    /**
     * Same flow as createField, except that type 2 selects the modify endpoint; the type is logged
     * with every outcome.
     */
    public boolean createRequirement(String fields, int type) {
        try {
            String url = "http://cloud.example:8088/api/app/newRequirement";
            if (type == 2) {
                url = "http://cloud.example:8088/api/app/modifyRequirement";
            }
            PostRequest<String> createRequirementRequest = OkGo.post(url);
            createRequirementRequest.tag("createRequirement");
            createRequirementRequest.headers("token", AppConfig.token);
            createRequirementRequest.headers("Content-Type", "application/json; charset=utf-8");
            createRequirementRequest.upJson(fields);
            Response createRequirementResponse = createRequirementRequest.execute();
            if (createRequirementResponse.body() == null) {
                Logger.w(TAG, "type:", type, "createRequirement() response is null");
                return false;
            }
            if (createRequirementResponse.code() == 200) {
                String body = createRequirementResponse.body().string();
                Logger.i(TAG, "type:", type, "createRequirement() response :", body);
                SydCreateRequirementResponse responseBean = JSON.parseObject(body, SydCreateRequirementResponse.class);
                // an empty body parses to nothing
                if (responseBean == null) {
                    return false;
                }
                if (responseBean.getCode() == 0) {
                    return true;
                } else {
                    Logger.w(TAG, "type:", type, "createRequirement() response :", responseBean.getMsg());
                    postStatus(6, responseBean.getMsg());
                    return false;
                }
            } else {
                Logger.w(TAG, "type:", type, "createRequirement() response :", createRequirementResponse.message());
                postStatus(6, createRequirementResponse.message());
                return false;
            }
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
            postStatus(6, e.getMessage());
        }

        return false;
    }

    //发送航点命令
    public void uploadMissionItem(int pointIndex) {
        // pointIndex is the seq the vehicle asked for and must fall within the markers captured by
        // the last uploadMissionCount; otherwise code 100001 is posted and nothing is sent.
        if (markers != null && !markers.isEmpty() && markers.size() > pointIndex) {
            // Map marker positions are converted to WGS-84 before sending.
            LatLng latLng = CoordinateConverter.toWgs84(markers.get(pointIndex).getPosition());
            MissionItemInt.Builder builder = MissionItemInt.builder();
            builder.targetSystem(1);
            builder.targetComponent(0);
            builder.missionType(MavMissionType.MAV_MISSION_TYPE_MISSION);
            builder.autocontinue(1);
            // The frame is relative to home altitude and z is 0, so every waypoint is sent at zero
            // relative height.
            builder.frame(MavFrame.MAV_FRAME_GLOBAL_RELATIVE_ALT);
            builder.seq(pointIndex);
            builder.command(MavCmd.MAV_CMD_NAV_WAYPOINT);
            builder.current(0);
            builder.param1(1.0f);
            builder.param2(1.0f);
            builder.param3(1.0f);
            builder.param4(0.0f);
            // Degrees are scaled to integers times 10^7 and truncated toward zero, e.g.
            // 30.12345678 becomes 301234567.
            builder.x((int) (latLng.latitude * Math.pow(10, 7)));
            builder.y((int) (latLng.longitude * Math.pow(10, 7)));
            builder.z(0.0f);
            MissionItemInt packet = builder.build();
            MessageSender.send(packet);
        } else {
            postStatus(100001, "无法找到航点信息，请确认");
            Logger.w(TAG, "uploadMissionIntSeq fingerList is empty");
        }

    }

    //停止绘制航线
    public boolean stopDrawing() {
        // Turns dotting off and drops the boundary from memory and the overlay; the grid and
        // survey lists stay as they are.
        MapConstant.sIsDotting = false;
        pathPoints.clear();
        return styleManager.getLocationOverlay().clearAll();
    }

    //设置手机打点
    public boolean toggleFingerMarker() {
        // Works only while the draw dialog is open. Turning dotting off leaves the overlay's
        // enabled state unchanged; only turning it on enables the overlay.
        if (!MapConstant.sIsDrawDialog) {
            Logger.i(TAG, "onFingerMarker SydMapConstant.sIsDrawDialog:", MapConstant.sIsDrawDialog);
            return false;
        }
        if (MapConstant.sIsDotting) {
            Logger.i(TAG, "onFingerMarker status:", MapConstant.sIsDotting);
            MapConstant.sIsDotting = false;
            return false;
        } else {
            MapConstant.sIsDotting = true;
            Logger.i(TAG, "onFingerMarker status:", MapConstant.sIsDotting);
            styleManager.getLocationOverlay().setEnabled(MapConstant.sIsDotting);
            return true;
        }
    }

    public List<EditLatLng> loadEditPoints() {

        // Rebuilds only when empty, so a non-empty list comes back as it is, keeping any check or
        // show flags already set.
        if (editPoints == null || editPoints.size() < 1) {

            List<Marker> markers = styleManager.getLocationOverlay().getMarkers();
            List<LatLng> polyPoints = new ArrayList<>();

            if (markers != null && markers.size() > 0) {
                for (int i = 0; i < markers.size(); i++) {
                    LatLng latLng = markers.get(i).getPosition();
                    EditLatLng editLatLng = new EditLatLng();
                    editLatLng.setLatLng(latLng);
                    editPoints.add(editLatLng);
                    polyPoints.add(latLng);
                }


                // A fresh layout is inflated for each rebuild and passed to the overlay to draw
                // the numbered markers.
                View polygon = ViewGroup.inflate(activity, R.layout.item_map_dialog, null);
                styleManager.getLocationOverlay().showNumberedMarkers(polyPoints, polygon);
            }
        }
        return editPoints;
    }

    public List<LatLng> getPathPoints() {
        List<LatLng> polylinePoints = new ArrayList<>();
        // With overlay markers present, pathPoints is rebuilt from them; with none, the existing
        // pathPoints is returned unchanged. The live field is returned, so a caller that modifies
        // the list changes this controller's path.
        List<Marker> markers = styleManager.getLocationOverlay().getMarkers();
        if (markers != null && markers.size() > 0) {
            pathPoints.clear();
            for (Marker marker : markers) {
                LatLng latLng = marker.getPosition();
                pathPoints.add(latLng);
            }
        }
        return pathPoints;
    }

    //获取已有的地块
    public List<SydRequirements.RequirementsBean> fetchRequirements() {
        // Blocking GET with a timestamp parameter. It returns the requirements only for HTTP 200
        // and code 0, and null on every other path without posting a status.
        try {
            GetRequest<String> getRequirementsRequest = OkGo.get("http://cloud.example:8088/api/app/getRequirements");
            getRequirementsRequest.tag("getRequirement");
            getRequirementsRequest.headers("token", AppConfig.token);
            getRequirementsRequest.headers("Content-Type", "application/json; charset=utf-8");
            getRequirementsRequest.params("timestamp", System.currentTimeMillis());
            Response getRequirementsRequestResponse = getRequirementsRequest.execute();
            if (getRequirementsRequestResponse.body() == null) {
                Logger.e(TAG, "response is null");
                return null;
            }
            if (getRequirementsRequestResponse.code() == 200) {
                String body = getRequirementsRequestResponse.body().string();
                Logger.i(TAG, "response :", body);

                SydRequirements requirementsDetailBean = JSON.parseObject(body, SydRequirements.class);
                // an empty body parses to nothing
                if (requirementsDetailBean == null) {
                    return null;
                }
                if (requirementsDetailBean.getCode() != 0) {
                    Logger.w(TAG, "code:", requirementsDetailBean.getCode(), "msg:", requirementsDetailBean.getMsg());
                    return null;
                } else {
                    return requirementsDetailBean.getRequirements();
                }
            } else {
                Logger.i(TAG, "response :", getRequirementsRequestResponse.message());
                return null;
            }

        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }


    //添加手机定位点
    public boolean addFingerPoint() {
        // Each failed precondition posts its reason under code 8 and returns false.
        if (!MapConstant.sIsDotting) {
            postStatus(8, "请先点击添加");
            return false;
        }
        if (!styleManager.getLocationOverlay().isEnabled()) {
            postStatus(8, "请先点击添加");
            return false;
        }

        if (!BluetoothClientManager.getInstance().isConnected()) {
            postStatus(8, "请先连接设备");
            return false;
        }
        //设置手机定位标记点
        boolean result = styleManager.getLocationOverlay().addLastUavMarker();
        if (!result) {
            postStatus(8, "手机打点失败,请检查设备");
        } else {
            // The overlay's UAV position is added as returned, without the GCJ-02 conversion that
            // addUavPoint applies.
            pathPoints.add(styleManager.getLocationOverlay().getUavLatLng());
        }
        return result;
    }

    public boolean startSurvey() {
        // A survey needs a connected device and a non-empty boundary; the start time recorded here
        // is what finishSurvey uses for the duration.
        if (BluetoothClientManager.getInstance().isConnected()) {
            if (pathPoints.size() > 0) {
                surveying = true;
                surveyStartTime = System.currentTimeMillis();
                setMissionStatus(true);
                return true;
            }
            postStatus(10, activity.getResources().getString(R.string.syd_draw_confirm_point_area));
            return false;
        } else {
            postStatus(10, activity.getResources().getString(R.string.connect_plane));
            return false;
        }
    }

    public void startStatusPolling() {
        // A running thread is left alone. Otherwise polling is re-armed and a new thread started,
        // including after one that ended through a failed check.
        if (pollThread != null && pollThread.isAlive()) {
            return;
        }
        polling = true;
        pollThread = new StatusPollThread();
        pollThread.start();

    }

    /**
     * Last vehicle position in degrees, set from GlobalPositionInt or GpsRawInt messages.
     */
    private LatLng currentLatLng;

    public void pickFile() {
        // Opens the system picker for any openable file; the choice comes back to the activity's
        // onActivityResult under request code 111.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 111);
    }

    public void stopStatusPolling() {
        // Only the flag stops the thread, which finishes its current sleep and one more pass
        // first, so a marker may still be added after this call.
        polling = false;
        // The reference is dropped only while the thread is alive; a finished thread stays
        // referenced until startStatusPolling replaces it.
        if (pollThread != null && pollThread.isAlive()) pollThread = null;
    }

    /**
     * 添加一个无人机打点
     */
    public boolean addUavPoint() {
        // Same gates as the polling thread: dotting on, connection state not 4, and overlay
        // enabled; each failure posts its reason under code 7.
        if (!MapConstant.sIsDotting) {
            postStatus(7, "请先点击添加");
            return false;
        }

        if (ConnectionState.getState() == 4) {
            postStatus(7, "请连接设备");
            return false;
        }
        if (!styleManager.getLocationOverlay().isEnabled()) {
            postStatus(7, "请先点击添加");
            return false;
        }
        //设置无人机定位标记点
        boolean result = styleManager.getLocationOverlay().addUavMarker();
        if (!result) {
            postStatus(7, "无人车打点失败");
        } else {
            LatLng current = styleManager.getLocationOverlay().getUavLatLng();
            // The overlay position is converted to GCJ-02 before joining the boundary.
            LatLng gcj02 = CoordinateConverter.toGcj02(current);
            pathPoints.add(gcj02);
        }
        return result;
    }

    //无人机轨迹采集线程
    class StatusPollThread extends Thread {
        /**
         * Once a second, adds the vehicle's position as a boundary marker. Any failed check posts
         * under code 7 and ends the thread for good while polling stays true; an interrupt is only
         * logged and the loop continues.
         */
        @Override
        public void run() {
            super.run();

            while (polling) {
                try {
                    Thread.sleep(1000);
                    //未开始绘制
                    if (!MapConstant.sIsDotting) {
                        postStatus(7, "请先点击添加");
                        return;
                    }
                    //连接设备
                    if (ConnectionState.getState() == 4) {
                        postStatus(7, "请连接设备");
                        return;
                    }
                    if (!styleManager.getLocationOverlay().isEnabled()) {
                        postStatus(7, "请先点击添加");
                        return;
                    }
                    //设置无人机定位标记点
                    boolean result = styleManager.getLocationOverlay().addUavMarker();
                    if (result) {
                        LatLng current = styleManager.getLocationOverlay().getUavLatLng();
                        LatLng gcj02 = CoordinateConverter.toGcj02(current);
                        pathPoints.add(gcj02);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void uploadMissionCount() {
        // The marker list captured here is reused by uploadMissionItem, so later marker changes
        // are ignored until the count is sent again.
        markers=styleManager.getLocationOverlay().getMarkers();
        if (!markers.isEmpty()) {
            // Any of the three links counts as connected. The count starts the MAVLink mission
            // upload, after which the vehicle asks for each item by seq.
            if (ConnectionState.usbConnected || ConnectionState.bluetoothConnected || ConnectionState.wifiConnected) {
                MissionCount.Builder builder = MissionCount.builder();
                builder.targetSystem(1);
                builder.targetComponent(0);
                builder.missionType(MavMissionType.MAV_MISSION_TYPE_MISSION);
                builder.count(markers.size());
                MissionCount packet = builder.build();
                MessageSender.send(packet);
                Logger.i(TAG, "uploadMissionCount() missionCount", packet.toString());
            } else {
                postStatus(100000, "未连接");
            }
        } else {
            postStatus(100000, "请先打点");
        }
    }
}
