/*
 * Mutable holder for one location fix: latitude, longitude, a numeric code and a status string,
 * filled in through setters. It has no getters, so toString is the only way its values are read
 * back out.
 */
package app.location.model;

public class LocationBean {

    private double latitude;
    private double longitude;
    private int code;
    private String status = null;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Fields print under their own labels rather than the field names; a status never set
        // prints as null, and unset coordinates print as 0.0.
        return "SydLocationBean{" +
                "mLatitude=" + latitude +
                ", mLongitude=" + longitude +
                ", mStatus='" + status + '\'' +
                ", mCode=" + code +
                '}';
    }
}
