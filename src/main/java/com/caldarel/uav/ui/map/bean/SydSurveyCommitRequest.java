/*
 * Carries a survey to commit for one field: survey type, RTK station ids, feasibility, border,
 * barriers and entrance positions, work and barrier areas, reference border, spray width, safety
 * distances and notes, all as public fields. Most of these fields share names and types with
 * FieldSurveysBean.
 */
package com.caldarel.uav.ui.map.bean;

import java.util.List;

public class SydSurveyCommitRequest {

    public long fieldId;
    public int surveyType;
    public String rtkBaseStationId;
    public String rtkMobileStationId;
    public int feasibility;
    public List<Position> border;
    public List<List<Position>> barriers;
    public double workArea;
    public double barrierArea;
    public Position entrance;
    public List<Integer> referBorder;
    public float sprayWidth; // 幅宽
    public float safeDistance; //安全距离
    public float barrierSafeDistance; //障碍物安全距离
    public String notes;
    private long timestamp;

    @Override
    public String toString() {
        // Starts with Object.toString, which gives the class name, an @ and the hex hash code,
        // before a block labelled SurveyRequestModel.
        return super.toString() + ", " + "SurveyRequestModel{" +
                "fieldId=" + fieldId +
                ", surveyType=" + surveyType +
                ", rtkBaseStationId='" + rtkBaseStationId + '\'' +
                ", rtkMobileStationId='" + rtkMobileStationId + '\'' +
                ", feasibility=" + feasibility +
                ", border=" + (border != null ? border.toString() : "null") +
                ", barriers=" + (barriers != null ? barriers.toString() : "null") +
                ", workArea=" + workArea +
                ", barrierArea=" + barrierArea +
                ", entrance=" + entrance +
                ", referBorder=" + (referBorder != null ? referBorder.toString() : "null") +
                ", sprayWidth=" + sprayWidth +
                ", safeDistance=" + safeDistance +
                ", barrierSafeDistance=" + barrierSafeDistance +
                ", notes='" + notes + '\'' +
                '}';
    }
}
