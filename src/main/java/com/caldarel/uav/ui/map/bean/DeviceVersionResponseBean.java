/*
 * Holds the device version check answer as a list of nested Version entries, each a url and
 * version string pair reached through getters.
 */
package com.caldarel.uav.ui.map.bean;

import java.util.List;

/**
 * Response of the device version check: a list of available firmware versions, each with a
 * version name and a download url. version stays null until set.
 */
public class DeviceVersionResponseBean {

    private List<Version> version;

    public List<Version> getVersion() {
        return version;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setVersion(List<Version> version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, which calls Version.toString on each entry.
        return "DeviceVersionResponseBean{" +
                "version=" + version +
                '}';
    }

    /**
     * One firmware version with its download url.
     */
    public static class Version {

        private String url;
        private String version;

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            // Strings print in single quotes, and a null prints as null.
            return "Version{" +
                    "url='" + url + '\'' +
                    ", version='" + version + '\'' +
                    '}';
        }
    }
}
