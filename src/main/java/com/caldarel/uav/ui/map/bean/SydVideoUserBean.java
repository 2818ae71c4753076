/*
 * Serializable holder for a video endpoint's address, port, user name, password and id, kept as
 * plain fields with getters and setters. The no-argument constructor keeps the preset field
 * values, while the five-argument constructor overwrites every field, including with nulls.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;

public class SydVideoUserBean implements Serializable {

    private String ip = "192.168.1.108";

    private String port = "9000";

    private String user = "admin";

    private String pasw = "PASSWORD_PLACEHOLDER";

    /**
     * The id starts at -1 until the constructor or setId assigns another value.
     */
    private Long id = -1L;

    public SydVideoUserBean() {
    }

    public SydVideoUserBean(String ip, String port, String user, String pasw, Long id) {
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.pasw = pasw;
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPasw() {
        return pasw;
    }

    public void setPasw(String pasw) {
        this.pasw = pasw;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
