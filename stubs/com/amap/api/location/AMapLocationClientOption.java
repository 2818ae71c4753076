// Stand-in for AMap's location SDK (its positioning servers can't be reached): the options the
// client reads; those that only concern AMap's servers are taken and have nothing to set.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {

    /**
     * Only this mode exists in the stub; AMap's enum also has battery-saving and device-sensor
     * modes.
     */
    public enum AMapLocationMode {
        /** 高精度：GPS 与网络定位 */
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    public enum AMapLocationPurpose {
        Sport
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The device's providers have no scenes to choose. */
    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        return this;
    }

    /** No address lookup here. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    /** Mock fixes come through the providers like any other. */
    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        return this;
    }

    /** No network positioning request here. */
    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        return this;
    }

    /** No network positioning cache here. */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
