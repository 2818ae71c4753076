// Stand-in for AMap's location SDK (its positioning servers can't be reached): a fix from Android's
// LocationManager, or an error with its code; no address lookup, so the address fields stay empty.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** 1: GPS; 0: 其他来源 */
    public int getLocationType() {
        // The SDK gives other source codes here, such as cache, Wi-Fi or cell, where this stub
        // gives 0.
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 0;
    }

    /** -1: 未知 (no satellite status from the provider) */
    public int getGpsAccuracyStatus() {
        // Always -1 here, while the SDK also reports 1 for good and 0 for poor GPS.
        return -1;
    }

    public String getAddress() { return ""; }
    public String getCountry() { return ""; }
    public String getProvince() { return ""; }
    public String getCity() { return ""; }
    public String getDistrict() { return ""; }
    public String getStreet() { return ""; }
    public String getStreetNum() { return ""; }
    public String getCityCode() { return ""; }
    public String getAdCode() { return ""; }
    public String getAoiName() { return ""; }
    public String getBuildingId() { return ""; }
    public String getFloor() { return ""; }
}
