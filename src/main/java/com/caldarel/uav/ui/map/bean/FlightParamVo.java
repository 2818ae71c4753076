/*
 * Carries the parameters of one flight plan: ids for the flight, field, survey, UAV, engine,
 * driver and RTK base station, home and exit positions with entrance and exit assist points, a
 * referBorder array, spray width, speed, height and an auto-height setting. Many fields get fixed
 * values in their initialisers, so a fresh object already holds values and callers set only what
 * differs. Unlike FlightBean it is not Serializable.
 */
package com.caldarel.uav.ui.map.bean;

public class FlightParamVo {

    /**
     * Uses the same scheme as FlightBean: the construction time in milliseconds becomes the id
     * text, e.g. a reading of 42 ms gives "42".
     */
    private String flyId = String.valueOf(System.currentTimeMillis());
    private long fieldId;
    private long surveyId;
    /**
     * These identifiers begin with fixed literal values and keep them unless a setter overwrites
     * them.
     */
    private String uavSn = "218";
    private String engineId = "1";
    private long driverId = 51;
    private String rtkBaseStationId = "1";
    private int flyMode = 1;
    private long startTime = 1000;
    private int duration = 1000;
    private double workArea;
    /**
     * home is created eagerly, so getHome does not return null on a fresh object, while exit, both
     * assist points, referBorder and autoHeight stay null until set.
     */
    private PositionVo home = new PositionVo();
    private PositionVo exit;
    private AssistPointVo entranceAssist;
    private AssistPointVo exitAssist;
    /**
     * back, atomize, duration and flyMode are ints behind Integer accessors: their getters always
     * return a non-null boxed value, and passing null to their setters throws NullPointerException
     * on unboxing.
     */
    private int back = 0;
    private int atomize = 1;
    private Integer[] referBorder;
    private String notes = "notes";
    private double sprayWidth = 5;
    private double speed = 5;
    /**
     * height starts at 0 while sprayWidth and speed start at 5; this class fixes no units for
     * them.
     */
    private double height = 0;
    private AutoHeightVo autoHeight;

    public Integer getAtomize() {
        return atomize;
    }

    public AutoHeightVo getAutoHeight() {
        return autoHeight;
    }

    public Integer getBack() {
        return back;
    }

    public long getDriverId() {
        return driverId;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getEngineId() {
        return engineId;
    }

    public AssistPointVo getEntranceAssist() {
        return entranceAssist;
    }

    public PositionVo getExit() {
        return exit;
    }

    public AssistPointVo getExitAssist() {
        return exitAssist;
    }

    public long getFieldId() {
        return fieldId;
    }

    public String getFlyId() {
        return flyId;
    }

    public Integer getFlyMode() {
        return flyMode;
    }

    public double getHeight() {
        return height;
    }

    public PositionVo getHome() {
        return home;
    }

    public String getNotes() {
        return notes;
    }

    public Integer[] getReferBorder() {
        return referBorder;
    }

    public String getRtkBaseStationId() {
        return rtkBaseStationId;
    }

    public double getSpeed() {
        return speed;
    }

    public double getSprayWidth() {
        return sprayWidth;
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

    public void setAtomize(Integer atomize) {
        this.atomize = atomize;
    }

    public void setAutoHeight(AutoHeightVo autoHeight) {
        this.autoHeight = autoHeight;
    }

    public void setBack(Integer back) {
        this.back = back;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setEngineId(String engineId) {
        this.engineId = engineId;
    }

    public void setEntranceAssist(AssistPointVo entranceAssist) {
        this.entranceAssist = entranceAssist;
    }

    public void setExit(PositionVo exit) {
        this.exit = exit;
    }

    public void setExitAssist(AssistPointVo exitAssist) {
        this.exitAssist = exitAssist;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public void setFlyId(String flyId) {
        this.flyId = flyId;
    }

    public void setFlyMode(Integer flyMode) {
        this.flyMode = flyMode;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setHome(PositionVo home) {
        this.home = home;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through getReferBorder.
     */
    public void setReferBorder(Integer[] referBorder) {
        this.referBorder = referBorder;
    }

    public void setRtkBaseStationId(String rtkBaseStationId) {
        this.rtkBaseStationId = rtkBaseStationId;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setSprayWidth(double sprayWidth) {
        this.sprayWidth = sprayWidth;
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
}
