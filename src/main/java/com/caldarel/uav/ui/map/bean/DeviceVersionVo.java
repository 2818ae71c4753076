/*
 * A mutable name and version pair for one module; both are strings, and nothing here checks or
 * compares their format.
 */
package com.caldarel.uav.ui.map.bean;

/**
 * Name and version of one device module, sent in the device version check request.
 */
public class DeviceVersionVo {

    private String name;
    private String version;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
