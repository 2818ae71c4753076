/*
 * Pairs a latitude value with a confirmation flag and prints both in toString.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;

public class LatAverage implements Serializable {
    /**
     * Starts false; only setConfirm changes it, and lat stays 0.0 until setLat is called.
     */
    private boolean isConfirm = false;
    private double lat;

    public double getLat() {
        return lat;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void setConfirm(boolean confirm) {
        isConfirm = confirm;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    @Override
    public String toString() {
        return "LatAverage{" +
                "lat=" + lat +
                ", isConfirm=" + isConfirm +
                '}';
    }
}
