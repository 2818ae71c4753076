/*
 * Serializable holder for a version-check request: imei, version, moduleName and a long timestamp,
 * with plain getters and setters. toString quotes the three string fields and prints the timestamp
 * bare.
 */
package com.caldarel.uav.ui.login.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * changing fields changes it.
 */
public class SydCheckVersion implements Serializable {

    private String imei;
    private String version;
    private String moduleName;
    private long timestamp;

    public String getImei() {
        return imei;
    }

    public String getModuleName() {
        return moduleName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    @Override
    public String toString() {
        return "SydCheckVersion{" +
                "imei='" + imei + '\'' +
                ", version='" + version + '\'' +
                ", moduleName='" + moduleName + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

}
