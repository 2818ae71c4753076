/*
 * Holds one flight's record as a serializable value object: the field, survey, device, driver and
 * RTK base station it belongs to, the UAV serial and engine id, plus mode, start time, duration,
 * work area and notes. Each field is read and written through a plain getter and setter with no
 * checks, and toString renders the values for logging.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;

public class FlightBean implements Serializable {

    /**
     * Seeded at construction with the current epoch milliseconds as a decimal string, so a clock
     * reading of 42 ms gives "42"; two objects built in the same millisecond start with equal ids
     * until setFlyId replaces one.
     */
    private String flyId = String.valueOf(System.currentTimeMillis());
    private long fieldId;
    private long surveyId;
    private String uavSn;
    private String engineId;
    private long deviceId;
    private long driverId;
    private String rtkBaseStationId;
    /**
     * Starts at 1 rather than the int default of 0; the other numbers start at 0 and the strings
     * at null until their setters run.
     */
    private int flyMode = 1;
    private long startTime;
    private int duration;
    private double workArea;
    private String notes;

    public long getDeviceId() {
        return deviceId;
    }

    public long getDriverId() {
        return driverId;
    }

    public int getDuration() {
        return duration;
    }

    public String getEngineId() {
        return engineId;
    }

    public long getFieldId() {
        return fieldId;
    }

    public String getFlyId() {
        return flyId;
    }

    public int getFlyMode() {
        return flyMode;
    }

    public String getNotes() {
        return notes;
    }

    public String getRtkBaseStationId() {
        return rtkBaseStationId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSurveyId() {
        return surveyId;
    }

    public String getUavSn() {
        return uavSn;
    }

    public double getWorkArea() {
        return workArea;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEngineId(String engineId) {
        this.engineId = engineId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * Replaces the time-derived id chosen at construction; no other method in the class changes
     * it.
     */
    public void setFlyId(String flyId) {
        this.flyId = flyId;
    }

    public void setFlyMode(int flyMode) {
        this.flyMode = flyMode;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRtkBaseStationId(String rtkBaseStationId) {
        this.rtkBaseStationId = rtkBaseStationId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSurveyId(long surveyId) {
        this.surveyId = surveyId;
    }

    public void setUavSn(String uavSn) {
        this.uavSn = uavSn;
    }

    public void setWorkArea(double workArea) {
        this.workArea = workArea;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null string prints as the word null inside the
        // quotes, e.g. notes='null'.
        return "FlightBean{" +
                "flyId='" + flyId + '\'' +
                ", fieldId=" + fieldId +
                ", surveyId=" + surveyId +
                ", uavSn='" + uavSn + '\'' +
                ", engineId='" + engineId + '\'' +
                ", deviceId=" + deviceId +
                ", rtkBaseStationId='" + rtkBaseStationId + '\'' +
                ", flyMode=" + flyMode +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", workArea=" + workArea +
                ", notes='" + notes + '\'' +
                '}';
    }
}
