/*
 * Acts as the single process-wide location source. Its one instance owns an AMap location client
 * set for high-accuracy fixes every second, with address lookup, mock locations allowed and
 * background mode, and starts it at construction. Each result reaches onLocationChanged, which
 * turns it into a LocationBean and hands it to every registered LocationCallback. On a usable fix
 * it also moves the person marker and, for the first fix only, animates the camera, both through
 * the LocationStyleManager singleton. That manager needs bindMap to have run before fixes or
 * camera updates arrive, since its overlay and camera controller are null until then.
 */
package app.map.location;

import android.content.Context;
import android.util.Log;

import app.location.listener.LocationCallback;
import app.location.model.LocationBean;
import app.location.notify.NotificationHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationService implements AMapLocationListener {

    private final static Object lock = new Object();
    private static LocationService instance;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption clientOption = null;
    /**
     * Listeners are notified in registration order. A callback that adds or removes listeners
     * during onLocation would make the for-each dispatch throw ConcurrentModificationException.
     */
    private List<LocationCallback> listeners = new ArrayList<>(16);

    /**
     * Stays true until the first fix with nonzero coordinates arrives; setFirstFix(true) re-arms
     * the one-time camera animation.
     */
    private boolean firstFix = true;
    private final LocationStyleManager styleManager;

    /**
     * Passed unchanged to the camera controller in updateCamera; nothing in this class changes it
     * from true.
     */
    private boolean followMode = true;

    /**
     * Creates the instance on the first call that has a non-null context; later contexts are
     * ignored, and a null context before creation returns null. Synchronising on the class-level
     * lock keeps two threads from building two clients.
     */
    public static LocationService getInstance(Context context) {
        synchronized (lock) {

            if (instance == null && context != null) {
                instance = new LocationService(context);
            }
            return instance;
        }
    }

    public LocationStyleManager getStyleManager() {
        return styleManager;
    }

    private LocationService(Context context) {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this);
        clientOption = new AMapLocationClientOption();
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 1000 ms between requests, with a 20 000 ms HTTP timeout set below.
        clientOption.setInterval(1000);
        clientOption.setNeedAddress(true);
        clientOption.setMockEnable(true);
        clientOption.setHttpTimeOut(20*1000);
        clientOption.setLocationCacheEnable(true);

            locationClient.enableBackgroundLocation(2001, NotificationHelper.buildNotification(context));
            clientOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);

        if (null != locationClient) {
            // Stopping before starting makes the client begin a fresh run with the option just
            // applied.
            locationClient.setLocationOption(clientOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        }

        //初始化定位风格管理类
        styleManager = LocationStyleManager.getInstance(context);

    }

    //更新地图视觉偏移
    public void updateCamera(int dx, int dy) {
        // Requires bindMap on the style manager first, because getCameraController() returns null
        // before that.
        styleManager.getCameraController().setCenterAndScaleGesture(dx, dy, followMode);
    }

    public void addListener(LocationCallback callback) {
        listeners.add(callback);


    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // One bean is built per callback and every branch below fills it, so listeners receive
        // exactly one result each time, failures included.
        LocationBean location = new LocationBean();
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源
                amapLocation.getAccuracy();//获取精度信息
                amapLocation.getAddress();//地址
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码
                amapLocation.getAoiName();//获取当前定位点的AOI信息
                amapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                amapLocation.getFloor();//获取当前室内定位的楼层
                amapLocation.getGpsAccuracyStatus();//获取GPS的当前状态
                //获取定位时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);

                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();

                // Status stays null on success; the error branches put their message there
                // instead.
                location.setCode(0);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setStatus(null);

                LatLng latLng = new LatLng(latitude, longitude);
                // A fix at exactly (0, 0) is neither drawn nor counted against firstFix, though
                // listeners still receive it with code 0.
                if (latLng.longitude != 0 || latLng.latitude != 0) {
                    styleManager.getLocationOverlay().setPersonLatLng(latLng);
                    if (firstFix) {
                        styleManager.getCameraController().animateToLatLng(latLng);
                        this.firstFix = false;
                    }
                }
            } else {
                //记录错误信息，ErrCode是错误码，errInfo是错误信息
                String errorText = "location Error, ErrCode:" +
                        amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo();
                Log.e("AmapError", errorText);

                // Failed fixes report zero for both coordinates, so listeners must check code, not
                // position, to tell failure from a real fix.
                location.setCode(amapLocation.getErrorCode());
                location.setLatitude(0);
                location.setLongitude(0);
                location.setStatus(errorText);
            }
        } else {
            location.setCode(-1);
            location.setLatitude(0);
            location.setLongitude(0);
            location.setStatus("location is null");
        }
        for (LocationCallback listener : listeners) {
            listener.onLocation(location);
        }


    }

    public void setFirstFix(boolean firstFix) {
        this.firstFix = firstFix;
    }

    public void stop() {
        locationClient.startLocation();
    }

    /**
     * A null argument clears every listener. Otherwise entries equal to the argument are removed
     * through remove(Object), which drops the first match each time.
     */
    public void removeListener(LocationCallback listener) {
        if (listener == null) {
            listeners.clear();
        } else {
            for (int i = 0; i < listeners.size(); i++) {
                if (listener.equals(listeners.get(i))) {
                    listeners.remove(listener);
                }
            }
        }

    }
}
