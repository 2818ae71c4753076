/*
 * Runs the main map screen: the constructor registers with LocationService and RtcmManager,
 * applies two stored flags and lays a 64dp status bar over the content whose panel toggles go
 * through a MapController. initLocation builds that controller and asks for location permissions,
 * binding the map to the style manager once granted. Touches in draw-point or screen-location mode
 * are filtered into short taps that move the camera or add a marker outside the screen-edge
 * margins. The RTK callbacks chain: a successful auth starts RTCM, a successful start runs a GGA
 * loop, and each correction block is passed to the controller while a link is up.
 */
package com.caldarel.uav.developer;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import util.Logger;
import app.map.location.LocationService;
import app.map.location.LocationStyleManager;
import app.location.listener.LocationCallback;
import app.location.model.LocationBean;
import app.rtk.callback.RtkCallback;

import com.amap.api.maps.AMap;
import com.qxwz.sdk.core.CapInfo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.permission.PermissionDeniedHelper;
import com.caldarel.uav.permission.PermissionRationaleDialog;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.config.MapTouchMode;
import com.caldarel.uav.config.MapConstant;
import com.caldarel.uav.config.MapPanelConfig;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.firmware.controller.MapController;
import com.caldarel.uav.rtk.RtcmManager;
import com.caldarel.uav.callback.DeviceUpdateCallback;
import com.caldarel.uav.callback.MapCallback;
import com.caldarel.uav.callback.MapService;
import com.caldarel.uav.support.ScreenUtils;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.ui.statusbar.StatusBarView;
import com.caldarel.ui.SydFrameLayout;

import java.util.List;

public class MapServiceImpl extends BasePresenter<DeviceUpdateCallback> implements MapService, LocationCallback, RtkCallback {

    /**
     * Null until initLocation; every use below tests it first, so panel toggles and correction
     * forwarding do nothing before then.
     */
    private MapController controller;
    private final LocationService locationService;
    private final LocationStyleManager styleManager;
    private final Activity activity;
    private final AMap amap;
    /**
     * Status bar placed over the activity's content; it reports through mapCallback.
     */
    private final StatusBarView floatingPanel;
    private SydFrameLayout frameLayout;
    /**
     * Gesture state written on ACTION_DOWN and read by the MOVE and UP events of the same touch;
     * only the x of the press is kept, not y.
     */
    private long downTime = 0;
    private int clickCount;
    private float lastDownX = 0;
    /**
     * Static, so all instances share one current GGA loop, and volatile, so a running loop's
     * identity check sees a replacement written from another thread.
     */
    private static volatile Thread ggaThread;
    /**
     * Each callback opens or closes its panel as the status bar's PanelSelection flag for it says.
     * getFrameLayout is null until setFrameLayout is called.
     */
    private MapCallback mapCallback = new MapCallback() {
        @Override
        public void toggleVideo() {
            Logger.d("SydMapServiceImpl", "on uav status");
            if (controller != null) {
                controller.showPanel(PanelSelection.videoSelected, MapPanelConfig.PANEL_VIDEO, getFrameLayout());
            }
        }

        @Override
        public void toggleSetting() {
            Logger.d("SydMapServiceImpl", "on start Setting:", PanelSelection.settingSelected);
            if (controller != null) {
                // Same effect as setSettingMode(PanelSelection.settingSelected).
                if (PanelSelection.settingSelected) {
                    controller.setSettingMode(true);
                } else {
                    controller.setSettingMode(false);
                }
            }
        }

        @Override
        public void toggleLog() {
            Logger.d("SydMapServiceImpl", "on uav status");
            if (controller != null) {
                controller.showPanel(PanelSelection.journalSelected, MapPanelConfig.PANEL_LOG, getFrameLayout());
            }

        }

        @Override
        public void toggleTask() {
            if (controller != null) {
                controller.showPanel(PanelSelection.statusSelected, MapPanelConfig.PANEL_TASK, getFrameLayout());
            }
        }

        @Override
        public void toggleConnection() {
            if (controller != null) {
                controller.showPanel(PanelSelection.connectionSelected, MapPanelConfig.PANEL_CONNECTION, getFrameLayout());
            }
        }

        @Override
        public void togglePlan() {
            // Unlike the other toggles, the global draw-dialog flag changes and setFirstFix(true)
            // is called even with no controller, and setFirstFix runs whether the plan panel is
            // being opened or closed.
            MapConstant.sIsDrawDialog = PanelSelection.planSelected;
            if (locationService != null) {
                locationService.setFirstFix(true);
            }
            if (controller != null) {
                controller.showPanel(PanelSelection.planSelected, MapPanelConfig.PANEL_DRAW, getFrameLayout());
            }
        }
    };

    public MapServiceImpl(Activity activity, AMap amap) {
        this.activity = activity;
        this.amap = amap;
        locationService = LocationService.getInstance(SydApplication.getAppContext());
        styleManager = locationService.getStyleManager();
        locationService.addListener(this);
        // Defaults apply when nothing is stored: isNewTreaty is true and isQxwz false, so on first
        // run RtcmManager starts unauthorized, which makes onData and the GGA loop skip their
        // work.
        BlueToothData.getInstance().setNewTreaty(AppPreferences.getBoolean(activity, "isNewTreaty", true));
        RtcmManager.getInstance().setAuthorized(AppPreferences.getBoolean(activity, "isQxwz", false));
        // This instance becomes RtcmManager's listener, so onAuth, onData, onStart and onStatus
        // below receive its events.
        RtcmManager.getInstance().setListener(this);
        floatingPanel = new StatusBarView(activity);
        floatingPanel.setService(mapCallback);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The bar height is 64dp converted to pixels for this screen; at a density of 3.0 that is
        // 192 px. The width set above repeats the MATCH_PARENT already given to the constructor.
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                activity.getResources().getDisplayMetrics());
        floatingPanel.setLayoutParams(lp);
        // The same params are set on the view and passed to addContentView, which adds the bar on
        // top of the existing content.
        activity.addContentView(floatingPanel, lp);


    }

    /**
     * 触摸中心点
     */
    private void handleCenterTouch(MotionEvent event) {
        Logger.d("SydMapServiceImpl", "setCenterPoint()");
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // clickCount restarts at 1 on each press and grows by one per MOVE, so the later
                // test clickCount <= 2 lets through a touch with at most one MOVE event.
                clickCount = 1;
                downTime = System.currentTimeMillis();
                Logger.e("SydMapServiceImpl", "setCenterPoint() ACTION_DOWN:", System.currentTimeMillis());
                lastDownX = event.getX();
                event.getY();
                return;
            }
            case MotionEvent.ACTION_MOVE:
                clickCount++;
                Logger.e("SydMapServiceImpl", "setCenterPoint() ACTION_MOVE:", clickCount);
                // 不中断，继续执行抬起的处理
            case MotionEvent.ACTION_UP:
                // Anything more than 100 ms after the press counts as a hold or drag and is
                // ignored. Example: press at x 200, lift 80 ms later at x 204 with no MOVE gives
                // clickCount 1, duration 80 and drift 4, so the point reaches processScreenPoint.
                long duration = System.currentTimeMillis() - downTime;
                if (duration > 100) {
                    return;
                }
                Logger.e("SydMapServiceImpl", "setCenterPoint() ACTION_UP:", clickCount);
                if (clickCount <= 2) {
                    // In screen-location mode the camera moves to the tap whatever the drift; only
                    // the marker step requires the finger to stay within 10 px horizontally of the
                    // press, and vertical drift is not checked.
                    if (MapTouchMode.screenLocationMode) {
                        setMapScreenLocation(x, y);
                    }
                    boolean ild = Math.abs(event.getX() - lastDownX) > 10;

                    if (!ild) {
                        processScreenPoint(x, y);
                    }
                    Logger.d("SydMapServiceImpl", "setScreenLocation:", x, ",", y);
                }


                return;
            default:
                // Other actions, such as ACTION_CANCEL, are only logged.
                Logger.e("SydMapServiceImpl", "error");
        }
    }

    /**
     * 屏幕顶部60dp、左侧100dp和右侧130dp范围内不能画点
     */
    public void processScreenPoint(int x, int y) {
        // Example with dpToPx giving 2 px per dp, a 2000 px width and a 100 px navigation bar:
        // width becomes 2100, the margins are 120, 200 and 260 px, so points are accepted for y
        // from 120 up and x from 200 to 1840, both bounds included.
        int[] twoArr = ScreenUtils.getScreenSize(activity);
        int width = twoArr[0];
        int height = twoArr[1];
        int navigationHeight = ScreenUtils.getNavigationBarHeight(activity);
        width += navigationHeight;
        Logger.d("SydMapServiceImpl", "getPoint width:", width, ",height:", height, ", navigationHeight:", navigationHeight);
        int distanceTop = ScreenUtils.dpToPx(activity, 60);
        int distanceStart = ScreenUtils.dpToPx(activity, 100);
        int distanceEnd = ScreenUtils.dpToPx(activity, 130);
        Logger.d("SydMapServiceImpl", "distanceTop:", distanceTop);
        if (y < distanceTop) {
            Logger.e("SydMapServiceImpl", "屏幕上面100dp的位置不能绘制:", y, ",", distanceTop);
            return;
        }

        if (x < distanceStart || x > (width - distanceEnd)) {
            Logger.e("SydMapServiceImpl", "屏幕左侧100位置和右侧100位置不能绘制:", x, ", ", distanceStart, ", ", (width - distanceEnd));
            return;
        }
        Point p = new Point();
        p.set(x, y);
        Logger.d("SydMapServiceImpl", "lastX:", x, ",lastY:", y);
        // The point becomes a marker; one too near an existing marker is not added and shows the
        // spacing tip instead.
        if (!styleManager.getLocationOverlay().addMarkerAtScreen(p)) {
            if (controller != null) {
                controller.showSpacingTip(false);
            }
        }
    }

    public void onMapTouch(MotionEvent event) {

        // Both mode flags can be on together, in which case one tap moves the camera and also
        // tries to add a marker.
        if (MapTouchMode.drawPointMode || MapTouchMode.screenLocationMode) {
            handleCenterTouch(event);
        }
    }

    @Override
    public void onLocation(LocationBean locationBean) {
    }

    public void attachMap(AMap amap) {
        styleManager.bindMap(amap, true);
    }

    public void setFrameLayout(SydFrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void setMapScreenLocation(int lastX, int lastY) {
        // 设置新的地图点击位置
        locationService.updateCamera(lastX, lastY);
    }


    public SydFrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void initLocation() {
        // The controller is created before the permission request, so the panel toggles work even
        // if location is denied.
        controller = new MapController(activity, view);
        PermissionRationaleDialog rationaleDialog = new PermissionRationaleDialog();

        PermissionRequest request = AndPermission.with(activity).runtime().permission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        request.rationale(rationaleDialog);
        request.onGranted(strings ->{

                // On grant the location service is stopped first and only then is the map bound to
                // the style manager.
                locationService.stop();
                attachMap(amap);
        });
        request.onDenied(data -> {
            // The dialog appears only for a permission denied permanently; an ordinary denial does
            // nothing, and initLocation can ask again later.
            if (AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                PermissionDeniedHelper.showAlwaysFailedDialog(activity, data);
            }
        });
        // Nothing is requested until start; the grant and deny callbacks run afterwards.
        request.start();
    }

    public void stopController() {
        if (controller != null) {
            controller.release();
        }
    }

    public void unregister() {
        // Only the location listener is removed here; the RtcmManager listener set in the
        // constructor stays in place.
        locationService.removeListener(this);
    }

    @Override
    public void onAuth(int code, List<CapInfo> capInfos) {
        // 201 is the code the log reports as a successful auth; startRtcm then runs on its own
        // thread so this callback returns at once. Any other code is only logged, so no RTCM
        // start, GGA loop or corrections follow.
        if (code == 201) {
            Logger.i("SydMapServiceImpl", "auth successfully.");
            for (CapInfo capInfo : capInfos) {
                Logger.i("SydMapServiceImpl", "capInfo:" + capInfo.toString());
            }

            new Thread() {
                @Override
                public void run() {
                    RtcmManager.getInstance().startRtcm();
                }
            }.start();
        } else {
            Logger.i("SydMapServiceImpl", "failed to auth, code is " + code);
        }
    }

    @Override
    public void onData(int cap, byte[] data) {
        // Correction data is forwarded only while at least one of MQTT, Bluetooth or USB is
        // connected and RTCM is authorized; otherwise the block is dropped, not buffered.
        if (ConnectionState.mqttConnected || ConnectionState.bluetoothConnected || ConnectionState.usbConnected) {
            if (RtcmManager.getInstance().isAuthorized()) {
                Logger.i("SydMapServiceImpl", "rtcm data received, data length is " + data.length);
                if (controller != null) {
                    controller.sendData(data);
                }
            }
        }
    }

    @Override
    public void onStart(int code, int capGga) {
        // 101 is the success code here. The loop below sends GGA about 10 times a second until RTK
        // is switched off or a later successful start puts its own loop in its place.
        if (code == 101) {
            Logger.i("SydMapServiceImpl", "start successfully.");
            // The thread is stored in ggaThread before start, so its first loop check finds itself
            // there; starting it first could let that check see the previous value and end at
            // once.
            ggaThread = new Thread() {
                @Override
                public void run() {

                    while (ggaThread == this && RtcmManager.getInstance().isAuthorized()) {
                        RtcmManager.getInstance().sendGga();
                        SystemClock.sleep(100);
                    }

                }
            };
            ggaThread.start();
        } else {
            Logger.i("SydMapServiceImpl", "failed to start, code is " + code);
        }
    }

    @Override
    public void onStatus(int rtkStatus) {
        Logger.i("SydMapServiceImpl", "status changed to " + rtkStatus);
    }
}
