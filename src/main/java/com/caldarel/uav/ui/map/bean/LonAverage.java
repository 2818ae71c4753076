/*
 * Pairs a longitude value with a confirmation flag and prints both in toString.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;

public class LonAverage implements Serializable {
    /**
     * Starts false; only setConfirm changes it, and lon stays 0.0 until setLon is called.
     */
    private boolean isConfirm = false;
    private double lon;

    public double getLon() {
        return lon;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void setConfirm(boolean confirm) {
        isConfirm = confirm;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public String toString() {
        return "LonAverage{" +
                "lon=" + lon +
                ", isConfirm=" + isConfirm +
                '}';
    }
}
