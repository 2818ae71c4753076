/*
 * A plain altitude, latitude and longitude holder with getters and setters; the fields start at
 * 0.0 until set, and nothing checks their ranges.
 */
package com.caldarel.uav.ui.map.bean;

/**
 * Altitude, latitude and longitude of a point in FlightParamVo, such as home or exit.
 */
public class PositionVo {

    /**
     * Called altitude here, whereas AssistPointVo names the same slot height.
     */
    private double altitude;
    private double latitude;
    private double longitude;

    public double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
