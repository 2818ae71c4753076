/*
 * Serializable holder for a login reply: a message, a numeric code, rToken and token strings, and
 * a rights list of unspecified element type. Setters fill it and getters return the stored
 * references as they are.
 */
package com.caldarel.uav.ui.login.bean;

import java.io.Serializable;
import java.util.List;

public class SydLoginToken implements Serializable {
    /**
     * Fixed at 1, so serialized forms stay readable across compatible field changes.
     */
    private static final long serialVersionUID=1;
    private String msg;
    private int code;
    private String rToken;
    private String token;
    /**
     * Elements can be read only as Object; serialization succeeds only if the list and its
     * elements are serializable at runtime.
     */
    private List<?> rights;

    public int getCode() {
        return code;
    }

    public List<?> getRights() {
        return rights;
    }

    public String getMsg() {
        return msg;
    }

    public String getRToken() {
        return rToken;
    }

    public String getToken() {
        return token;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRights(List<?> rights) {
        this.rights = rights;
    }

    public void setRToken(String rToken) {
        this.rToken = rToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * rights is printed through the list's own toString, or as "null".
     */
    @Override
    public String toString() {
        return "SydLoginToken{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", rToken='" + rToken + '\'' +
                ", token='" + token + '\'' +
                ", rights=" + rights +
                '}';
    }
}
