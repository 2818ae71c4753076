/*
 * Singleton that prepares a location-display style with a one-second interval and a geocode search
 * at construction, then wires everything to a map in bindMap. bindMap creates the UI controller,
 * camera controller, marker overlay and overlay helper for the given AMap. It then applies the
 * default camera, language, map type, traffic and location type. Until bindMap receives an AMap,
 * getMapUiController, getCameraController and getLocationOverlay return null, so callers such as
 * LocationService need it called first.
 */
package app.map.location;

import android.content.Context;

import util.Logger;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;

public class LocationStyleManager {

    private static final Object lock = new Object();
    private AMap map;
    private MapCameraController cameraController;
    private MapUiController mapUiController;

    public MapUiController getMapUiController() {
        return mapUiController;
    }

    private final MyLocationStyle locationStyle;
    private final Context appContext;
    private static LocationStyleManager instance;
    private final GeocodeSearch geocodeSearch;

    private MarkerManager locationOverlay;

    /**
     * 监听定位变化
     *
     * @param location 新位置
     */
    private final AMap.OnMyLocationChangeListener locationChangeListener = location -> {
        Logger.d("SydLocationStyleManager:", "onMyLocationChange:", location.toString());
    };


    /*
     * 返回地图坐标的反编码信息
     */
    private final GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    };

    /**
     * Built once from the first non-null context, which is the context kept for later use; a null
     * context before creation returns null.
     */
    public static LocationStyleManager getInstance(Context context) {
        synchronized (lock) {

            if (instance == null && context != null) {
                instance = new LocationStyleManager(context);
            }
            return instance;
        }
    }


    private LocationStyleManager(Context context) {
        appContext = context;
        locationStyle = new MyLocationStyle();
        locationStyle.interval(1000);

        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
    }

    public void setLocationType(int type) {
        if (null == locationStyle) {
            Logger.d("SydLocationStyleManager:", "MyLocationStyle is null");
            return;
        }

        // Only types 1 to 7 are applied; 0, 8 or negative values are ignored silently and leave
        // the previous type in place.
        if (type > 0 && type < 8) {
            locationStyle.myLocationType(type);

        }
    }

    /**
     * Any object that is not an AMap is ignored entirely. Calling it again with another map
     * replaces every controller and the overlay, and creates a fresh MapOverlayHelper for that
     * map.
     */
    public void bindMap(Object map, boolean checked) {
        if (map instanceof AMap) {
            this.map = (AMap) map;
            this.map.setMyLocationStyle(locationStyle);
            mapUiController = new MapUiController(this.map);
            cameraController = new MapCameraController(this.map);

            //　地图覆盖物
            this.locationOverlay = new MarkerManager(appContext, this.map);
            //添加各种物件
            new MapOverlayHelper(this.map);

            if (cameraController != null) {
                cameraController.applyDefaultSettings();
                cameraController.setCompassVisible(false);
                cameraController.setZoomControlsVisible(true);
                // Zoom level 15 is set after the default settings and control visibility.
                cameraController.zoomTo(15.0f);
            }
            // After the defaults, which turn the location layer off.
            this.map.setMyLocationEnabled(checked);

            if (null != mapUiController) {
                mapUiController.setMapLanguage("en");
                mapUiController.setMapType(2);
                mapUiController.setTrafficEnabled(true);
            }

            //定位方式
            setLocationType(1);
        }
    }

    public MarkerManager getLocationOverlay() {
        return locationOverlay;
    }

    public MapCameraController getCameraController() {
        return cameraController;
    }


}
