/*
 * Serializable holder for login credentials: imei, auth, userId and a long timestamp, with plain
 * getters and setters. toString prints every field.
 */
package com.caldarel.uav.ui.login.bean;

import java.io.Serializable;

public class SydLoginAuth implements Serializable {
    /**
     * Fixed at 1 so that data serialized earlier still loads after compatible field changes,
     * instead of depending on a computed id.
     */
    private static final long serialVersionUID=1;
    private String imei;
    private String auth;
    private long userId;
    private long timestamp;

    public String getAuth() {
        return auth;
    }

    public String getImei() {
        return imei;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "SydLoginAuth{" +
                "imei='" + imei + '\'' +
                ", auth='" + auth + '\'' +
                ", userId=" + userId +
                ", timestamp=" + timestamp +
                '}';
    }
}
