/*
 * A mutable holder for an update check answer, read through getters and filled through setters.
 */
package com.caldarel.uav.ui.login.bean;

/**
 * App update check result: the new version, its download url and whether the update is forced.
 * An isForce of 0 means the update can be cancelled.
 */
public class SydUpload {

    private String version;
    private String url;
    /**
     * Kept as an int flag; the class comment defines only 0, and nothing here checks the other
     * values.
     */
    private int isForce;

    public int getIsForce() {
        return isForce;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Shows all three fields; a null version or url prints as null inside the quotes.
        return "SydUpload{" +
                "version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", isForce=" + isForce +
                '}';
    }
}
