/*
 * Describes a field to create under a requirement: the requirement id, its own id, name, crop
 * type, spray chemicals, notes, survey type and a timestamp, all set and read through plain
 * accessors and printed by toString.
 */
package com.caldarel.uav.ui.map.bean;

public class SydCreateField {
    private long requirementId;
    /**
     * The field's own id is an int while requirementId is a long, so an id above Integer.MAX_VALUE
     * cannot be held here.
     */
    private int id;
    private String name;
    private String cropType;
    private String sprayChemicals;
    private String notes;
    /**
     * Defaults to 1, unlike the other numbers, which start at 0 until their setters run; timestamp
     * therefore reads 0 if never set.
     */
    private int surveyType = 1;
    private long timestamp;


    public String getCropType() {
        return cropType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public long getRequirementId() {
        return requirementId;
    }

    public String getSprayChemicals() {
        return sprayChemicals;
    }

    public int getSurveyType() {
        return surveyType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCropType(String cropType) {
        this.cropType = cropType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRequirementId(long requirementId) {
        this.requirementId = requirementId;
    }

    public void setSprayChemicals(String sprayChemicals) {
        this.sprayChemicals = sprayChemicals;
    }

    public void setSurveyType(int surveyType) {
        this.surveyType = surveyType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "SydCreateField{" +
                "id=" + id +
                ", requirementId=" + requirementId +
                ", name='" + name + '\'' +
                ", cropType='" + cropType + '\'' +
                ", sprayChemicals='" + sprayChemicals + '\'' +
                ", notes='" + notes + '\'' +
                ", surveyType=" + surveyType +
                ", timestamp=" + timestamp +
                '}';
    }
}
