/*
 * Wraps an AMap instance to set up its UI controls and move its camera. Every setter returns this
 * so calls can be chained, and each one does nothing when the map is null. applyDefaultSettings
 * caches the map's UiSettings, and setZoomControlsVisible and setCompassVisible depend on that
 * cache, so it should run first. setCenterAndScaleGesture and the two camera moves read the map
 * directly, so they work in any order.
 */
package app.map.location;

import util.Logger;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;

public class MapCameraController {
    private static final String TAG = MapCameraController.class.getSimpleName() + ":";

    private AMap aMap;
    private UiSettings uiSettings;

    public MapCameraController(AMap aMap) {
        this.aMap = aMap;
        CameraUpdateFactory.zoomTo(17.0f);
    }

    public MapCameraController setZoomControlsVisible(boolean visible) {
        // Does nothing until applyDefaultSettings has run, because uiSettings is set only there.
        if(uiSettings != null) {
            uiSettings.setZoomControlsEnabled(visible);
        }
        return this;
    }

    /**
     * Returns this so calls can be chained.
     */
    public MapCameraController applyDefaultSettings() {
        if(aMap != null) {
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(true); // 显示缩放控件
            // The position is only read for the log; the zoom control stays where the SDK placed
            // it.
            int zoomPosition = uiSettings.getZoomPosition();
            Logger.d(TAG,"zoomPosition:",zoomPosition);

            if(uiSettings.isCompassEnabled()) {
                uiSettings.setCompassEnabled(false); // 禁用指南针
            }
            uiSettings.setScrollGesturesEnabled(true); // 允许手势滑动地图
            aMap.setMyLocationEnabled(false); // 禁用手机定位
            uiSettings.setScaleControlsEnabled(true); // 显示比例尺
        }
        return this;
    }

    public MapCameraController zoomTo(float value) {
        if(aMap != null) {
            // moveCamera changes the view at once with no animation and keeps the current centre,
            // so only the zoom level changes.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(value));
        }
        return this;
    }

    public MapCameraController setCenterAndScaleGesture(int xPx, int yPx, boolean scrollWithScale) {
        if (aMap != null) {
            // A negative xPx leaves the gesture focus unchanged, but the scale setting is still
            // applied.
            if (xPx >= 0) {
                aMap.setPointToCenter(xPx, yPx); // 该方法设定地图手势焦点在屏幕中的位置，默认为屏幕中心点
            }
            // Reads the settings from aMap directly, so this works before applyDefaultSettings.
            aMap.getUiSettings().setGestureScaleByMapCenter(scrollWithScale); // 设置地图手势缩放是否以地图中心点为缩放中心
        }
        return this;
    }

    /**
     * Like setZoomControlsVisible, this call is ignored until applyDefaultSettings has cached
     * uiSettings.
     */
    public MapCameraController setCompassVisible(boolean visible) {
        if(uiSettings != null) {
            uiSettings.setCompassEnabled(visible);
        }
        return this;
    }

    public void animateToLatLng(LatLng latLng) {
        if(aMap != null) {
            // Always uses zoom 16, matching moveCameraToCenter in MarkerManager.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }

}
