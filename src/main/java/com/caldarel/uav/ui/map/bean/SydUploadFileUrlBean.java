/*
 * A mutable code, msg and url holder; an unset code reads 0, the success value, while url stays
 * null, so a success code alone does not prove a url is present.
 */
package com.caldarel.uav.ui.map.bean;

/**
 * Response with code, msg and the url to upload a file to. A code of 0 means success.
 */
public class SydUploadFileUrlBean {

    private String msg;
    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
