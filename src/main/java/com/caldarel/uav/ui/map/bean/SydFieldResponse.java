/*
 * Wraps a field-survey list reply: a message, a status code and fieldSurveys. Each
 * FieldSurveysBean carries one field's ids, crop and chemical data, RTK station ids, survey
 * geometry as border, barriers and entrance positions, areas, spray and safety distances, a
 * version and an operation type. Both classes are Serializable, and the entries expose public
 * fields with no accessors.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;
import java.util.List;

public class SydFieldResponse implements Serializable {

    private String msg;
    private int code;
    /**
     * Null until setFieldSurveys runs; the getter returns the stored list itself, not a copy.
     */
    private List<FieldSurveysBean> fieldSurveys;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public List<FieldSurveysBean> getFieldSurveys() {
        return fieldSurveys;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFieldSurveys(List<FieldSurveysBean> fieldSurveys) {
        this.fieldSurveys = fieldSurveys;
    }

    @Override
    public String toString() {
        return "SydFieldResponse{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", fieldSurveys=" + fieldSurveys +
                '}';
    }

    public static class FieldSurveysBean implements Serializable {

        public long fieldId;
        public long surveyId;
        public String name;
        public String cropType;
        public String sprayChemicals;
        public String notes;
        public String surveyNotes;
        public int surveyType;
        public String rtkBaseStationId;
        public String rtkMobileStationId;
        public int feasibility;
        public List<Position> border;
        /**
         * One inner list per barrier, each a sequence of Position points, while border is a single
         * list.
         */
        public List<List<Position>> barriers;
        public double workArea; //作业面积
        public double barrierArea; //障碍物面积
        public Position entrance;
        public List<Integer> referBorder;
        public float sprayWidth; // 幅宽
        public float safeDistance; //安全距离
        public float barrierSafeDistance; //障碍物安全距离
        /**
         * version is a long and reads 0 unless assigned.
         */
        public long version;
        public int operationType;

        @Override
        public String toString() {
            // Joins the fields on one line under the FieldSurvey label; a null list is spelled out
            // as null, others go through List.toString.
            return "FieldSurvey{" + "fieldId=" + fieldId + ", name='" + name + '\'' + ", cropType='" + cropType + '\'' + ", sprayChemicals='" + sprayChemicals + '\'' + ", surveyNotes='" + surveyNotes + '\'' + ", surveyType=" + surveyType + ", rtkBaseStationId='" + rtkBaseStationId + '\'' + ", rtkMobileStationId='" + rtkMobileStationId + '\'' + ", feasibility=" + feasibility + ", border=" + (border != null ? border.toString() : "null") + ", barriers=" + (barriers != null ? barriers.toString() : "null") + ", workArea=" + workArea + ", barrierArea=" + barrierArea + ", entrance=" + entrance + ", referBorder=" + (referBorder != null ? referBorder.toString() : "null") + ", sprayWidth=" + sprayWidth + ", safeDistance=" + safeDistance + ", barrierSafeDistance=" + barrierSafeDistance + ", notes='" + notes + '\'' + ", version=" + version + ", operationType=" + operationType + '}';
        }
    }
}
