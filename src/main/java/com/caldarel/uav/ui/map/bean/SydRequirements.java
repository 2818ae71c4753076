/*
 * Wraps a requirement list reply: a message, a status code and requirements, where each
 * RequirementsBean gives one requirement's id, name, address, notes, field count and survey value
 * through plain accessors. Unlike Requirement, it is not Serializable and keeps its id as an int.
 */
package com.caldarel.uav.ui.map.bean;

import java.util.List;

public class SydRequirements {

    private String msg;
    private int code;
    /**
     * Null until setRequirements runs; getRequirements returns the stored list itself.
     */
    private List<RequirementsBean> requirements;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<RequirementsBean> getRequirements() {
        return requirements;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequirements(List<RequirementsBean> requirements) {
        this.requirements = requirements;
    }

    @Override
    public String toString() {
        // Prints the list through List.toString, which calls RequirementsBean.toString on each
        // entry; a null list prints as null.
        return "SydRequirements{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", requirements=" + requirements +
                '}';
    }

    /**
     * Static nested, so instances need no outer SydRequirements; the fields mirror Requirement,
     * but survey prints unquoted here.
     */
    public static class RequirementsBean {

        /**
         * id, fieldNum and survey read 0 and the strings null until their setters run.
         */
        private int id;
        private String name;
        private String address;
        private String notes;
        private int fieldNum;
        private double survey;

        public String getAddress() {
            return address;
        }

        public int getFieldNum() {
            return fieldNum;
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

        public double getSurvey() {
            return survey;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFieldNum(int fieldNum) {
            this.fieldNum = fieldNum;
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

        public void setSurvey(double survey) {
            this.survey = survey;
        }

        @Override
        public String toString() {
            return "RequirementsBean{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", notes='" + notes + '\'' +
                    ", fieldNum=" + fieldNum +
                    ", survey=" + survey +
                    '}';
        }
    }
}
