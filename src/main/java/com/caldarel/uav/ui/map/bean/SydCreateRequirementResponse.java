/*
 * Holds the reply to a create-requirement call: a message, a status code and the new requirement
 * id as an int, with plain accessors and toString.
 */
package com.caldarel.uav.ui.map.bean;

public class SydCreateRequirementResponse {

    private String msg;
    private int code;
    /**
     * Stays 0 until setRequirementId runs, so a 0 can mean the value was never filled in.
     */
    private int requirementId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getRequirementId() {
        return requirementId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequirementId(int requirementId) {
        this.requirementId = requirementId;
    }

    @Override
    public String toString() {
        return "SydCreateRequirementResponse{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", requirementId=" + requirementId +
                '}';
    }
}
