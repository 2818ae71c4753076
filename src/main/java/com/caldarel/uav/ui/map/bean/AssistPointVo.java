/*
 * A plain mutable point whose double fields start at 0.0; nothing here checks coordinate ranges or
 * the unit of height.
 */
package com.caldarel.uav.ui.map.bean;

/**
 * Height, latitude and longitude of an entrance or exit assist point in FlightParamVo.
 */
public class AssistPointVo {

    /**
     * Named height here, while PositionVo names the same slot altitude.
     */
    private double height;
    private double latitude;
    private double longitude;

    public double getHeight() {
        return height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
