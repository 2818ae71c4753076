/*
 * A mutable code and msg pair; code defaults to 0 when it is never set, which reads the same as
 * success.
 */
package com.caldarel.uav.ui.map.bean;

/**
 * Response of the survey commit with code and msg. A code of 0 means success.
 */
public class SydSurveyCommitResponse {

    private String msg;
    private int code;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
