// Stand-in for AMap's location SDK (its positioning servers can't be reached): hands on the fixes of
// Android's LocationManager providers to the listener.
package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                // The fix keeps Android's WGS-84 coordinates, while AMap's SDK gives GCJ-02
                // coordinates for fixes inside mainland China.
                listener.onLocationChanged(new AMapLocation(location));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Shows the notification that keeps location running in the background. */
    public void enableBackgroundLocation(int id, Notification notification) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    public void startLocation() {
        try {
            for (String provider : option.mode.providers) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, option.interval, 0, providerListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            if (listener != null) {
                // 12: 缺少定位权限
                listener.onLocationChanged(new AMapLocation(LocationManager.GPS_PROVIDER, 12, "缺少定位权限"));
            }
        }
    }

    public void stopLocation() {
        manager.removeUpdates(providerListener);
    }
}
